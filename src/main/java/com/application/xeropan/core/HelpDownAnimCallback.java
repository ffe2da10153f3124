package com.application.xeropan.core;

import com.application.xeropan.views.Checker;

/**
 * After a help closes on an unanswered exercise, the checker comes back up as the check button.
 */
public class HelpDownAnimCallback implements Checker.DownAnimCallback {

    private final TestFragment fragment;

    public HelpDownAnimCallback(TestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownAnimEnd() {
        fragment.showCheckButton();
        fragment.testDescriptionDown();
    }
}
