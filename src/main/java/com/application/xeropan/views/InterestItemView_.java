/*
 * Builds an InterestItemView from code or from XML. Each constructor registers this view as the
 * listener of its own notifier. The first onFinishInflate() inflates the layout and has that
 * notifier call onViewChanged(), which looks up the four child views into the base class's fields.
 * Until then those fields are null, so bind() and check() work only after build() or XML inflation
 * has finished.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates view_interest_item into this view and binds the child fields.
 */
public final class InterestItemView_ extends InterestItemView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Makes sure the layout is inflated only once, even if onFinishInflate() runs more than once.
     */
    private boolean alreadyInflated_ = false;

    public InterestItemView_(Context context) {
        super(context);
        init_();
    }

    public InterestItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static InterestItemView build(Context context) {
        InterestItemView_ instance = new InterestItemView_(context);
        // A view made in code has no children until onFinishInflate() is called.
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Same as build(context), but the attributes are passed on to the LinearLayout constructor.
     */
    public static InterestItemView build(Context context, AttributeSet attrs) {
        InterestItemView_ instance = new InterestItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_interest_item, this);
            // Calls back onViewChanged() on this view, the listener that init_() registered with
            // this notifier.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one just long enough to register this view
        // with it, then puts the previous notifier back.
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
        interestItemFrame = hasViews.internalFindViewById(R.id.interestItemFrame);
        interestIcon = hasViews.internalFindViewById(R.id.interestIcon);
        interestName = hasViews.internalFindViewById(R.id.interestName);
        interestCheck = hasViews.internalFindViewById(R.id.interestCheck);
    }
}
