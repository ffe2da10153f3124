package com.valvolor.chat.demo.chat.fragment.view;

import android.view.View;

/**
 * Shows and hides the chat page's loading view.
 */
public class LoadingController {

    private final View loadingView;

    public LoadingController(View loadingView) {
        this.loadingView = loadingView;
    }

    public void setVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isVisible() {
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }
}
