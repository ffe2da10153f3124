package com.application.xeropan.tests.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * The help that replaces an exercise or a theory page while it is open: the grammar helper, the
 * lesson's content or the methodic hint, one HTML block per string, under a title naming the kind
 * of help. A motivation view may be put here instead (removeAllViews + addView).
 */
public class TestHelpContainerView extends LinearLayout {

    public enum TestHelpContainerType {
        GRAMMAR,
        LESSON_CONTENT,
        METHODIC
    }

    private TestHelpContainerType type;

    public TestHelpContainerView(Context context) {
        this(context, null);
    }

    public TestHelpContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.test_help_padding);
        setPadding(padding, padding, padding, padding);
    }

    public void bind(TestHelpContainerType type, java.util.List<String> texts) {
        this.type = type;
        removeAllViews();
        TextView title = new TextView(getContext());
        title.setId(R.id.testHelpTitle);
        title.setText(getTitleRes(type));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.test_help_title_size));
        addView(title);
        if (texts != null) {
            for (String text : texts) {
                TextView block = new TextView(getContext());
                block.setText(text != null ? Html.fromHtml(text) : "");
                block.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.test_help_text_size));
                addView(block);
            }
        }
    }

    /**
     * The help takes at least the height of the lesson's pager, so it covers the exercise.
     */
    public void setViewPagerHeight(int viewPagerHeight) {
        setMinimumHeight(viewPagerHeight);
    }

    public TestHelpContainerType getType() {
        return type;
    }

    private static int getTitleRes(TestHelpContainerType type) {
        switch (type) {
            case GRAMMAR:
                return R.string.test_help_title_grammar;
            case LESSON_CONTENT:
                return R.string.test_help_title_lesson_content;
            default:
                return R.string.test_help_title_methodic;
        }
    }
}
