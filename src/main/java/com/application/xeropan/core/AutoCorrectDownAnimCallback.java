package com.application.xeropan.core;

import com.application.xeropan.views.Checker;

/**
 * After a help closes on an unanswered exercise that checks itself, the checker stays down (the
 * answer itself is the check) and the exercise's description comes back.
 */
public class AutoCorrectDownAnimCallback implements Checker.DownAnimCallback {

    private final TestFragment fragment;

    public AutoCorrectDownAnimCallback(TestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownAnimEnd() {
        fragment.testDescriptionDown();
    }
}
