/*
 * Builds an IslandLoadingView from code or from XML and wires up its children before use. Each of
 * the three constructors registers the view with a notifier of its own. The first
 * onFinishInflate() inflates view_island_loading into the view and fires that notifier, whose
 * callback onViewChanged() fills the seven child fields and then runs init(), the base class's
 * hook that makes the view clickable. bind() reads these fields, so it needs a view that build()
 * or XML inflation has already finished.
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
 * Inflates view_island_loading into this view, binds the child fields, then calls init().
 */
public final class IslandLoadingView_ extends IslandLoadingView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Guards the inflation in onFinishInflate(), so a repeated call does not add the layout's
     * children a second time.
     */
    private boolean alreadyInflated_ = false;

    public IslandLoadingView_(Context context) {
        super(context);
        init_();
    }

    public IslandLoadingView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public IslandLoadingView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static IslandLoadingView build(Context context) {
        IslandLoadingView_ instance = new IslandLoadingView_(context);
        // The framework never inflates a view made in code, so build() calls onFinishInflate()
        // itself before handing the view out.
        instance.onFinishInflate();
        return instance;
    }

    public static IslandLoadingView build(Context context, AttributeSet attrs) {
        IslandLoadingView_ instance = new IslandLoadingView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static IslandLoadingView build(Context context, AttributeSet attrs, int defStyleAttr) {
        IslandLoadingView_ instance = new IslandLoadingView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_island_loading, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, outside the guard, so the parent's own finishing step is never
        // skipped.
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        scalableRoot = hasViews.internalFindViewById(R.id.scalableRoot);
        loadingIllustrationBg = hasViews.internalFindViewById(R.id.loadingIllustrationBg);
        loadingIllustrationContent = hasViews.internalFindViewById(R.id.loadingIllustrationContent);
        loadingNotchSpace = hasViews.internalFindViewById(R.id.loadingNotchSpace);
        loadingLevelName = hasViews.internalFindViewById(R.id.loadingLevelName);
        loadingLevelTitle = hasViews.internalFindViewById(R.id.loadingLevelTitle);
        loadingProgress = hasViews.internalFindViewById(R.id.loadingProgress);
        // Called only after all the lookups above, because the @AfterViews hook expects the fields
        // to be bound.
        init();
    }

}
