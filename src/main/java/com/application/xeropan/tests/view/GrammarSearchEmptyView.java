package com.application.xeropan.tests.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * Shown in place of a search result list when the search found nothing.
 */
public class GrammarSearchEmptyView extends TextView {

    public GrammarSearchEmptyView(Context context) {
        this(context, null);
    }

    public GrammarSearchEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.grammar_search_empty);
    }
}
