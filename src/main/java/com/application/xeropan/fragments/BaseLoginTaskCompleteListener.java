/*
 * Routes completion of a Google Play services Task to onTaskComplete on the captured
 * BaseLoginFragment. It fires whether the task succeeded or failed, and the Task is passed on
 * unchanged.
 */
package com.application.xeropan.fragments;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class BaseLoginTaskCompleteListener implements OnCompleteListener {

    private final BaseLoginFragment baseLoginFragment;

    public BaseLoginTaskCompleteListener(BaseLoginFragment baseLoginFragment) {
        this.baseLoginFragment = baseLoginFragment;
    }

    @Override
    public void onComplete(Task task) {
        this.baseLoginFragment.onTaskComplete(task);
    }
}
