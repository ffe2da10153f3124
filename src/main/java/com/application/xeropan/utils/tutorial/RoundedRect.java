/*
 * Clears a hole with rounded corners around the padded target bounds; the radius is in canvas
 * pixels.
 */
package com.application.xeropan.utils.tutorial;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A hole with rounded corners in the tutorial mask.
 */
public class RoundedRect extends TutorialShape {

    /**
     * Used for both the x and y radius, so each corner is a circular arc.
     */
    private final int cornerRadius;

    public RoundedRect(ViewTarget target, int padding, int cornerRadius) {
        super(target, padding);
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void draw(Canvas canvas, View mask, Paint paint) {
        // The integer Rect from getBounds converts exactly to the float RectF that drawRoundRect
        // needs.
        canvas.drawRoundRect(new RectF(getBounds(mask)), cornerRadius, cornerRadius, paint);
    }
}
