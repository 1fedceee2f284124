/*
 * Simulates an incoming voice call: a looping ringtone plays until the user accepts or rejects.
 * Accepting swaps the ringing layouts for the in-call layouts, switches to the conversation sound
 * and starts a 43-second countdown in a text view. Ending the call shows the end-of-call layouts,
 * from which the user can open a fresh copy of this screen or leave. Alongside, it loads an AdMob
 * adaptive banner, with a StartApp banner as fallback if loading fails, and an AdMob interstitial
 * that the first reject button shows when it is ready.
 */
package com.miririo.chatvideocall;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.StartAppAd;

public class voicecallActivity extends AppCompatActivity {
    TextView countdown ;
    MediaPlayer ringtone ;
    MediaPlayer conversationSound ;
    boolean soundon = true ;
    /**
     * onCreate overwrites this field right after showInter() fills it, so the instance with the
     * reload listener is the one the reject button later checks.
     */
    private InterstitialAd mInterstitialAd;

    private FrameLayout adContainerView;
    private AdView adView;


    /**
     * Built with the activity but idle until the accept button calls start(), by which time
     * onCreate has already looked up countdown.
     */
    CountDownTimer  countDownTimer=new CountDownTimer(43000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the remaining milliseconds, so 4,500 ms left shows 4.
            countdown.setText("Call Remaining: "+millisUntilFinished/1000);

        }

        @Override
        public void onFinish() {
            countdown.setText("Call Ended!");
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voicecall);

countdown = findViewById(R.id.countdown);

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(Settings.ADMOB_BANNER);
        adContainerView.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The banner size follows the current screen width from getAdSize and is set before
        // loadAd, since AdMob needs a size before loading.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
        // When the AdMob banner fails, a StartApp banner is added centred at the bottom of
        // mainLayout; the empty AdMob view stays in its container.
        adView.setAdListener(new AdListener() { @Override public void onAdLoaded() {} @Override public void onAdFailedToLoad(int code) {

            {           RelativeLayout parentLayout = findViewById(R.id.mainLayout);
                Banner startAppBanner = new Banner(voicecallActivity.this);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                parentLayout.addView(startAppBanner, params);



            }} @Override public void onAdOpened() {} @Override public void onAdClicked() {} @Override public void onAdLeftApplication() {} @Override public void onAdClosed() {} });



        showInter();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Settings.ADMOB_INTER);


        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest2);

        // Each dismissal starts a new request, so a later isLoaded() check can find an ad ready.
        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build();
                mInterstitialAd.loadAd(adRequest);
            }
        });



        Button  back ,call_again ,accept_call ,reject_call_again ,reject_call_first ;


        back = findViewById(R.id.back_menu);
        call_again = findViewById(R.id.call_again);
        accept_call = findViewById(R.id.accept_button);
        reject_call_again = findViewById(R.id.reject_call_2);
        reject_call_first = findViewById(R.id.reject_call);


        LinearLayout calling_bare_1 = findViewById(R.id.calling_bare_1);
        RelativeLayout call_bare_1 = findViewById(R.id.call_bare_1);
        RelativeLayout end_call = findViewById(R.id.end_call);
        LinearLayout call_going = findViewById(R.id.call_going);
        LinearLayout callings_end = findViewById(R.id.callings_end);
        LinearLayout callings = findViewById(R.id.callings);
        // Both players are created up front and released in onDestroy; the ringtone starts looping
        // at once, so the screen opens ringing.
        ringtone=MediaPlayer.create(this,R.raw.call_messenger);
        conversationSound=MediaPlayer.create(this,R.raw.conversion);
        ringtone.start();
        ringtone.setLooping(true);
        reject_call_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conversationSound.pause();

                call_going.setVisibility(View.GONE);


                finish();
            };
        });

        // Accepting pauses the ringtone rather than releasing it, and swaps the ringing bars for
        // the in-call bars as the countdown starts.
        accept_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ringtone.pause();
                conversationSound.start();
                calling_bare_1.setVisibility(View.GONE);
                call_bare_1.setVisibility(View.VISIBLE);
                countDownTimer.start();
                callings.setVisibility(View.GONE);
                call_going.setVisibility(View.VISIBLE);




            };
        });

        // Prefers the AdMob interstitial once it has finished loading and falls back to a StartApp
        // ad otherwise; the activity then finishes behind the ad.
        reject_call_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    StartAppAd.showAd(voicecallActivity.this);
                }
                ringtone.pause();


                finish();
            };
        });


        // Ends the call in place: conversation audio stops and the end-of-call layouts appear,
        // while the countdown keeps running until it shows Call Ended or the screen is destroyed.
        reject_call_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conversationSound.pause();
                call_going.setVisibility(View.GONE);
                callings_end.setVisibility(View.VISIBLE);
                end_call.setVisibility(View.VISIBLE);
                call_bare_1.setVisibility(View.GONE);





            };
        });


        // Starts a new instance of this screen without finishing this one, so the old screen stays
        // beneath it.
        call_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent screen2 = new Intent(getBaseContext(), voicecallActivity.class);
                startActivity(screen2);

            };
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });



    }

    /**
     * Builds an interstitial and starts loading it into mInterstitialAd, with no listener
     * attached.
     */
    public void showInter() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Settings.ADMOB_INTER);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest1);
    }

    /**
     * Pauses both players whenever the screen leaves the foreground; soundon starts true.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (soundon) {
            ringtone.pause();
            conversationSound.pause();


        }
    }

    /**
     * Repeats the pause from onPause; pausing a player that is already paused has no further
     * effect.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (soundon) {
            conversationSound.pause();
            ringtone.pause();
        }
    } private AdSize getAdSize() {
        // Adaptive banners take a width in density-independent pixels, e.g. 1080 px at density
        // 2.625 gives 411.4, truncated to 411 by the int cast.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        final float widthPixels = outMetrics.widthPixels;
        final float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // The countdown would outlive the screen, and each screen holds two players of its own.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        ringtone.release();
        conversationSound.release();
    }

    /**
     * Back closes the screen directly, as the back_menu button does.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
