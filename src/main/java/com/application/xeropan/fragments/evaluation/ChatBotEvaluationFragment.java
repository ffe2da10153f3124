/*
 * Holds the lesson evaluation screen's views and fills them in bind in a fixed order, skipping
 * each section whose data is missing. It keeps the classmates' fragment so refreshStudentGroup can
 * rebind it later. The view getters hand this layout's scroll view, container and recycler to
 * BaseEvaluationFragment.
 */
package com.application.xeropan.fragments.evaluation;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.models.EvaluateLessonVM;
import com.application.xeropan.models.LearnedWordsVM;
import com.application.xeropan.models.LessonSkillsVM;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.profile.fragment.StudentGroupFragment;
import com.application.xeropan.views.ButtonViewWithSecondary;
import com.application.xeropan.views.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The evaluation of a lesson (a chatbot conversation or a lesson of exercises): the user's header,
 * the rating, the skills raised, the classmates' results, the words learned, the grammar the
 * lesson refers to, and the lessons to continue with, over the finish button.
 */
@EFragment(R.layout.fragment_lesson_evaluation)
public class ChatBotEvaluationFragment extends BaseEvaluationFragment {

    @ViewById
    ObservableScrollView scrollView;

    @ViewById
    LinearLayout fragmentContainer;

    @ViewById
    RecyclerView continueWithLessonRecyclerView;

    @ViewById
    ButtonViewWithSecondary finishButton;

    @ViewById
    ProgressBar studentGroupLoading;

    @ViewById
    TextView grammarReferencesText;

    /**
     * Once the views are bound, the classmates' spinner starts hidden; refreshStudentGroup hides
     * it again after a refresh.
     */
    @AfterViews
    @Override
    public void init() {
        setStudentGroupLoading(false);
    }

    public void bind(LessonResultResponse lessonResultResponse, UserDTO user, EvaluateLessonVM evaluateLessonVM, LessonSkillsVM skills,
                     LearnedWordsVM learnedWordsVM, List<LessonDTO> grammarReferences, List<FriendDTO> friends, boolean showAnswers,
                     LessonType lessonType, boolean showClassMatesResults) {
        // Returns without binding when the fragment is not attached, since getString and adding
        // child fragments need a host. evaluateLessonVM must not be null, because the
        // minimum-level check reads it directly.
        if (!isAdded()) {
            return;
        }
        if (user != null) {
            buildProfileFragment(user.buildProfileFragmentVM());
        }
        buildEvaluateLessonFragment(evaluateLessonVM, showAnswers);
        // Skills need three things: data, the base class's lessonSkillsFragment and a current
        // user. If any one is missing, the section is skipped without error.
        if (skills != null && lessonSkillsFragment != null && app.getCurrentUser() != null) {
            buildSkillsFragment(skills);
        }
        if (showClassMatesResults) {
            // The result is stored even when null, so refreshStudentGroup later finds either the
            // added fragment or nothing to rebind.
            classMateGroupFragment = buildClassmatesResultFragmentIfNeeded(friends, true, showAnswers, true);
            if (classMateGroupFragment != null) {
                addFragments(R.id.studentGroupContainer, classMateGroupFragment);
            }
        }
        // Learned words appear only with at least one expression; the scroll view is passed along
        // with them.
        if (learnedWordsVM != null && learnedWordsVM.getExpressions() != null && !learnedWordsVM.getExpressions().isEmpty()) {
            addFragments(R.id.learnedWordsContainer, buildLearnedWordsFragment(learnedWordsVM, scrollView));
        }
        bindGrammarReferences(grammarReferences);
        // The hint shows only when the minimum level was missed and the lesson is not CHAT_BOT, so
        // a chatbot lesson never gets it.
        if (!evaluateLessonVM.isMinimumLevelReached() && lessonType != LessonType.CHAT_BOT) {
            showBottomHint(getString(R.string.evaluation_minimum_level_not_reached));
        }
        showFinishButton(finishButton, false);
        handleContinueWithLessonsOptions();
    }

    /**
     * Null or empty hides the line. Otherwise the names are joined with ", " into the resource
     * string, for example lessons named A and B give "A, B". Visibility is set back to VISIBLE, so
     * a later bind with references undoes an earlier hide.
     */
    private void bindGrammarReferences(List<LessonDTO> grammarReferences) {
        if (grammarReferences == null || grammarReferences.isEmpty()) {
            grammarReferencesText.setVisibility(View.GONE);
            return;
        }
        List<String> names = new ArrayList<>();
        for (LessonDTO grammar : grammarReferences) {
            names.add(grammar.getName());
        }
        grammarReferencesText.setText(getString(R.string.evaluation_grammar_references, TextUtils.join(", ", names)));
        grammarReferencesText.setVisibility(View.VISIBLE);
    }

    /**
     * The classmates' results again, after the list was refreshed.
     */
    public void refreshStudentGroup(List<FriendDTO> friends) {
        // Rebinds only when attached, when the kept fragment is a StudentGroupFragment, and when a
        // list was given; the spinner is hidden in every case.
        if (isAdded() && classMateGroupFragment instanceof StudentGroupFragment && friends != null) {
            ((StudentGroupFragment) classMateGroupFragment).bindFragmentForEvaluation(friends, false, true, true, false);
        }
        setStudentGroupLoading(false);
    }

    @Override
    public void setStudentGroupLoading(boolean loading) {
        // The view is null before binding and after onDestroyView, and then the call does nothing.
        if (studentGroupLoading != null) {
            studentGroupLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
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

    /**
     * Null until bind adds a classmates' fragment; visible only within this package.
     */
    Fragment getClassMateGroupFragment() {
        return classMateGroupFragment;
    }
}
