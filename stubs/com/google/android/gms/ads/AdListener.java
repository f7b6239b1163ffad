/*
 * Stand-in for the Google Mobile Ads service's ad listener (an ad service, not rebuilt here).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
