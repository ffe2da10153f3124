package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.ExpressionCategoryDTO;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One topic tile of the classroom's favourite-topic choosers (InterestListActivity's grid and the
 * onboarding InterestChooserFragment): the category's icon and name, and a check mark plus a
 * highlighted frame when the topic is chosen. Build it with InterestItemView_.build(context).
 */
@EViewGroup(R.layout.view_interest_item)
public class InterestItemView extends LinearLayout {

    @ViewById
    View interestItemFrame;
    @ViewById
    ImageView interestIcon;
    @ViewById
    TextView interestName;
    @ViewById
    ImageView interestCheck;

    private String name;

    public InterestItemView(Context context) {
        super(context);
    }

    public InterestItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the category, checked as the category is; the listener (may be null) gets the tile's
     * clicks.
     */
    public void bind(ExpressionCategoryDTO category, View.OnClickListener listener) {
        name = category.getName();
        interestName.setText(name);
        interestIcon.setImageResource(R.drawable.expression_category_icon);
        check(category.isChecked());
        setOnClickListener(listener);
        if (listener == null) {
            setClickable(false);
        }
    }

    /**
     * The category name shown on the tile.
     */
    public String getName() {
        return name;
    }

    public void check(boolean checked) {
        interestCheck.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        interestItemFrame.setBackgroundResource(checked ? R.drawable.interest_item_bg_checked : R.drawable.interest_item_bg);
    }
}
