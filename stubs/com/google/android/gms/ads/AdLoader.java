/*
 * Stand-in for the ads SDK: no ad service is here, so loading serves a test ad of its own. One
 * NativeAppInstallAd, whose headline names the ad unit and whose other assets are absent, is handed
 * to the app-install listener on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

public class AdLoader {

    private final String adUnitId;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;

    private AdLoader(String adUnitId, NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener) {
        this.adUnitId = adUnitId;
        this.appInstallListener = appInstallListener;
    }

    public void loadAd(AdRequest request) {
        if (appInstallListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd("Test ad: " + adUnitId));
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, appInstallListener);
        }
    }
}
