// Stand-in for the StartApp SDK's interstitial (the SDK is not served here): there is no ad
// network, so showAd shows nothing and logs one line.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    public static void showAd(Context context) {
        Log.i("StartAppAd", "showAd: no ad network here, nothing shown");
    }
}
