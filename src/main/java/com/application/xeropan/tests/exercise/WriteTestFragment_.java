/*
 * Connects WriteTestFragment to the fragment lifecycle. builder() places the test in the
 * arguments. In onCreate, init_ copies the test and the shared services into the inherited fields
 * and registers this fragment with onViewChangedNotifier_. When onViewCreated fires that notifier,
 * the question and the answer field get bound. contentView_ tracks the view between onCreateView
 * and onDestroyView for internalFindViewById, and the popup show and hide calls are posted to the
 * main thread.
 */
package com.application.xeropan.tests.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.tests.TestDTO;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills WriteTestFragment's fields and test argument and runs initBase and initExercise once
 * the view exists. Create it through builder() so the test argument is set.
 */
public final class WriteTestFragment_ extends WriteTestFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Written by FragmentBuilder_.test and read by injectFragmentArguments_; the two must agree,
     * or test is never set.
     */
    public static final String TEST_ARG = "test";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ runs, onViewChangedNotifier_ is the current notifier, so the registration
        // inside init_ lands on it; the notifier that was current before is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Placed before super.onCreate so that the superclass's onCreate finds test and the
        // services already set; getActivity() is used here and must return an attached activity.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        correctAnswerTitles = getActivity().getResources().getStringArray(R.array.test_correction_popup_view_right_answers);
        injectFragmentArguments_();
        app = XeropanApplication_.getInstance();
        audioManager = XAudioManager_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes view lookups return null after the view is destroyed.
        contentView_ = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            // No view yet, or it has been destroyed: lookups give null.
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initBase();
        initExercise();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier fires after the superclass's onViewCreated, so initBase and initExercise
        // see the finished view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // If the arguments or the key are missing, test keeps whatever it held, which is null on a
        // new instance.
        if (args != null) {
            if (args.containsKey(TEST_ARG)) {
                test = (TestDTO) args.getSerializable(TEST_ARG);
            }
        }
    }

    @Override
    public void hideCorrectAnswerPopup() {
        // UiThreadExecutor posts the superclass call to the main thread with no delay, so it runs
        // later and not inside this call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WriteTestFragment_.super.hideCorrectAnswerPopup();
            }
        }, 0L);
    }

    @Override
    public void showCorrectAnswerPopup(final boolean hasMistakes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WriteTestFragment_.super.showCorrectAnswerPopup(hasMistakes);
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, WriteTestFragment> {

        public FragmentBuilder_ test(TestDTO test) {
            args.putSerializable(TEST_ARG, test);
            return this;
        }

        @Override
        public WriteTestFragment build() {
            // A new instance per build(), given the builder's argument bundle.
            WriteTestFragment_ fragment_ = new WriteTestFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
