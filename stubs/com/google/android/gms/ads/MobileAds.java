/*
 * Stand-in for the ads SDK: no ad service can be reached here. Initialising keeps nothing but the
 * call itself.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
