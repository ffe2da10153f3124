package com.application.xeropan.fragments.evaluation.viewFragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.models.LessonSkillsVM;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The skills a lesson raised, one row each: the skill's name and level, a bar from the points
 * before to the points after, and the points earned. While loading the rows show no gain. The rows
 * may arrive before the view exists; they are shown once it does.
 */
@EFragment(R.layout.fragment_lesson_skills)
public class LessonSkillsFragment extends Fragment {

    @ViewById
    LinearLayout skillsContainer;

    @ViewById
    TextView skillsExplanation;

    private List<LessonSkillsVM.SkillRewardProgress> skills;
    private boolean forLoading;
    private boolean myResultExplanation = false;

    @AfterViews
    void init() {
        render();
    }

    public void bind(List<LessonSkillsVM.SkillRewardProgress> skills, boolean forLoading) {
        this.skills = skills;
        this.forLoading = forLoading;
        render();
    }

    /**
     * Under the rows, a line saying these are the user's own gains.
     */
    public void setMyResultExplanation() {
        myResultExplanation = true;
        render();
    }

    private void render() {
        if (skillsContainer == null) {
            return;
        }
        skillsContainer.removeAllViews();
        if (skills != null) {
            for (LessonSkillsVM.SkillRewardProgress skill : skills) {
                View row = View.inflate(getContext(), R.layout.item_lesson_skill, null);
                ((TextView) row.findViewById(R.id.skillName)).setText(getString(R.string.lesson_skills_name_level, skill.getSkillName(), skill.getLevel()));
                ProgressBar bar = row.findViewById(R.id.skillProgress);
                bar.setMax(Math.max(skill.getPointsAfter(), 1));
                bar.setSecondaryProgress(skill.getPointsAfter());
                bar.setProgress(skill.getPointsBefore());
                ((TextView) row.findViewById(R.id.skillEarned)).setText(forLoading ? "" : getString(R.string.lesson_skills_earned, skill.getEarnedPoints()));
                skillsContainer.addView(row);
            }
        }
        skillsExplanation.setVisibility(myResultExplanation ? View.VISIBLE : View.GONE);
    }

    public void clear() {
        skills = null;
        if (skillsContainer != null) {
            skillsContainer.removeAllViews();
        }
    }
}
