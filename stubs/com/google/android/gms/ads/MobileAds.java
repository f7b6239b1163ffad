/*
 * Stand-in for the Google Mobile Ads service (an ad service, not rebuilt here): initialising does
 * nothing, as no ads are fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
