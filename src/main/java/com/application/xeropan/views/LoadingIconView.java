package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The spinner shown while a page loads; stopAnimation hides it for good.
 */
public class LoadingIconView extends ProgressBar {

    public LoadingIconView(Context context) {
        this(context, null);
    }

    public LoadingIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void stopAnimation() {
        setVisibility(View.GONE);
    }
}
