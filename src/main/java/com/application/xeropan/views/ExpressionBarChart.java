/*
 * Builds three coloured child views in one horizontal row and sizes them by layout weight, so each
 * part's width share is its count divided by the sum of the three counts. bind() derives the
 * counts from the learner data, and reset() gives all the weight to the rest bar, which then fills
 * the whole width. setWeights() changes the existing layout params in place and then asks for a
 * new layout.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.ExpressionLearnerDTO;

/**
 * A single horizontal bar split into the shares of the user's active and passive expressions
 * among all expressions; the rest of the bar is the unknown expressions.
 */
public class ExpressionBarChart extends LinearLayout {

    private final View activeBar;
    private final View passiveBar;
    private final View restBar;

    public ExpressionBarChart(Context context) {
        this(context, null);
    }

    public ExpressionBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        activeBar = new View(context);
        passiveBar = new View(context);
        restBar = new View(context);
        // Only the active and passive parts get ids; the rest bar has none.
        activeBar.setId(R.id.expressionBarChartActive);
        passiveBar.setId(R.id.expressionBarChartPassive);
        activeBar.setBackgroundColor(ContextCompat.getColor(context, R.color.expression_learner_tab_active));
        passiveBar.setBackgroundColor(ContextCompat.getColor(context, R.color.expression_learner_tab_passive));
        restBar.setBackgroundColor(ContextCompat.getColor(context, R.color.library_skeleton));
        // A width of 0 with a weight lets the weights alone share out the row's width.
        addView(activeBar, new LayoutParams(0, LayoutParams.MATCH_PARENT, 0f));
        addView(passiveBar, new LayoutParams(0, LayoutParams.MATCH_PARENT, 0f));
        addView(restBar, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * Back to an empty bar.
     */
    public void reset() {
        setWeights(0, 0, 1);
    }

    public void bind(ExpressionLearnerDTO expressionLearner) {
        int active = expressionLearner.getActiveExpressionCount();
        int passive = expressionLearner.getPassiveExpressionCount();
        // Counts all expressions that are neither active nor passive, clamped at 0 when those two
        // add up to more than the total. For example, 10 active and 5 passive out of 40 gives
        // weights 10, 5 and 25: a quarter, an eighth and the remainder of the bar.
        int rest = Math.max(0, expressionLearner.getAllExpressionCount() - active - passive);
        // If all three weights were zero, no part would get any width, so the empty bar is shown
        // instead.
        if (active + passive + rest == 0) {
            reset();
        } else {
            setWeights(active, passive, rest);
        }
    }

    private void setWeights(float active, float passive, float rest) {
        ((LayoutParams) activeBar.getLayoutParams()).weight = active;
        ((LayoutParams) passiveBar.getLayoutParams()).weight = passive;
        ((LayoutParams) restBar.getLayoutParams()).weight = rest;
        // Changing the weight fields alone does not measure the children again; this call makes
        // that happen.
        requestLayout();
    }
}
