/*
 * Reports a failed product load to StartFragment.onProductLoadError by casting the jdeferred
 * rejection value to String. A value of any other type throws ClassCastException.
 */
package com.application.xeropan.fragments;

public final class StartFragmentLoadFailCallback implements org.jdeferred.FailCallback {

    private final StartFragment startFragment;

    public StartFragmentLoadFailCallback(StartFragment startFragment) {
        this.startFragment = startFragment;
    }

    @Override
    public void onFail(Object obj) {
        this.startFragment.onProductLoadError((String) obj);
    }
}
