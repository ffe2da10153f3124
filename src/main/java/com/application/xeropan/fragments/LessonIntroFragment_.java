/*
 * Gives LessonIntroFragment its argument, application and view wiring. The builder stores
 * lessonIntroType in the Bundle, and onCreate sets app and reads the type back before the base
 * onCreate runs. onViewCreated fires the notifier, so onViewChanged binds the two texts, attaches
 * the start button listener and then runs init. The type is therefore known before init picks the
 * texts and before startClicked reads it.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.models.enums.LessonIntroType;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the intro type argument, binds the views and the start button of
 * LessonIntroFragment. Create it through builder().
 */
public final class LessonIntroFragment_ extends LessonIntroFragment implements HasViews, OnViewChangedListener {
    public static final String LESSON_INTRO_TYPE_ARG = "lessonIntroType";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers on it, then restores the
        // earlier one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // app is set before the arguments are read. startClicked needs it only when the type is
        // TEACHBOT_INTRO.
        app = XeropanApplication_.getInstance();
        injectFragmentArguments_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without the key, lessonIntroType stays null, so init keeps the layout's texts and a
        // click records no setting.
        if (args_ != null && args_.containsKey(LESSON_INTRO_TYPE_ARG)) {
            lessonIntroType = (LessonIntroType) args_.getSerializable(LESSON_INTRO_TYPE_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_lesson_intro, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        introTitle = null;
        introDescription = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        introTitle = hasViews.internalFindViewById(R.id.introTitle);
        introDescription = hasViews.internalFindViewById(R.id.introDescription);
        // The start button is not kept as a field. If the layout lacks it, no click reaches
        // startClicked.
        View view_introStartButton = hasViews.internalFindViewById(R.id.introStartButton);
        if (view_introStartButton != null) {
            view_introStartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LessonIntroFragment_.this.startClicked();
                }
            });
        }
        // init runs after binding because it writes to introTitle and introDescription.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, LessonIntroFragment> {

        @Override
        public LessonIntroFragment build() {
            LessonIntroFragment_ fragment_ = new LessonIntroFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the type as a Serializable under LESSON_INTRO_TYPE_ARG, the key that
         * injectFragmentArguments_ reads in onCreate.
         */
        public FragmentBuilder_ lessonIntroType(LessonIntroType lessonIntroType) {
            args.putSerializable(LESSON_INTRO_TYPE_ARG, lessonIntroType);
            return this;
        }
    }
}
