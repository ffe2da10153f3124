/*
 * Shows a dismissible hint overlay whose content depends on the launch extras. In DEFAULT mode it
 * shows either a level-based profile message, a word-count message or the HTML in message. In
 * TEST_INFO mode it looks up string resources named from message, and plays a video beside the
 * text when both a text and a video resource exist. Once laid out, notched screens get the overlay
 * colour on the window background; a tap on the root, close button or hint fades the overlay out
 * and finishes the activity.
 */
package com.application.xeropan;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.content.ContentAssetModel;
import com.application.xeropan.models.enums.ImageHintType;
import com.application.xeropan.models.tests.TestAssetDTO;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.YouTubePlayer;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_overlay)
public class OverlayActivity extends XActivity {

    @ViewById FrameLayout youtube;
    @ViewById TextView hint;
    @ViewById PercentRelativeLayout root;
    @ViewById PercentRelativeLayout videoContainer;
    @ViewById LinearLayout imageHintContainer;
    @ViewById TextView videoHint;
    @ViewById PercentRelativeLayout simpleTextContainer;

    @Extra String message;
    @Extra String extraMessage;
    @Extra int messageCode;
    @Extra int level;
    /**
     * Falls back to DEFAULT when the launching intent carries no mode.
     */
    @Extra Mode mode = Mode.DEFAULT;

    private YouTubePlayer youTubePlayer;
    private List<ImageHintType> imageHints;

    @AfterViews
    public void initUi() {
        if (mode.equals(Mode.DEFAULT)) {
            simpleTextContainer.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);
            // messageCode 1 treats level as a profile level, 2 treats it as a word count; any
            // other code shows message as HTML.
            if (messageCode == 1) {
                setProfileMessage(level);
            } else if (messageCode == 2) {
                setWordsMessage(level);
            } else {
                hint.setText(Html.fromHtml(message));
            }
        } else {
            // A result of 0 means no resource exists; e.g. message "X" looks up "TestInfo.X" and
            // "TestInfo.X_video".
            int stringResText = UiUtils.getStringResName(this, "TestInfo." + message);
            int stringResVideoId = UiUtils.getStringResName(this, "TestInfo." + message + "_video");
            // The video layout is chosen only when both the text and the video resource exist.
            if (stringResVideoId == 0 || stringResText == 0) {
                if (stringResText != 0) {
                    String text = getResources().getString(stringResText);
                    if(extraMessage != null){
                        // Replaces the {{content}} placeholder with the plain text of
                        // extraMessage's HTML.
                        text = text.replace("{{content}}", Html.fromHtml(extraMessage).toString());
                    }
                    hint.setText(Html.fromHtml(text));

                    simpleTextContainer.setVisibility(View.VISIBLE);
                    videoContainer.setVisibility(View.GONE);
                } else {
                    // With no text resource, the raw message is shown and container visibility is
                    // left as the layout defines it.
                    hint.setText(Html.fromHtml(message));
                }

            } else {
                // The video resource's string is wrapped as a test asset and bound to a new player
                // in the youtube frame.
                youTubePlayer = new YouTubePlayer(this);
                        youtube.addView(youTubePlayer);
                        youTubePlayer.setBackgroundColor(Color.TRANSPARENT);
                        youTubePlayer.bind(new ContentAssetModel(new TestAssetDTO(getResources().getString(stringResVideoId))));
                        videoHint.setText(Html.fromHtml(getResources().getString(stringResText)));

                        simpleTextContainer.setVisibility(View.GONE);
                        videoContainer.setVisibility(View.VISIBLE);

            }
        }

        // Waits for the first layout pass; the listener removes itself, so this runs once.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(root != null){
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    return;
                }

                // On notched screens the overlay colour moves to the window's decor view and root
                // turns transparent.
                if(UiUtils.hasNotch(OverlayActivity.this)) {
                    getWindow().getDecorView().setBackground(new ColorDrawable(getResources().getColor(R.color.activity_overlay_color)));
                    root.setBackground(new ColorDrawable(getResources().getColor(R.color.transparent)));
                }
            }
        });
    }

    @Click({R.id.root, R.id.closeButton, R.id.hint})
    public void exit() {
        final AnimatorSet set = new AnimatorSet();
        // Fades root from its current alpha to 0 over 200 ms; finish runs when the fade ends.
        final ObjectAnimator firstAnim = ObjectAnimator.ofFloat(root, "alpha", root.getAlpha(), 0f);
        firstAnim.setInterpolator(new LinearInterpolator());
        firstAnim.setDuration(200);

        set.play(firstAnim);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { root.setAlpha(1f);}
            @Override
            public void onAnimationEnd(Animator animation) { finish(); }
            @Override
            public void onAnimationCancel(Animator animation) { }
            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        set.start();

        // The player is cleared at once, not after the fade, and the field is nulled so a repeat
        // tap skips it.
        if(youTubePlayer != null) {
            youTubePlayer.clear();
            youTubePlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Click listeners are cleared before the parent's teardown.
        hint.setOnClickListener(null);
        root.setOnClickListener(null);
        super.onDestroy();
    }

    private void setProfileMessage(int profileLevel) {
        // Upper bounds are exclusive; e.g. level 10 fails < 7 but passes < 12 and gets message 3,
        // and 25 or more gets message 6.
        if (profileLevel < 3) {
            hint.setText(getString(R.string.profile_message_1));
        } else if (profileLevel < 7) {
            hint.setText(getString(R.string.profile_message_2));
        } else if (profileLevel < 12) {
            hint.setText(getString(R.string.profile_message_3));
        } else if (profileLevel < 18) {
            hint.setText(getString(R.string.profile_message_4));
        } else if (profileLevel < 25) {
            hint.setText(getString(R.string.profile_message_5));
        } else {
            hint.setText(getString(R.string.profile_message_6));
        }
    }

    private void setWordsMessage(int wordNumber) {
        // Upper bounds are exclusive; e.g. 1500 words gets message 3, and 5000 or more gets
        // message 6.
        if (wordNumber < 300) {
            hint.setText(getString(R.string.word_learner_message_1));
        } else if (wordNumber < 1000) {
            hint.setText(getString(R.string.word_learner_message_2));
        } else if (wordNumber < 2000) {
            hint.setText(getString(R.string.word_learner_message_3));
        } else if (wordNumber < 3500) {
            hint.setText(getString(R.string.word_learner_message_4));
        } else if (wordNumber < 5000) {
            hint.setText(getString(R.string.word_learner_message_5));
        } else {
            hint.setText(getString(R.string.word_learner_message_6));
        }
    }

    /**
     * DEFAULT shows plain messages; any other value takes the TEST_INFO resource lookup path in
     * initUi.
     */
    public enum Mode{
        DEFAULT,
        TEST_INFO
    }
}
