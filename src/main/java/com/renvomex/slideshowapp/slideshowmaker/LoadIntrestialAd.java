package com.renvomex.slideshowapp.slideshowmaker;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Subclass this to be told when the caller may continue: onAdClose runs after a shown ad closes,
 * or straight away when no ad is ready.
 */
public abstract class LoadIntrestialAd {

    private static Builder builder;
    private static InterstitialAd interstitialAd;
    private static int ad_id;

    public abstract void onAdClose();

    public static class Builder {
        /*This is Default Constructor which we use for
         * Load First Ad*/
        private Builder(Context context) {

            // One InterstitialAd is shared by the process, so it holds the application context
            // rather than the first caller's; its ad unit id is set only when it is first created.
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(context.getApplicationContext());
                interstitialAd.setAdUnitId(context.getResources().getString(ad_id));
            }
            loadAds();
        }

        /*  This is Gettting Instance For Customization
         *  LoadIntrestialAd.Builder.build()
         * */
        public static Builder build(int ad_unit_id, Context context) {
            // Stored before construction because the constructor reads ad_id.
            ad_id = ad_unit_id;
            if (builder == null)
                builder = new Builder(context);
            return builder;

        }

        /*  This is Load Ads After Showing Previous Ad
         * On add close Event
         * */
        private void loadAds() {

            // Skips the request while an ad is loaded or still loading, so repeated calls don't
            // stack requests.
            if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

        }

        /*
         * This is method which is use to show ads in Everywhere
         * LoadIntrestialAd.Builder.build(AD_ID,Context)
         * .showAds(LoadIntrestialAd)
         * */
        public void showAds(final LoadIntrestialAd loadIntrestialAdActionListener) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // The caller's callback runs first and is then let go, then the next ad
                        // is preloaded.
                        if (loadIntrestialAdActionListener != null)
                            loadIntrestialAdActionListener.onAdClose();
                        interstitialAd.setAdListener(null);
                        loadAds();
                    }

                });
            } else {
                // With no ad ready, a load starts for next time and the caller is not held up.
                loadAds();
                if (loadIntrestialAdActionListener != null)
                    loadIntrestialAdActionListener.onAdClose();
            }
        }
    }
}
