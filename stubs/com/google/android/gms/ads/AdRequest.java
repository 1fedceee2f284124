// Stand-in for the AdMob SDK's ad request (the SDK is not served here).
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        /**
         * The id is ignored here; AdMob's builder records it so that device gets test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
