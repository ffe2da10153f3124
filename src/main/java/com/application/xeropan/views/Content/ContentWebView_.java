/*
 * Subclass that inflates view_content_web_view into the view and then fills the contentWebView
 * field from the inflated children. Each constructor registers the view on its own notifier.
 * onFinishInflate() inflates once and fires that notifier, which calls onViewChanged() to look up
 * the web view by id. build() calls onFinishInflate() itself, because a view made in code gets no
 * inflation call from the framework.
 */
package com.application.xeropan.views.Content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates view_content_web_view into this view and binds its web view.
 */
public final class ContentWebView_ extends ContentWebView
        implements HasViews, OnViewChangedListener {

    /**
     * Only this view is registered on this notifier, so firing it binds this view's field and no
     * other.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public ContentWebView_(Context context) {
        super(context);
        init_();
    }

    public ContentWebView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ContentWebView build(Context context) {
        ContentWebView_ instance = new ContentWebView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops a second onFinishInflate() call, for example from build() and again from
        // the framework, from inflating the layout twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_content_web_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this view's own while registering, then put
        // back so other views keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves the field null, which closeWordDialogs() and
        // clear() check for.
        contentWebView = hasViews.internalFindViewById(R.id.contentWebView);
    }
}
