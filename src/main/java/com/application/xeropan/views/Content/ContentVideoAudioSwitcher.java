package com.application.xeropan.views.Content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The switch above a theory page that has both a video and an audio: off shows the video, on
 * shows the audio player. setEnabled locks it while the swap animates.
 */
@EViewGroup(R.layout.view_content_video_audio_switcher)
public class ContentVideoAudioSwitcher extends LinearLayout {

    @ViewById
    CompoundButton videoAudioSwitch;

    public ContentVideoAudioSwitcher(Context context) {
        super(context);
    }

    public ContentVideoAudioSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(CompoundButton.OnCheckedChangeListener listener) {
        videoAudioSwitch.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (videoAudioSwitch != null) {
            videoAudioSwitch.setEnabled(enabled);
        }
    }
}
