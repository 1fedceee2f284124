// Stand-in for the AdMob SDK's banner size (the SDK is not served here): the width in dp that the
// app asks for.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /**
     * Only the width is kept in this stub; AdMob's size also gets a height for the device.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }

    public int getWidth() {
        return width;
    }
}
