/*
 * Subclass that feeds EvaluationRatingFragment its arguments and views. The builder stores the
 * four values under the key constants. onCreate copies the keys present in the arguments into the
 * fields before the parent runs and registers for view changes. After onViewCreated, onViewChanged
 * binds the five views and calls init, which renders. The parent's keepArgument writes into this
 * same Bundle under the same key strings, so a value given to a setter is read back here if the
 * fragment is created again.
 */
package com.application.xeropan.fragments.evaluation.viewFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.models.enums.LessonType;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads EvaluationRatingFragment's arguments, inflates its layout, binds its views
 * and runs init. Create it through builder().
 */
public final class EvaluationRatingFragment_ extends EvaluationRatingFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Must match the literal keys used by keepArgument in the parent, or a setter's value would be
     * lost when the arguments are read again.
     */
    public static final String FOR_LOADING_ARG = "forLoading";
    public static final String LESSON_TYPE_ARG = "lessonType";
    public static final String SHOW_STARS_ARG = "showStars";
    public static final String SHOW_ANSWERS_ARG = "showAnswers";

    /**
     * onCreate makes this the current notifier while registering, so notifyViewChanged in
     * onViewCreated reaches this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root of the inflated layout; set in onCreateView and cleared in onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are read before super.onCreate and before any view exists, so the first render
        // already sees the builder's flags.
        injectFragmentArguments_();
        // Registration goes to onViewChangedNotifier_, which was made current one line above.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        // The notifier that was current before onCreate is restored.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent is kept; otherwise fragment_evaluation_rating is inflated without
        // attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_evaluation_rating, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // With ratingStars null again, render returns at once. Setters and bind still store their
        // values, and the next view draws them in init.
        super.onDestroyView();
        contentView_ = null;
        ratingIllustration = null;
        ratingStars = null;
        ratingAnswers = null;
        collectedXPLabel = null;
        collectedCoinsLabel = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A lookup before onCreateView or after onDestroyView returns null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated and leads into onViewChanged below.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The five lookups must finish before init, because render reads the labels right after
        // its ratingStars check.
        ratingIllustration = hasViews.internalFindViewById(R.id.ratingIllustration);
        ratingStars = hasViews.internalFindViewById(R.id.ratingStars);
        ratingAnswers = hasViews.internalFindViewById(R.id.ratingAnswers);
        collectedXPLabel = hasViews.internalFindViewById(R.id.collectedXPLabel);
        collectedCoinsLabel = hasViews.internalFindViewById(R.id.collectedCoinsLabel);
        // init calls render, which now draws any view model or flags set while there was no view.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments every field keeps its Java default: the three flags false and
        // lessonType null.
        if (args != null) {
            // Only keys that were put are copied. A field assigned before onCreate keeps its value
            // when its key is absent.
            if (args.containsKey(FOR_LOADING_ARG)) {
                forLoading = args.getBoolean(FOR_LOADING_ARG);
            }
            if (args.containsKey(LESSON_TYPE_ARG)) {
                // The enum was stored with putSerializable, so it comes back as a Serializable and
                // is cast back to LessonType.
                lessonType = (LessonType) args.getSerializable(LESSON_TYPE_ARG);
            }
            if (args.containsKey(SHOW_STARS_ARG)) {
                showStars = args.getBoolean(SHOW_STARS_ARG);
            }
            if (args.containsKey(SHOW_ANSWERS_ARG)) {
                showAnswers = args.getBoolean(SHOW_ANSWERS_ARG);
            }
        }
    }

    /**
     * Each setter writes one key into the builder's Bundle and returns the builder, so the calls
     * can be chained in any order; a key set twice keeps the last value.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, EvaluationRatingFragment> {

        public FragmentBuilder_ forLoading(boolean forLoading) {
            args.putBoolean(FOR_LOADING_ARG, forLoading);
            return this;
        }

        public FragmentBuilder_ lessonType(LessonType lessonType) {
            args.putSerializable(LESSON_TYPE_ARG, lessonType);
            return this;
        }

        public FragmentBuilder_ showStars(boolean showStars) {
            args.putBoolean(SHOW_STARS_ARG, showStars);
            return this;
        }

        public FragmentBuilder_ showAnswers(boolean showAnswers) {
            args.putBoolean(SHOW_ANSWERS_ARG, showAnswers);
            return this;
        }

        @Override
        public EvaluationRatingFragment build() {
            // The subclass is built so the arguments are injected and the views bound in onCreate.
            EvaluationRatingFragment_ fragment_ = new EvaluationRatingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
