/*
 * Stand-in for the ads SDK: a native app-install ad carrying only a headline; its icon, body,
 * call to action, price, store and star rating are absent.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class NativeAppInstallAd {

    private final CharSequence headline;

    public NativeAppInstallAd(CharSequence headline) {
        this.headline = headline;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public Image getIcon() {
        return null;
    }

    public CharSequence getBody() {
        return null;
    }

    public CharSequence getCallToAction() {
        return null;
    }

    public CharSequence getPrice() {
        return null;
    }

    public CharSequence getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }
}
