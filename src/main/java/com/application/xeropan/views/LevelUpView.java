package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.fragments.evaluation.LevelUpManager;
import com.application.xeropan.models.responses.LessonResultResponse;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The step after a lesson's evaluation when the user rose: the level-up page (the new level), the
 * certificate page (an island completed), or the level-up and then the certificate. On the
 * certificate the finish button becomes a share button; once shared, it is the finish button
 * again. A click on the last page closes the evaluation.
 */
@EViewGroup(R.layout.view_level_up)
public class LevelUpView extends LinearLayout {

    public enum Mode {
        CERTIFICATE_AND_LEVEL_UP,
        LEVEL_UP,
        CERTIFICATE
    }

    @ViewById
    ImageView levelUpImage;

    @ViewById
    TextView levelUpTitle;

    @ViewById
    TextView levelUpDescription;

    private LevelUpManager levelUpManager;
    private Mode mode;
    private boolean certificateShown = false;

    public LevelUpView(Context context) {
        super(context);
    }

    public LevelUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(LevelUpManager levelUpManager, Mode mode) {
        this.levelUpManager = levelUpManager;
        this.mode = mode;
        if (mode == Mode.CERTIFICATE) {
            showCertificate();
        } else {
            showLevelUp();
        }
    }

    private void showLevelUp() {
        LessonResultResponse result = levelUpManager.getLessonResult();
        int level = result != null && result.getUser() != null ? result.getUser().getLevel().getLevel() : 0;
        levelUpImage.setImageResource(R.drawable.level_up_illustration);
        levelUpTitle.setText(R.string.LevelUpView_level_up_title);
        levelUpDescription.setText(getResources().getString(R.string.LevelUpView_level_up_description, level));
    }

    private void showCertificate() {
        certificateShown = true;
        LessonResultResponse result = levelUpManager.getLessonResult();
        Integer island = result != null ? result.getIslandCompleted() : null;
        levelUpImage.setImageResource(R.drawable.level_up_certificate);
        levelUpTitle.setText(R.string.LevelUpView_certificate_title);
        levelUpDescription.setText(getResources().getString(R.string.LevelUpView_certificate_description, island != null ? island : 0));
        levelUpManager.setButtonToShare();
    }

    /**
     * The finish button: from the level-up page on to the certificate when there is one, otherwise
     * the evaluation closes.
     */
    public void handleClick() {
        if (mode == Mode.CERTIFICATE_AND_LEVEL_UP && !certificateShown) {
            showCertificate();
            levelUpManager.resetButton();
        } else {
            levelUpManager.finishContent();
        }
    }

    public void onSuccessfulShareEvent() {
        levelUpManager.setButtonToDefault();
        levelUpManager.resetButton();
    }

    public void clear() {
        levelUpManager = null;
    }

    public boolean isCertificateShown() {
        return certificateShown;
    }

    public View getImage() {
        return levelUpImage;
    }
}
