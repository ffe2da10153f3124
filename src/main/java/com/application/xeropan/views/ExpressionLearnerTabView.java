/*
 * Tab item that sizes itself to an equal share of the screen width and colours its title and
 * counter by whether it is selected. The constructor only stores the tab and the tab count. init()
 * runs after the layout's children are bound and sets the width, the title for the tab, an empty
 * counter and the unselected colour. itemSelected() and setTabCounter() need those bound children,
 * so they work only after init().
 */
package com.application.xeropan.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.application.xeropan.R;
import com.application.xeropan.models.enums.ExpressionLearnerTab;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A tab of the expression list's tab bar: the tab's name and its expression counter. The
 * selected tab is drawn in the tab's colour. The tab width is the screen width divided by the
 * number of tabs.
 */
@EViewGroup(R.layout.view_expression_learner_tab)
public class ExpressionLearnerTabView extends LinearLayout {

    @ViewById
    protected TextView tabTitle;
    @ViewById
    protected TextView tabCounter;

    protected ExpressionLearnerTab tab;
    protected int tabsSize;

    /**
     * There is no constructor taking an AttributeSet, so the view can only be made in code, for
     * example through ExpressionLearnerTabView_.build().
     */
    public ExpressionLearnerTabView(Context context, ExpressionLearnerTab tab, int tabsSize) {
        super(context);
        this.tab = tab;
        this.tabsSize = tabsSize;
    }

    @AfterViews
    protected void init() {
        setOrientation(VERTICAL);
        // Math.max avoids dividing by zero. For example, a screen 1080 pixels wide with 3 tabs
        // gives 360 pixels per tab, and 0 tabs gives the full width.
        int width = getResources().getDisplayMetrics().widthPixels / Math.max(1, tabsSize);
        setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        tabTitle.setText(getTitleRes(tab));
        tabCounter.setText("");
        itemSelected(false);
    }

    public void itemSelected(boolean selected) {
        // The selected tab uses its own colour resource, and every unselected tab uses the same
        // inactive colour.
        int color = selected
                ? ContextCompat.getColor(getContext(), tab.getColorRes())
                : ContextCompat.getColor(getContext(), R.color.expression_learner_tab_inactive);
        tabTitle.setTextColor(color);
        tabCounter.setTextColor(color);
    }

    public void setTabCounter(int count) {
        tabCounter.setText(String.valueOf(count));
    }

    private static int getTitleRes(ExpressionLearnerTab tab) {
        switch (tab) {
            // ACTIVE_WORDS and any other tab value fall through to the active title.
            case UNKNOWN_WORDS:
                return R.string.expression_tab_title_unknown;
            case PASSIVE_WORDS:
                return R.string.expression_tab_title_passive;
            case ACTIVE_WORDS:
            default:
                return R.string.expression_tab_title_active;
        }
    }
}
