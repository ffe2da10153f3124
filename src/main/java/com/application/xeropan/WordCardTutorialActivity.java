/*
 * Shows the word-card swipe tutorial: once views are bound, it plays the swipe animation on the
 * icon and makes the OK button call finishWithOk.
 */
package com.application.xeropan;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_word_cards_tutorial)
public class WordCardTutorialActivity extends XActivity {

    public static final int WORD_CARD_TUTORIAL_REQ = 3201;

    @ViewById
    ImageView swipeIcon;
    @ViewById
    UxMainButtonView okButton;

    @AfterViews
    public void initUi() {

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.swipe_move_anim);
        swipeIcon.startAnimation(anim);

        // The listener runs on each tap, so repeated taps can call finishWithOk more than once.
        okButton.bind(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithOk();
            }
        });

    }
}
