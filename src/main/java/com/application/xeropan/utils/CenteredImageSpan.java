/*
 * Sizes a drawable resource to a size-by-size square and draws it inside text. getSize stretches
 * the line's font metrics to fit the taller of the text and the icon, plus extraLineSpace, around
 * the text's middle. draw moves the icon so its middle meets the text's middle, raised by
 * bottomPadding.
 */
package com.application.xeropan.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

/**
 * An icon inside a line of text (e.g. in a dialog message), drawn at the given size and centred
 * on the text. Extra line space makes the line taller; bottom padding lifts the icon.
 */
public class CenteredImageSpan extends ImageSpan {

    private int extraLineSpace;
    private int bottomPadding;

    public CenteredImageSpan(Context context, int drawableRes, int size) {
        super(sized(context, drawableRes, size));
    }

    private static Drawable sized(Context context, int drawableRes, int size) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // Bounds start at 0,0, so bounds.right and bounds.bottom below are the icon's width and
        // height.
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    public void setExtraLineSpace(int extraLineSpace) {
        this.extraLineSpace = extraLineSpace;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        int width = getDrawable().getBounds().right;
        if (fm != null) {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            int textHeight = metrics.descent - metrics.ascent;
            int height = Math.max(textHeight, getDrawable().getBounds().bottom) + extraLineSpace;
            // Example: ascent -40 and descent 10 give a textHeight of 50 and a centre of -15. With
            // a 60 px icon and extraLineSpace 10, height is 70, so ascent becomes -50 and descent
            // becomes 20.
            int centre = metrics.ascent + textHeight / 2;
            fm.ascent = centre - height / 2;
            fm.descent = centre + height / 2;
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // The text's middle lies at y + (descent + ascent) / 2, and subtracting half the icon
        // height gives the icon's top.
        int transY = y + (metrics.descent + metrics.ascent) / 2 - drawable.getBounds().bottom / 2 - bottomPadding;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
