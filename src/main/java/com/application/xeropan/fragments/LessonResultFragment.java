/*
 * Shows a user's name, a level-and-points line and a PRO marker taken from a ProfileFragmentVM.
 * The view-binding hook init and the public bind both lead to render. render does nothing until
 * the views exist, so bind may run before or after the layout is ready, and the last model given
 * is the one drawn.
 */
package com.application.xeropan.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.models.ProfileFragmentVM;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The user's header on the evaluation screen: name, level and XP (and the PRO mark), updated by
 * the lesson. Until bound it shows its loading state.
 */
@EFragment(R.layout.fragment_lesson_result)
public class LessonResultFragment extends Fragment {

    @ViewById
    TextView lessonResultName;

    @ViewById
    TextView lessonResultLevel;

    @ViewById
    TextView lessonResultPro;

    private ProfileFragmentVM viewModel;

    @AfterViews
    void init() {
        render();
    }

    public void bind(ProfileFragmentVM viewModel) {
        this.viewModel = viewModel;
        render();
    }

    /**
     * Only lessonResultName is checked because all three views are bound and cleared together. A
     * null model blanks the level line and hides the PRO marker.
     */
    private void render() {
        if (lessonResultName == null) {
            return;
        }
        if (viewModel == null) {
            lessonResultName.setText(R.string.evaluation_rating_loading);
            lessonResultLevel.setText("");
            lessonResultPro.setVisibility(View.GONE);
            return;
        }
        lessonResultName.setText(viewModel.getName());
        lessonResultLevel.setText(getString(R.string.lesson_result_level_points, viewModel.getLevel(), viewModel.getPoints()));
        lessonResultPro.setVisibility(viewModel.isPro() ? View.VISIBLE : View.GONE);
    }

    /**
     * Drops the model without redrawing, so the screen keeps its current texts until the next
     * render.
     */
    public void clear() {
        viewModel = null;
    }
}
