package com.application.xeropan.core;

import android.content.Context;
import android.util.AttributeSet;

import com.application.xeropan.views.NonLeakingWebView;

/**
 * The app's web view for its own pages (terms, privacy, certificates): JavaScript and DOM storage
 * on, as those pages need.
 */
public class XWebView extends NonLeakingWebView {

    public XWebView(Context context) {
        super(context);
        init();
    }

    public XWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
