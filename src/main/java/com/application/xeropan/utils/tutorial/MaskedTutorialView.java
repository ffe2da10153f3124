package com.application.xeropan.utils.tutorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A dark mask over a container with holes cut around the views the user should look at. It takes
 * every touch; a tap inside the target view calls the target click listener. Build it with
 * Builder and show(); dismiss() removes it.
 */
@SuppressLint("ViewConstructor")
public class MaskedTutorialView extends View {

    public interface TargetClickListener {
        void onTargetAreaClicked();
    }

    private final ViewGroup container;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maskColor = Color.argb(180, 0, 0, 0);
    private TutorialShape targetShape;
    private final List<TutorialShape> extraShapes = new ArrayList<>();
    private ViewTarget targetView;
    private TargetClickListener targetClickListener;

    MaskedTutorialView(Context context, ViewGroup container) {
        super(context);
        this.container = container;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The holes are cleared in an offscreen layer, so they show what lies below the mask.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(maskColor);
        if (targetShape != null) {
            targetShape.draw(canvas, this, clearPaint);
        }
        for (TutorialShape shape : extraShapes) {
            shape.draw(canvas, this, clearPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && targetView != null && targetClickListener != null) {
            Rect bounds = targetView.getBoundsIn(this);
            if (bounds.contains((int) event.getX(), (int) event.getY())) {
                targetClickListener.onTargetAreaClicked();
            }
        }
        return true;
    }

    public void dismiss() {
        container.removeView(this);
    }

    public static class Builder {

        private final MaskedTutorialView view;

        public Builder(Context context, ViewGroup container) {
            view = new MaskedTutorialView(context, container);
        }

        public Builder setMaskColor(int color) {
            view.maskColor = color;
            return this;
        }

        public Builder setExtraShapesToClear(List<? extends TutorialShape> shapes) {
            view.extraShapes.clear();
            view.extraShapes.addAll(shapes);
            return this;
        }

        public Builder setTargetShape(TutorialShape shape) {
            view.targetShape = shape;
            return this;
        }

        /**
         * The view whose area counts as a tap on the target.
         */
        public Builder setTargetView(ViewTarget target) {
            view.targetView = target;
            return this;
        }

        public Builder setTargetClickListener(TargetClickListener listener) {
            view.targetClickListener = listener;
            return this;
        }

        /**
         * Adds the mask over the whole container.
         */
        public MaskedTutorialView show() {
            view.container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
    }
}
