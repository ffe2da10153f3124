package com.application.xeropan.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * A WebView that keeps no strong reference to its activity: it is built on the application
 * context, and its client reaches the activity only through a weak reference.
 */
public class NonLeakingWebView extends WebView {

    public NonLeakingWebView(Context context) {
        super(context.getApplicationContext());
    }

    public NonLeakingWebView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    /**
     * A WebViewClient that holds its activity weakly (activityRef).
     */
    public static class MyWebViewClient extends WebViewClient {
        protected final WeakReference<Activity> activityRef;

        public MyWebViewClient(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }
}
