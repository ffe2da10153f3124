/*
 * Stand-in for Facebook Login (com.facebook.FacebookCallback of the Facebook SDK), which no
 * package registry reachable here serves.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
