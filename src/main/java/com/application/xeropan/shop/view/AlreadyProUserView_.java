/*
 * Completes AlreadyProUserView for use both from XML and from code. Each constructor runs init_,
 * which makes this view's own notifier the current one just long enough to register the view and
 * inject the application, then puts the previous notifier back. The layout is inflated in
 * onFinishInflate, which the build factories call themselves, and the notifier then calls
 * onViewChanged to look up the three text views. Until that lookup has set the description field,
 * bind() returns without doing anything.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the application, inflates view_already_pro_user into this view and binds its texts.
 */
public final class AlreadyProUserView_ extends AlreadyProUserView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Makes sure the layout is inflated only once, even if onFinishInflate() runs more than once.
     */
    private boolean alreadyInflated_ = false;

    public AlreadyProUserView_(Context context) {
        super(context);
        init_();
    }

    public AlreadyProUserView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AlreadyProUserView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * The framework calls onFinishInflate only for views inflated from XML, so a view built in
     * code calls it here to inflate its layout and find its child views.
     */
    public static AlreadyProUserView build(Context context) {
        AlreadyProUserView_ instance = new AlreadyProUserView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static AlreadyProUserView build(Context context, AttributeSet attrs) {
        AlreadyProUserView_ instance = new AlreadyProUserView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AlreadyProUserView build(Context context, AttributeSet attrs, int defStyleAttr) {
        AlreadyProUserView_ instance = new AlreadyProUserView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_already_pro_user, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass call runs on every call, while the inflation above runs just once.
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so the swap makes it land in this
        // view's own notifier; restoring the previous one leaves it current for its other users.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null.
        alreadyProTitle = hasViews.internalFindViewById(R.id.alreadyProTitle);
        alreadyProDescription = hasViews.internalFindViewById(R.id.alreadyProDescription);
        manageSubscriptionButton = hasViews.internalFindViewById(R.id.manageSubscriptionButton);
    }
}
