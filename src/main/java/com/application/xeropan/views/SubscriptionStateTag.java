package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.application.xeropan.R;

/**
 * A small "PRO" label that marks content that needs a subscription.
 */
public class SubscriptionStateTag extends AppCompatTextView {

    public SubscriptionStateTag(Context context) {
        this(context, null);
    }

    public SubscriptionStateTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.subscription_tag_pro);
        setBackgroundResource(R.drawable.subscription_tag_bg);
        setTextColor(ContextCompat.getColor(context, R.color.white));
    }

    /**
     * The expression learner's look: the label says the practice needs PRO.
     */
    public void setStyleForExpressionLearner() {
        setText(R.string.subscription_tag_expression_learner);
        setBackgroundResource(R.drawable.subscription_tag_expression_learner_bg);
    }
}
