/*
 * Stand-in for Google Play services tasks (com.google.android.gms.tasks.OnCompleteListener),
 * which no package registry reachable here puts on this build's class path.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
