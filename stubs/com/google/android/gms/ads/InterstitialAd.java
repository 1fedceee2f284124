// Stand-in for the AdMob SDK's interstitial (the SDK is not served here). There is no ad network,
// so an interstitial never loads and there is nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing here; AdMob's show displays a loaded interstitial full screen.
     */
    public void show() {
    }
}
