package com.application.xeropan.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * The header of an exercise: its title and the instruction. upAnim slides it out of sight (help
 * or a motivation is shown), downAnim brings it back.
 */
public class TestDescription extends LinearLayout {

    static final int ANIM_TIME = 200;

    private TextView title;

    public TestDescription(Context context) {
        this(context, null);
    }

    public TestDescription(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_test_description, this);
        title = findViewById(R.id.testDescriptionTitle);
    }

    public void bind(String text) {
        title.setText(text != null ? Html.fromHtml(text) : "");
    }

    public void upAnim() {
        animate().translationY(-getHeight()).alpha(0f).setDuration(ANIM_TIME).start();
    }

    public void downAnim() {
        animate().translationY(0f).alpha(1f).setDuration(ANIM_TIME).start();
    }
}
