/*
 * Clears a sharp-cornered hole in the mask, sized by TutorialShape as the target's bounds grown by
 * padding.
 */
package com.application.xeropan.utils.tutorial;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A rectangular hole in the tutorial mask.
 */
public class Rectangle extends TutorialShape {

    public Rectangle(ViewTarget target, int padding) {
        super(target, padding);
    }

    @Override
    public void draw(Canvas canvas, View mask, Paint paint) {
        // Bounds are recomputed on each draw, so the hole follows the target.
        canvas.drawRect(getBounds(mask), paint);
    }
}
