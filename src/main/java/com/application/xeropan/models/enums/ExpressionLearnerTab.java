package com.application.xeropan.models.enums;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.application.xeropan.R;

/**
 * A tab of the expression learner: the expressions of one group, the title of the practice button
 * under it and the colour of its tab indicator.
 */
public enum ExpressionLearnerTab {
    UNKNOWN_WORDS(ExpressionGroup.UNKNOWN, R.string.Ux_Expression_Learner_Practice_Unknown_Words, R.color.expression_learner_tab_unknown),
    PASSIVE_WORDS(ExpressionGroup.PASSIVE, R.string.Ux_Expression_Learner_Practice_Passive_Words, R.color.expression_learner_tab_passive),
    ACTIVE_WORDS(ExpressionGroup.ACTIVE, R.string.Ux_Expression_Learner_Practice_Active_Words, R.color.expression_learner_tab_active);

    private final ExpressionGroup expressionGroup;
    private final int practiceButtonTitleRes;
    private final int colorRes;

    ExpressionLearnerTab(ExpressionGroup expressionGroup, @StringRes int practiceButtonTitleRes, @ColorRes int colorRes) {
        this.expressionGroup = expressionGroup;
        this.practiceButtonTitleRes = practiceButtonTitleRes;
        this.colorRes = colorRes;
    }

    public ExpressionGroup getExpressionGroup() {
        return expressionGroup;
    }

    @StringRes
    public int getPracticeButtonTitleRes() {
        return practiceButtonTitleRes;
    }

    @ColorRes
    public int getColorRes() {
        return colorRes;
    }
}
