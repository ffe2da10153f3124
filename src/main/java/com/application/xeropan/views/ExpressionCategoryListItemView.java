package com.application.xeropan.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.ExpressionCategoryDTO;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.utils.AnimationHelper;

/**
 * A tile of the expression learner's category grid: the category's icon and name, a lock for a
 * category that is not AVAILABLE. A skeleton category (or a tile being refreshed) shows an empty
 * grey tile.
 */
public class ExpressionCategoryListItemView extends LinearLayout {

    private static final int FADE_DURATION = 300;
    private static final float PULSE_SCALE = 1.2f;
    private static final int PULSE_DURATION = 300;

    private ImageView icon;
    private ImageView lock;
    private TextView name;
    private ExpressionCategoryDTO model;

    public ExpressionCategoryListItemView(Context context) {
        this(context, null);
    }

    public ExpressionCategoryListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_expression_category_list_item, this, true);
        setOrientation(VERTICAL);
        icon = findViewById(R.id.expressionCategoryIcon);
        lock = findViewById(R.id.expressionCategoryLock);
        name = findViewById(R.id.expressionCategoryName);
    }

    public void bind(ExpressionCategoryDTO category, boolean fadeIn) {
        this.model = category;
        if (category == null || category.isSkeleton()) {
            setLoading();
            return;
        }
        icon.setImageResource(R.drawable.expression_category_icon);
        name.setText(category.getName());
        name.setBackgroundResource(0);
        lock.setVisibility(SubscriptionState.AVAILABLE.equals(category.getSubscriptionState()) ? GONE : VISIBLE);
        if (fadeIn) {
            setAlpha(0f);
            AnimationHelper.alphaFadeInAnimation(this, FADE_DURATION);
        } else {
            setAlpha(1f);
        }
    }

    /**
     * The loading look: grey icon, no name, no lock.
     */
    public void setLoading() {
        icon.setImageResource(R.drawable.expression_category_icon_skeleton);
        name.setText("");
        name.setBackgroundResource(R.color.library_skeleton);
        lock.setVisibility(GONE);
    }

    /**
     * The category bound last (null before the first bind).
     */
    public ExpressionCategoryDTO getModel() {
        return model;
    }

    /**
     * Makes the icon grow and shrink once.
     */
    public void pulseIcon() {
        AnimatorSet pulse = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(icon, "scaleX", 1f, PULSE_SCALE, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(icon, "scaleY", 1f, PULSE_SCALE, 1f);
        pulse.playTogether(scaleX, scaleY);
        pulse.setDuration(PULSE_DURATION);
        pulse.start();
    }
}
