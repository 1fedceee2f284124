/*
 * Two ad unit ids as compile-time String constants, so classes that read them get the values
 * inlined.
 */
package com.miririo.chatvideocall;

/**
 * Ad unit ids (AdMob's published test units; replace them with the app's own before release).
 */
public class Settings {
    public static final String ADMOB_BANNER = "ca-app-pub-3940256099942544/6300978111";
    public static final String ADMOB_INTER = "ca-app-pub-3940256099942544/1033173712";
}
