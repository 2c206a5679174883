/*
 * Stand-in for the ads SDK: an ad request. No ad service is here, so the test devices named on it
 * change nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
