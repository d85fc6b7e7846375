/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (no ad service here).
 * A plain value: the builder takes test device ids and builds an empty request.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
