/*
 * Static helper that asks the input method service to hide the soft keyboard for an activity's
 * window. A null activity does nothing.
 */
package com.application.xeropan.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public final class KeyboardManager {

    private KeyboardManager() {
    }

    /**
     * Hides the soft keyboard of the activity's focused view (or its window).
     */
    public static void hideKeyboardFromActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies the window token that
        // hideSoftInputFromWindow needs.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
