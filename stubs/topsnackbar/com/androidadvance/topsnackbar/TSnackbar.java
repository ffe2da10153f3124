// Stand-in for com.androidadvance:topsnackbar (TSnackbar), which the registry does not serve.
// Only what the app calls: make(View, CharSequence, int), getView(), show(), the LENGTH_* constants.
// The bar is a TextView (id "snackbar_text" from the app's resources, when defined) in a strip added
// at the top of the nearest CoordinatorLayout/FrameLayout above the given view. A new bar replaces
// the one on screen; LENGTH_SHORT/LONG bars go away by themselves, LENGTH_INDEFINITE stays.
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class TSnackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static WeakReference<TSnackbar> current;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final int duration;
    private final Runnable dismissRunnable = this::dismiss;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        TextView textView = new TextView(context);
        int id = context.getResources().getIdentifier("snackbar_text", "id", context.getPackageName());
        if (id != 0) {
            textView.setId(id);
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        view.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(findSuitableParent(view), text, duration);
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        View candidate = view;
        while (candidate != null) {
            if (candidate.getClass().getName().equals("androidx.coordinatorlayout.widget.CoordinatorLayout")) {
                return (ViewGroup) candidate;
            }
            if (candidate instanceof FrameLayout) {
                if (candidate.getId() == android.R.id.content) {
                    return (ViewGroup) candidate;
                }
                fallback = (ViewGroup) candidate;
            }
            candidate = candidate.getParent() instanceof View ? (View) candidate.getParent() : null;
        }
        return fallback;
    }

    /**
     * The bar is a bare horizontal LinearLayout holding one TextView, with no action button and no
     * background of its own, unlike the library's bar, whose layout also holds an action button.
     */
    public View getView() {
        return view;
    }

    public void show() {
        TSnackbar previous = current != null ? current.get() : null;
        if (previous != null && previous != this) {
            previous.dismiss();
        }
        current = new WeakReference<>(this);
        if (parent == null) {
            return;
        }
        if (view.getParent() == null) {
            ViewGroup.LayoutParams params;
            if (parent instanceof FrameLayout) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            } else {
                params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The bar appears and, in dismiss, disappears at once, with no slide animation; the
            // library animates it in from the top and back out.
            parent.addView(view, params);
        }
        if (duration != LENGTH_INDEFINITE) {
            HANDLER.postDelayed(dismissRunnable, duration == LENGTH_SHORT ? 1500 : 2750);
        }
    }

    public void dismiss() {
        HANDLER.removeCallbacks(dismissRunnable);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (current != null && current.get() == this) {
            current = null;
        }
    }
}
