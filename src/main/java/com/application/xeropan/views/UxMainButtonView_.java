package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;

import com.application.xeropan.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates view_ux_main_button into the button when it is inflated from
 * XML or built with build(), binds the inner views and then runs init. Layouts must name this
 * class, not UxMainButtonView.
 */
public final class UxMainButtonView_
    extends UxMainButtonView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UxMainButtonView_(Context context) {
        super(context);
        init_();
    }

    public UxMainButtonView_(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init_();
    }

    public UxMainButtonView_(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init_();
    }

    public UxMainButtonView_(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Builds a button in code. onFinishInflate is called by hand, as the inflater would.
     */
    public static UxMainButtonView build(Context context) {
        UxMainButtonView_ instance = new UxMainButtonView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static UxMainButtonView build(Context context, AttributeSet attributeSet) {
        UxMainButtonView_ instance = new UxMainButtonView_(context, attributeSet);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The inner layout is inflated only once, even when onFinishInflate runs again.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_ux_main_button, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is installed only while this registration runs, so the listener attaches
        // to this view's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        buttonIcon = hasViews.internalFindViewById(R.id.buttonIcon);
        buttonTitle = hasViews.internalFindViewById(R.id.buttonTitle);
        checkedIcon = hasViews.internalFindViewById(R.id.checkedIcon);
        iconContainer = hasViews.internalFindViewById(R.id.iconContainer);
        uxButtonProgressBar = hasViews.internalFindViewById(R.id.uxButtonProgressBar);
        uxButtonRoot = hasViews.internalFindViewById(R.id.uxButtonRoot);
        // init runs only after every view field is bound.
        init();
    }

    @Override
    public void getButtonTitleLineCount(final UxMainButtonTitleLineCounterManager uxMainButtonTitleLineCounterManager) {
        // super.getButtonTitleLineCount is posted to the main thread, where the view tree
        // observer may be used.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UxMainButtonView_.super.getButtonTitleLineCount(uxMainButtonTitleLineCounterManager);
            }
        }, 0L);
    }

}
