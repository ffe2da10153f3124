/*
 * Builds its content from a layout inflated into itself and keeps the text view, so that callers
 * can read the text's vertical screen position and set equal left and right margins on it.
 */
package com.application.xeropan.tests.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * The notifications page when there are none: an icon and a text, centred.
 */
public class NotificationEmptyView extends LinearLayout {

    private TextView text;

    public NotificationEmptyView(Context context) {
        this(context, null);
    }

    public NotificationEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Adds the layout's views as children of this view, which the text lookup below depends
        // on.
        inflate(context, R.layout.view_notification_empty, this);
        text = findViewById(R.id.notificationEmptyText);
    }

    /**
     * The text's top on the screen, in pixels.
     */
    public int getTextLocationOnScreen() {
        int[] location = new int[2];
        text.getLocationOnScreen(location);
        // Index 1 is the y coordinate; it is only meaningful once the view has been laid out.
        return location[1];
    }

    public void setSideMargin(int margin) {
        // The cast assumes the text's parent is a LinearLayout; margins are in pixels.
        LayoutParams params = (LayoutParams) text.getLayoutParams();
        params.leftMargin = margin;
        params.rightMargin = margin;
        text.setLayoutParams(params);
    }
}
