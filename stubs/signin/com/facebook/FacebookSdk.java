/*
 * Stand-in for the Facebook SDK's entry point (com.facebook.FacebookSdk), which no package
 * registry reachable here serves. Only the request-code check the app calls is kept, with the
 * SDK's default range (the 100 codes from 0xface on).
 */
package com.facebook;

public final class FacebookSdk {

    private static final int DEFAULT_CALLBACK_REQUEST_CODE_OFFSET = 0xface;
    private static final int MAX_REQUEST_CODE_RANGE = 100;

    private FacebookSdk() {
    }

    public static int getCallbackRequestCodeOffset() {
        return DEFAULT_CALLBACK_REQUEST_CODE_OFFSET;
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= DEFAULT_CALLBACK_REQUEST_CODE_OFFSET
                && requestCode < DEFAULT_CALLBACK_REQUEST_CODE_OFFSET + MAX_REQUEST_CODE_RANGE;
    }
}
