/*
 * Text view that always draws centered white text on the discount background. Every constructor
 * calls init(), so a label made in code looks the same as one made from XML, and bind() only sets
 * the text.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.application.xeropan.R;

/**
 * A small label showing a discount, for example "-40%".
 */
public class DiscountLabel extends AppCompatTextView {

    public DiscountLabel(Context context) {
        super(context);
        init();
    }

    public DiscountLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiscountLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // init() runs after the superclass constructor has applied the XML attributes, so these
        // values replace any gravity, background or text colour set in XML.
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.discount_label_bg);
        setTextColor(getResources().getColor(R.color.white));
    }

    public void bind(String text) {
        setText(text);
    }
}
