/*
 * Forwards a jdeferred promise's resolved value, cast to Boolean, to
 * AdvertisementActivity.onNativeAdLoadFinished; a non-Boolean value makes the cast throw
 * ClassCastException.
 */
package com.application.xeropan;

public final class AdvertisementNativeAdLoadCallback implements org.jdeferred.DoneCallback<Object> {
    private final AdvertisementActivity activity;

    public AdvertisementNativeAdLoadCallback(AdvertisementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDone(Object obj) {
        this.activity.onNativeAdLoadFinished((Boolean) obj);
    }
}
