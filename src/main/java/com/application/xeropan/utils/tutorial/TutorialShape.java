package com.application.xeropan.utils.tutorial;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * A hole in the tutorial mask around a target view, grown by padding on every side.
 */
public abstract class TutorialShape {

    private final ViewTarget target;
    private final int padding;

    protected TutorialShape(ViewTarget target, int padding) {
        this.target = target;
        this.padding = padding;
    }

    /**
     * The hole's bounds in the mask's coordinates.
     */
    protected Rect getBounds(View mask) {
        Rect bounds = target.getBoundsIn(mask);
        bounds.inset(-padding, -padding);
        return bounds;
    }

    /**
     * Draws the hole with paint (a clearing paint) on the mask's canvas.
     */
    public abstract void draw(Canvas canvas, View mask, Paint paint);
}
