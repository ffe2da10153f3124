/*
 * Shows a lesson-kind intro whose texts and button effect depend on lessonIntroType. For
 * TEACHBOT_INTRO, init swaps in that kind's title and description, and the start button stores in
 * the settings that this intro was shown. Any other type, including null, keeps the layout's texts
 * and stores nothing.
 */
package com.application.xeropan.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.chat.ChatBotActivity;
import com.application.xeropan.models.enums.LessonIntroType;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * The one-time introduction of a lesson kind, shown over the lesson screen. Its button records
 * that the intro was seen and hands the screen back to the lesson.
 */
@EFragment(R.layout.fragment_lesson_intro)
public class LessonIntroFragment extends Fragment {

    @App
    XeropanApplication app;

    @FragmentArg
    LessonIntroType lessonIntroType;

    @ViewById
    TextView introTitle, introDescription;

    @AfterViews
    void init() {
        if (lessonIntroType == LessonIntroType.TEACHBOT_INTRO) {
            introTitle.setText(R.string.lesson_intro_teachbot_title);
            introDescription.setText(R.string.lesson_intro_teachbot_description);
        }
    }

    @Click(R.id.introStartButton)
    void startClicked() {
        if (lessonIntroType == LessonIntroType.TEACHBOT_INTRO) {
            app.getSettings().setTeachbotLessonIntroShown(true);
        }
        // The screen is handed back only when the host activity is ChatBotActivity. Under any
        // other host, the click only records the flag.
        if (getActivity() instanceof ChatBotActivity) {
            ((ChatBotActivity) getActivity()).closeIntroFragment();
        }
    }
}
