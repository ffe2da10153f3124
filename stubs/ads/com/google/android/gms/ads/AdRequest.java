// Stand-in for the Google Mobile Ads SDK (the ad service): a plain ad request. Nothing is sent anywhere.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
