/*
 * Gives ContentVideoAudioSwitcher its layout and its switch field. Construction registers this
 * view with its own notifier. onFinishInflate inflates view_content_video_audio_switcher once and
 * fires the notifier, which runs onViewChanged to look up the switch. build does the same for
 * views created in code.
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
 * Inflates view_content_video_audio_switcher into this view and binds its switch.
 */
public final class ContentVideoAudioSwitcher_ extends ContentVideoAudioSwitcher
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public ContentVideoAudioSwitcher_(Context context) {
        super(context);
        init_();
    }

    public ContentVideoAudioSwitcher_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calling onFinishInflate here inflates the layout and sets videoAudioSwitch, which bind
     * needs.
     */
    public static ContentVideoAudioSwitcher build(Context context) {
        ContentVideoAudioSwitcher_ instance = new ContentVideoAudioSwitcher_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag lets a second onFinishInflate call skip inflation, so the layout is never added
        // twice.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_content_video_audio_switcher, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is restored after registration, so only this view's notifier holds
        // this listener.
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
        // Null here if the layout has no such id.
        videoAudioSwitch = hasViews.internalFindViewById(R.id.videoAudioSwitch);
    }
}
