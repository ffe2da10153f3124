/*
 * A shop table view whose only behaviour here is showing or hiding its title. A subclass inflates
 * the layout and fills the title field.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The shop's table comparing the free plan with PRO, under an optional title.
 */
@EViewGroup(R.layout.view_compare_table)
public class CompareTableView extends LinearLayout {

    /**
     * Filled only after the layout is inflated and bound. Until then it is null.
     */
    @ViewById
    protected TextView compareTableTitle;

    public CompareTableView(Context context) {
        super(context);
    }

    public CompareTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CompareTableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitleVisible(boolean visible) {
        // Before binding, the call is ignored and the title keeps its layout visibility.
        if (compareTableTitle != null) {
            compareTableTitle.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
