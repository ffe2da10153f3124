/*
 * A smaller evaluation screen: bind adds the rating and, when there are expressions, the learned
 * words, then the finish button without sharing. The answer line is set separately through
 * setAnswerTitle. setStudentGroupLoading does nothing, since this screen has no classmates'
 * section.
 */
package com.application.xeropan.fragments.evaluation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.models.EvaluateLessonVM;
import com.application.xeropan.models.LearnedWordsVM;
import com.application.xeropan.views.ButtonViewWithSecondary;
import com.application.xeropan.views.ObservableScrollView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The evaluation of a sample lesson (tried without an account): only the rating, with a line
 * about the answers, and the words met in the lesson.
 */
@EFragment(R.layout.fragment_lesson_evaluation)
public class SampleLessonEvaluationFragment extends BaseEvaluationFragment {

    @ViewById
    ObservableScrollView scrollView;

    @ViewById
    LinearLayout fragmentContainer;

    @ViewById
    RecyclerView continueWithLessonRecyclerView;

    @ViewById
    ButtonViewWithSecondary finishButton;

    @ViewById
    TextView answerTitle;

    @AfterViews
    @Override
    public void init() {
    }

    public void bind(EvaluateLessonVM evaluateLessonVM, LearnedWordsVM learnedWordsVM) {
        // Skipped when not attached, since adding child fragments needs a host.
        if (!isAdded()) {
            return;
        }
        // Uses the one-argument overload, which takes no showAnswers flag.
        buildEvaluateLessonFragment(evaluateLessonVM);
        if (learnedWordsVM != null && learnedWordsVM.getExpressions() != null && !learnedWordsVM.getExpressions().isEmpty()) {
            addFragments(R.id.learnedWordsContainer, buildLearnedWordsFragment(learnedWordsVM, scrollView));
        }
        showFinishButton(finishButton, false);
    }

    public void setAnswerTitle(String title) {
        // Null before the views bind or after they are torn down; the call then does nothing, and
        // the title is dropped rather than applied later.
        if (answerTitle != null) {
            answerTitle.setText(title);
            answerTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setStudentGroupLoading(boolean loading) {
    }

    @Override
    protected ObservableScrollView getScrollView() {
        return scrollView;
    }

    @Override
    protected RecyclerView getContinueWithLessonRecyclerView() {
        return continueWithLessonRecyclerView;
    }

    @Override
    protected ViewGroup getFragmentContainer() {
        return fragmentContainer;
    }
}
