/*
 * Connects LessonResultFragment to the AndroidAnnotations view lifecycle. onCreate registers this
 * object as a listener on the fragment's own notifier, and onCreateView keeps the root view in
 * contentView_. onViewCreated fires that notifier, which calls onViewChanged to look up the three
 * text views and run init, so the first render happens only once the views exist. onDestroyView
 * nulls the root and the view fields. After that, bind only stores the model, because render stops
 * at its null check.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_lesson_result, binds LessonResultFragment's views and runs init. Create it through builder().
 */
public final class LessonResultFragment_ extends LessonResultFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's notifier is current only around super.onCreate. The registration below
        // therefore attaches to this fragment, and the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_lesson_result, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        lessonResultName = null;
        lessonResultLevel = null;
        lessonResultPro = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups go through the saved root, so they return null before onCreateView and after
        // onDestroyView.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lessonResultName = hasViews.internalFindViewById(R.id.lessonResultName);
        lessonResultLevel = hasViews.internalFindViewById(R.id.lessonResultLevel);
        lessonResultPro = hasViews.internalFindViewById(R.id.lessonResultPro);
        // init runs only after all three fields are set, since render reads each of them.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, LessonResultFragment> {

        @Override
        public LessonResultFragment build() {
            // Building the subclass rather than LessonResultFragment itself is what brings in the
            // lifecycle wiring. args is the builder's argument bundle.
            LessonResultFragment_ fragment_ = new LessonResultFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
