package com.application.xeropan.models.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the expression learner details screen shows: all the user's expressions (passive and active
 * tabs), one category's or the favourite ones (unknown, passive and active tabs). Tab positions
 * follow the order of the tab list.
 */
public enum ExpressionLearnerType {
    ACTIVE_AND_PASSIVE_EXPRESSIONS(ExpressionType.ALL_EXPRESSIONS,
            ExpressionLearnerTab.PASSIVE_WORDS, ExpressionLearnerTab.ACTIVE_WORDS),
    CATEGORY_EXPRESSIONS(ExpressionType.CATEGORY_EXPRESSIONS,
            ExpressionLearnerTab.UNKNOWN_WORDS, ExpressionLearnerTab.PASSIVE_WORDS, ExpressionLearnerTab.ACTIVE_WORDS),
    FAVOURITE_EXPRESSIONS(ExpressionType.FAVOURITE_EXPRESSIONS,
            ExpressionLearnerTab.UNKNOWN_WORDS, ExpressionLearnerTab.PASSIVE_WORDS, ExpressionLearnerTab.ACTIVE_WORDS);

    private final ExpressionType expressionType;
    private final List<ExpressionLearnerTab> tabs;

    ExpressionLearnerType(ExpressionType expressionType, ExpressionLearnerTab... tabs) {
        this.expressionType = expressionType;
        this.tabs = Collections.unmodifiableList(Arrays.asList(tabs));
    }

    public ExpressionType getExpressionType() {
        return expressionType;
    }

    /**
     * The tab's position, or -1 when this type has no such tab.
     */
    public int getTabPosition(ExpressionLearnerTab tab) {
        return tabs.indexOf(tab);
    }

    public ExpressionLearnerTab getTabAtPosition(int position) {
        return tabs.get(position);
    }

    public int getTabsSize() {
        return tabs.size();
    }
}
