/*
 * Shows a list of students as ProfileUserRowView rows, with an optional title, divider,
 * level-and-XP line and fade-in. bindFragmentForEvaluation stores the list and flags and draws at
 * once when the views exist; otherwise init, run after the views are bound, draws from the stored
 * values. Both paths end in showStudents, which rebuilds every row from scratch.
 */
package com.application.xeropan.profile.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.models.dto.LevelDTO;
import com.application.xeropan.profile.view.ProfileUserRowView;
import com.application.xeropan.utils.AnimationHelper;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The classmates' results on a lesson's evaluation: one row per classmate. It may be bound before
 * its views exist; the rows are then made when they do.
 */
@EFragment(R.layout.fragment_student_group)
public class StudentGroupFragment extends XFragment {

    /**
     * Passed to AnimationHelper.alphaFadeInAnimation for every row when showAnimation is set.
     */
    private static final int ROW_FADE_IN_DURATION = 400;

    @ViewById
    protected TextView studentGroupTitle;
    @ViewById
    protected View studentGroupDivider;
    @ViewById
    protected LinearLayout studentsContainer;

    private List<FriendDTO> students;
    private boolean showAnimation;
    private boolean showAnswers;
    private boolean withTitle;
    private boolean withDivider;

    @AfterViews
    void init() {
        // A null list means no binding yet; the stored values outlive the view, so a new view
        // redraws the last bound list.
        if (students != null) {
            showStudents();
        }
    }

    public void bindFragmentForEvaluation(List<FriendDTO> students, boolean showAnimation, boolean showAnswers, boolean withTitle) {
        // The four-argument form always hides the divider.
        bindFragmentForEvaluation(students, showAnimation, showAnswers, withTitle, false);
    }

    /**
     * showAnimation fades the rows in; showAnswers adds each classmate's level and XP; withTitle
     * and withDivider show the title above and the divider below the rows.
     */
    public void bindFragmentForEvaluation(List<FriendDTO> students, boolean showAnimation, boolean showAnswers, boolean withTitle, boolean withDivider) {
        this.students = students;
        this.showAnimation = showAnimation;
        this.showAnswers = showAnswers;
        this.withTitle = withTitle;
        this.withDivider = withDivider;
        // studentsContainer is null before the views are bound and after onDestroyView; the values
        // then wait for init.
        if (studentsContainer != null) {
            showStudents();
        }
    }

    private void showStudents() {
        studentGroupTitle.setVisibility(withTitle ? View.VISIBLE : View.GONE);
        studentGroupDivider.setVisibility(withDivider ? View.VISIBLE : View.GONE);
        // Old rows go first, so binding twice replaces the list instead of appending to it.
        studentsContainer.removeAllViews();
        if (students == null) {
            // A null list leaves an empty container, with the title and divider still set from the
            // flags.
            return;
        }
        for (FriendDTO student : students) {
            ProfileUserRowView row = new ProfileUserRowView(getContext());
            LevelDTO level = student.getLevel();
            // The extra line is shown only when showAnswers is on and the student has a level:
            // level 5 with 1200 points fills profile_level_and_xp with 5 and 1200; otherwise null
            // is passed.
            row.bind(student, 0, showAnswers && level != null
                    ? getString(R.string.profile_level_and_xp, level.getLevel(), level.getPoints()) : null);
            studentsContainer.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (showAnimation) {
                // The fade is started for each row right after it is added to the container.
                AnimationHelper.alphaFadeInAnimation(row, ROW_FADE_IN_DURATION);
            }
        }
    }
}
