package com.application.xeropan.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that picks the largest text size, between a minimum and a maximum (both in pixels),
 * at which its text fits its width and height.
 */
public class AutoResizeTextView extends AppCompatTextView {

    /**
     * Sizes are tried from the maximum down in steps of this many pixels.
     */
    private static final float STEP = 1f;

    private float minTextSize;
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        minTextSize = getTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    /**
     * Before the first layout the size is chosen once the view has been measured.
     */
    public void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (getWidth() > 0 && getHeight() > 0) {
                        resizeText();
                    }
                }
            });
            return;
        }
        CharSequence text = getText();
        float size = maxTextSize;
        if (text != null && text.length() > 0) {
            TextPaint paint = new TextPaint(getPaint());
            while (size > minTextSize && textHeight(text, paint, width, size) > height) {
                size = Math.max(minTextSize, size - STEP);
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private int textHeight(CharSequence text, TextPaint paint, int width, float textSize) {
        paint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight();
    }
}
