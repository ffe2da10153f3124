package com.application.xeropan.utils.tutorial;

import android.graphics.Rect;
import android.view.View;

/**
 * A view the tutorial mask points at.
 */
public class ViewTarget {

    private final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    /**
     * The view's bounds in the coordinates of other (both must be laid out on the same screen).
     */
    public Rect getBoundsIn(View other) {
        int[] viewLocation = new int[2];
        int[] otherLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        other.getLocationOnScreen(otherLocation);
        int left = viewLocation[0] - otherLocation[0];
        int top = viewLocation[1] - otherLocation[1];
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
