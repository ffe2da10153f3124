/*
 * Completes ContentAudio: the constructor gets XAudioManager_ and registers with this view's
 * notifier. onFinishInflate inflates view_content_audio once and fires the notifier. onViewChanged
 * then looks up both views, wires the play click and calls init.
 */
package com.application.xeropan.views.Content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.application.xeropan.R;
import com.application.xeropan.core.XAudioManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates view_content_audio into this view, binds its views and click, then calls init().
 */
public final class ContentAudio_ extends ContentAudio
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private boolean alreadyInflated_ = false;

    public ContentAudio_(Context context) {
        super(context);
        init_();
    }

    public ContentAudio_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * A view built in code needs this onFinishInflate call, or its layout and fields stay empty.
     */
    public static ContentAudio build(Context context) {
        ContentAudio_ instance = new ContentAudio_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_content_audio, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The manager is set during construction, before any inflation, so it exists whenever a
        // click reaches startAudio.
        audioManager = XAudioManager_.getInstance_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        contentAudioPlayButton = hasViews.internalFindViewById(R.id.contentAudioPlayButton);
        contentAudioLabel = hasViews.internalFindViewById(R.id.contentAudioLabel);
        // Without the button in the layout, no click is wired and the view never plays.
        if (contentAudioPlayButton != null) {
            contentAudioPlayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContentAudio_.this.playButtonClicked();
                }
            });
        }
        // init runs only after both fields are looked up, so showPlaying can set the play icon and
        // label.
        init();
    }
}
