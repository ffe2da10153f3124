package com.application.xeropan.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.models.dto.ExpressionDTO;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The words of a lesson, each with its translation: the words learned in it on the evaluation
 * screen, or the words a sample lesson teaches. It may be bound before its views exist; the rows
 * are then made when they do.
 */
@EFragment(R.layout.fragment_lesson_details_expressions)
public class LessonDetailsExpressionsFragment extends XFragment {

    @ViewById
    protected TextView expressionsTitle;
    @ViewById
    protected LinearLayout expressionsContainer;

    private List<ExpressionDTO> expressions;
    private boolean sampleTestExpressions;

    @AfterViews
    void init() {
        if (expressions != null) {
            showExpressions();
        }
    }

    public void bind(List<ExpressionDTO> expressions, boolean sampleTestExpressions) {
        this.expressions = expressions;
        this.sampleTestExpressions = sampleTestExpressions;
        if (expressionsContainer != null) {
            showExpressions();
        }
    }

    private void showExpressions() {
        expressionsTitle.setText(sampleTestExpressions ? R.string.lesson_details_expressions_sample_title
                : R.string.lesson_details_expressions_learned_title);
        expressionsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (ExpressionDTO expression : expressions) {
            View row = inflater.inflate(R.layout.item_lesson_details_expression, expressionsContainer, false);
            ((TextView) row.findViewById(R.id.expressionText)).setText(expression.getExpression());
            ((TextView) row.findViewById(R.id.expressionTranslation)).setText(expression.getTranslation());
            expressionsContainer.addView(row);
        }
    }
}
