package com.application.xeropan.fragments.evaluation.viewFragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.models.EvaluateLessonVM;
import com.application.xeropan.models.enums.LessonType;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * The lesson's rating on the evaluation screen: an illustration, the stars (out of MAX_STARS),
 * the right answers out of all, and the XP and coins collected. While loading it shows the empty
 * frame. The result may arrive before the view exists; it is shown once it does.
 */
@EFragment(R.layout.fragment_evaluation_rating)
public class EvaluationRatingFragment extends Fragment {

    static final int MAX_STARS = 3;

    @FragmentArg
    boolean forLoading;

    @FragmentArg
    LessonType lessonType;

    @FragmentArg
    boolean showStars;

    @FragmentArg
    boolean showAnswers;

    @ViewById
    ImageView ratingIllustration;

    @ViewById
    TextView ratingStars;

    @ViewById
    TextView ratingAnswers;

    @ViewById
    TextView collectedXPLabel;

    @ViewById
    TextView collectedCoinsLabel;

    private EvaluateLessonVM viewModel;

    @AfterViews
    void init() {
        render();
    }

    public void setForLoading(boolean forLoading) {
        this.forLoading = forLoading;
        keepArgument("forLoading", forLoading);
        render();
    }

    public void setShowStars(boolean showStars) {
        this.showStars = showStars;
        keepArgument("showStars", showStars);
        render();
    }

    public void setShowAnswers(boolean showAnswers) {
        this.showAnswers = showAnswers;
        keepArgument("showAnswers", showAnswers);
        render();
    }

    /**
     * A value set before the fragment is created must survive the reading of its arguments.
     */
    private void keepArgument(String key, boolean value) {
        if (getArguments() != null) {
            getArguments().putBoolean(key, value);
        }
    }

    public void bind(EvaluateLessonVM viewModel) {
        this.viewModel = viewModel;
        render();
    }

    private void render() {
        if (ratingStars == null) {
            return;
        }
        int stars = viewModel != null && !forLoading ? viewModel.getStars() : 0;
        StringBuilder starText = new StringBuilder();
        for (int i = 0; i < MAX_STARS; i++) {
            starText.append(i < stars ? '\u2605' : '\u2606');
        }
        ratingStars.setText(starText);
        ratingStars.setVisibility(showStars ? View.VISIBLE : View.GONE);
        boolean answers = showAnswers && viewModel != null && !forLoading;
        ratingAnswers.setVisibility(answers ? View.VISIBLE : View.GONE);
        if (answers) {
            ratingAnswers.setText(getString(R.string.evaluation_rating_answers, viewModel.getCorrectAnswers(), viewModel.getAllAnswers()));
        }
        if (viewModel != null && !forLoading) {
            collectedXPLabel.setText(getString(R.string.evaluation_rating_xp, viewModel.getLevelPointsIncreased()));
            collectedCoinsLabel.setText(getString(R.string.evaluation_rating_coins, viewModel.getEarnedCoins()));
        } else {
            collectedXPLabel.setText(R.string.evaluation_rating_loading);
            collectedCoinsLabel.setText("");
        }
    }

    /**
     * The XP label's top on the screen, in pixels (0 before the view exists).
     */
    public int getCollectedXPLabelPositionOnScreen() {
        int[] position = {0, 0};
        if (collectedXPLabel != null) {
            collectedXPLabel.getLocationOnScreen(position);
        }
        return position[1];
    }

    /**
     * Halves the illustration, to make room for the hint under the rating.
     */
    public void decreaseIllustrationHeight() {
        if (ratingIllustration != null) {
            ViewGroup.LayoutParams params = ratingIllustration.getLayoutParams();
            params.height = ratingIllustration.getHeight() / 2;
            ratingIllustration.setLayoutParams(params);
        }
    }

    public void clear() {
        viewModel = null;
    }

    public boolean isForLoading() {
        return forLoading;
    }

    public LessonType getLessonType() {
        return lessonType;
    }
}
