// Stand-in for the Google Mobile Ads SDK (the ad service): the ad loading listener.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
