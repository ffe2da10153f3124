/*
 * Subclass that inflates view_level_up once and fills LevelUpView's view fields through an
 * OnViewChangedNotifier. XML inflation and build() both reach onFinishInflate, which inflates,
 * then notifies, and onViewChanged then looks up the three views.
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
 * Inflates view_level_up into this view and binds its views.
 */
public final class LevelUpView_ extends LevelUpView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Guards against a second inflation when onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    public LevelUpView_(Context context) {
        super(context);
        init_();
    }

    public LevelUpView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static LevelUpView build(Context context) {
        LevelUpView_ instance = new LevelUpView_(context);
        // Code-built instances have no XML inflation, so the inflate step is triggered by hand.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_level_up, this);
            // Fills the fields before super.onFinishInflate; until then they are null, so bind
            // must come after.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to the current global notifier, so this one is swapped in and the
        // previous one restored afterwards.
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
        levelUpImage = hasViews.internalFindViewById(R.id.levelUpImage);
        levelUpTitle = hasViews.internalFindViewById(R.id.levelUpTitle);
        levelUpDescription = hasViews.internalFindViewById(R.id.levelUpDescription);
    }
}
