/*
 * Runs a scripted chat screen in which the user works through a conversation by tapping twelve
 * reply buttons. On each tap, the tapped button is hidden, its sent bubble is shown, and after
 * DURATION_WAITING (800 ms) a paired reply bubble slides in and a receive sound plays. The reply
 * bubbles share a single MediaPlayer field that the lifecycle methods pause, resume and release.
 * Every bubble is hidden in onCreate before the listeners are wired. Other buttons open the voice
 * call, video call and main screens, or restart the chat. Some taps also ask the StartAppAd SDK to
 * show an ad.
 */
package com.miririo.chatvideocall;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.startapp.sdk.adsbase.StartAppAd;

/**
 * Runs the conversation from the view visibility set in the layout and in onCreate. No bubble text
 * or order is built in code: each step reveals views that already exist, so changing the script
 * means editing the layout and the index pairs used below.
 */
public class ChattingActivity extends AppCompatActivity {
    /**
     * Holds the activity itself, for the Intents, animations and MediaPlayer.create calls made
     * inside anonymous listeners, where a bare this would mean the listener.
     */
    Context ctx;
    ScrollView scrollView;
    /**
     * Holds the 26 bubble view ids in conversation order. Button i reveals list[2 * i] at once as
     * the user's message and list[2 * i + 1] after the delay as the reply, so each even/odd pair
     * must stay adjacent.
     */
    int[] list = {R.id.chat1, R.id.chat2, R.id.chat3, R.id.chat4, R.id.chat5, R.id.chat6, R.id.chat7, R.id.chat8, R.id.chat9, R.id.chat10, R.id.chat11, R.id.chat12, R.id.chat13, R.id.chat14, R.id.chat15, R.id.chat16, R.id.chat17, R.id.chat18,
            R.id.chat19, R.id.chat20, R.id.chat21, R.id.chat22, R.id.chat23, R.id.chat24, R.id.chat25, R.id.chat26};
    /**
     * Holds the twelve choice button ids; the position of a button here decides which bubble pair
     * it reveals, as described for list.
     */
    private final int[] listButtons = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_10, R.id.btn_11};
    /**
     * Sets the pause in milliseconds between a user's bubble appearing and its reply appearing;
     * every reply timer below uses it as its total length.
     */
    public static final int DURATION_WAITING = 800;
    int messageIndex;
    /**
     * Holds the player for the most recent reply sound, or null before the first reply has played.
     */
    private MediaPlayer play;
    // Set in onPause when it pauses a reply sound that is still playing, so onResume goes on with
    // it; a sound that has finished does not replay.
    private boolean resumePlay;

    /**
     * Sets the delay in milliseconds for the second, posted scroll that every handler queues after
     * changing visibility.
     */
    int SCROLL_DELAY = 10;


    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or those lookups would find
        // no views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        ctx = this;
        scrollView=findViewById(R.id.scroll);

        // Hides every bubble before any listener can run, so the screen opens with only the
        // buttons from the layout visible.
        invisibleMessage();
        messageIndex = 0;
        messageClicked();

    }

    /**
     * Attaches a click listener to every button on the screen. The four navigation buttons start
     * other activities. Each of the twelve choice buttons runs the same sequence, differing only
     * in its indexes and whether it shows an ad. Listeners are attached once, from onCreate.
     */
    private void messageClicked() {
        // Opens the voice call screen on top of this one without finishing it, so returning comes
        // back to the chat as it was left, unless the activity has been recreated and onCreate hid
        // the bubbles again.
        findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChattingActivity.this, voicecallActivity.class);
                startActivity(intent);
            }
        });

        // Opens the video call screen the same way, keeping this activity in the back stack.
        findViewById(R.id.btn_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChattingActivity.this, videocall_Activity.class);
                startActivity(intent);
            }
        });

        // Starts a new MainActivity on top rather than finishing this screen, so this chat remains
        // below it in the task.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, MainActivity.class));
            }
        });

        // Starts a fresh ChattingActivity whose onCreate hides every bubble, so the conversation
        // starts over from the layout's initial button state. The current instance is not finished
        // and stays beneath it.
        findViewById(R.id.btn_restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ctx, ChattingActivity.class));
      // Requests the ad after the restart Intent has been sent, so the ad shows over whichever
      // screen is in front at that moment.
      StartAppAd.showAd(ChattingActivity.this);
            }
        });

        // First step: button 0 reveals list[0] at once and list[1] as its reply. Unlike buttons 1,
        // 3, 5, 7 and 9, it does not request an ad.
        findViewById(listButtons[0]).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the tapped button with GONE means it cannot be tapped again, so each step
                // starts only one reply timer.
                findViewById(listButtons[0]).setVisibility(View.GONE);
                findViewById(list[0]).setVisibility(View.VISIBLE);
                // Scrolls right away so the new bubble comes into view when the layout is already
                // settled.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                // Scrolling right after setVisibility can run before the new bubble has been laid
                // out, leaving it below the fold. Posting a second scroll SCROLL_DELAY (10 ms)
                // later scrolls again once the layout has caught up.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, SCROLL_DELAY);
                // Counts down 800 ms in 100 ms ticks. The ticks are ignored, and only onFinish
                // matters. Created from the click listener on the main thread, it calls onFinish
                // on that thread, so the view and player calls inside need no extra hand-off. Tap
                // at t = 0: the bubble shows at 0, the reply at about 800 ms, the last scroll at
                // about 810 ms.
                new CountDownTimer(DURATION_WAITING, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // A reply that falls due after the screen was closed, for example by
                        // the back key, shows and plays nothing.
                        if (isFinishing())
                            return;
                        // The reply bubble is made visible before its animation starts, because an
                        // animation on a GONE view would not be seen.
                        findViewById(list[1]).setVisibility(View.VISIBLE);
                        // Slides the reply in from the left using the platform's built-in
                        // animation, loaded fresh for each reply.
                        findViewById(list[1]).startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                        // Builds an android.resource URI from the package name and the raw
                        // resource id, which MediaPlayer.create accepts in place of a file path.
                        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.receive_message);
                        // Each reply releases the previous MediaPlayer and keeps a new one in
                        // play, so the lifecycle methods act on the only one still held.
                        if (play != null)
                            play.release();
                        play = MediaPlayer.create(ctx, uri);
                        // Starts the sound at once. The player is not stopped or released here
                        // when it finishes, but by the next reply or by onDestroy.
                        play.start();

                        // This first reply jumps to an offset with scrollTo before scrolling fully
                        // down; the other replies rely only on fullScroll.
                        scrollView.scrollTo(0,scrollView.getMaxScrollAmount());
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, SCROLL_DELAY);
                        // Scrolls once more right away. Together with the posted scroll, this
                        // keeps the reply at the bottom whether its layout pass happens before or
                        // after this call.
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }.start();
            }
        });

        // Button 1 reveals list[2] at once and list[3] as its reply, then requests an ad.
        findViewById(listButtons[1]).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(listButtons[1]).setVisibility(View.GONE);
                findViewById(list[2]).setVisibility(View.VISIBLE);
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, SCROLL_DELAY);
                new CountDownTimer(DURATION_WAITING, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // isFinishing stays false while the screen is only paused. A reply that
                        // falls due while an ad or another app covers the screen still becomes
                        // visible and starts its sound.
                        if (isFinishing())
                            return;
                        findViewById(list[3]).setVisibility(View.VISIBLE);
                        findViewById(list[3]).startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.receive_message);
                        if (play != null)
                            play.release();
                        play = MediaPlayer.create(ctx, uri);
                        play.start();
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, SCROLL_DELAY);
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }.start();
              // The ad is requested after the timer has started, so the reply timer keeps running
              // while the ad is in front, and onPause does not cancel it.
              StartAppAd.showAd(ChattingActivity.this);
            }
        });

        // Button 2 reveals list[4] at once and list[5] as its reply, with no ad.
        findViewById(listButtons[2]).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(listButtons[2]).setVisibility(View.GONE);
                findViewById(list[4]).setVisibility(View.VISIBLE);
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, SCROLL_DELAY);
                new CountDownTimer(DURATION_WAITING, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (isFinishing())
                            return;
                        findViewById(list[5]).setVisibility(View.VISIBLE);
                        findViewById(list[5]).startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.receive_message);
                        if (play != null)
                            play.release();
                        play = MediaPlayer.create(ctx, uri);
                        play.start();
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, SCROLL_DELAY);
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }.start();

            }
        });

        // Button 3 reveals list[6] at once and list[7] as its reply, then requests an ad.
        findViewById(listButtons[3]).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(listButtons[3]).setVisibility(View.GONE);
                findViewById(list[6]).setVisibility(View.VISIBLE);
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, SCROLL_DELAY);
                new CountDownTimer(DURATION_WAITING, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (isFinishing())
                            return;
                        findViewById(list[7]).setVisibility(View.VISIBLE);
                        findViewById(list[7]).startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.receive_message);
                        if (play != null)
                            play.release();
                        play = MediaPlayer.create(ctx, uri);
                        play.start();
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, SCROLL_DELAY);
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }.start();
               StartAppAd.showAd(ChattingActivity.this);
            }
        });

        // Button 4 reveals list[8] at once and list[9] as its reply, with no ad.
        findViewById(listButtons[4]).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(listButtons[4]).setVisibility(View.GONE);
                findViewById(list[8]).setVisibility(View.VISIBLE);
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, SCROLL_DELAY);
                new CountDownTimer(DURATION_WAITING, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (isFinishing())
                            return;
                        findViewById(list[9]).setVisibility(View.VISIBLE);
                        findViewById(list[9]).startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.receive_message);
                        if (play != null)
                            play.release();
                        play = MediaPlayer.create(ctx, uri);
                        play.start();
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, SCROLL_DELAY);
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }.start();
            }
        });

        // Button 5 reveals list[10] at once and list[11] as its reply, then requests an ad.
        findViewById(listButtons[5]).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(listButtons[5]).setVisibility(View.GONE);
                findViewById(list[10]).setVisibility(View.VISIBLE);
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, SCROLL_DELAY);
                new CountDownTimer(DURATION_WAITING, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (isFinishing())
                            return;
                        findViewById(list[11]).setVisibility(View.VISIBLE);
                        findViewById(list[11]).startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.receive_message);
                        if (play != null)
                            play.release();
                        play = MediaPlayer.create(ctx, uri);
                        play.start();
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, SCROLL_DELAY);
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }.start();
                StartAppAd.showAd(ChattingActivity.this);
            }
        });

        // Button 6 reveals list[12] at once and list[13] as its reply, with no ad.
        findViewById(listButtons[6]).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(listButtons[6]).setVisibility(View.GONE);
                findViewById(list[12]).setVisibility(View.VISIBLE);
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, SCROLL_DELAY);
                new CountDownTimer(DURATION_WAITING, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (isFinishing())
                            return;
                        findViewById(list[13]).setVisibility(View.VISIBLE);
                        findViewById(list[13]).startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.receive_message);
                        if (play != null)
                            play.release();
                        play = MediaPlayer.create(ctx, uri);
                        play.start();
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, SCROLL_DELAY);
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }.start();
            }
        });

        // Button 7 reveals list[14] at once and list[15] as its reply, then requests an ad.
        findViewById(listButtons[7]).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(listButtons[7]).setVisibility(View.GONE);
                findViewById(list[14]).setVisibility(View.VISIBLE);
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, SCROLL_DELAY);
                new CountDownTimer(DURATION_WAITING, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (isFinishing())
                            return;
                        findViewById(list[15]).setVisibility(View.VISIBLE);
                        findViewById(list[15]).startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.receive_message);
                        if (play != null)
                            play.release();
                        play = MediaPlayer.create(ctx, uri);
                        play.start();
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, SCROLL_DELAY);
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }.start();
                StartAppAd.showAd(ChattingActivity.this);
            }
        });

        // Button 8 reveals list[16] at once and list[17] as its reply, with no ad.
        findViewById(listButtons[8]).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(listButtons[8]).setVisibility(View.GONE);
                findViewById(list[16]).setVisibility(View.VISIBLE);
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, SCROLL_DELAY);
                new CountDownTimer(DURATION_WAITING, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (isFinishing())
                            return;
                        findViewById(list[17]).setVisibility(View.VISIBLE);
                        findViewById(list[17]).startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.receive_message);
                        if (play != null)
                            play.release();
                        play = MediaPlayer.create(ctx, uri);
                        play.start();
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, SCROLL_DELAY);
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }.start();
            }
        });

        // Button 9 reveals list[18] at once and list[19] as its reply, then requests the last ad
        // among the choice buttons.
        findViewById(listButtons[9]).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(listButtons[9]).setVisibility(View.GONE);
                findViewById(list[18]).setVisibility(View.VISIBLE);
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, SCROLL_DELAY);
                new CountDownTimer(DURATION_WAITING, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (isFinishing())
                            return;
                        findViewById(list[19]).setVisibility(View.VISIBLE);
                        findViewById(list[19]).startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.receive_message);
                        if (play != null)
                            play.release();
                        play = MediaPlayer.create(ctx, uri);
                        play.start();
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, SCROLL_DELAY);
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }.start();
            StartAppAd.showAd(ChattingActivity.this);
            }
        });

        // Button 10 reveals list[20] at once and list[21] as its reply, with no ad.
        findViewById(listButtons[10]).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(listButtons[10]).setVisibility(View.GONE);
                findViewById(list[20]).setVisibility(View.VISIBLE);
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, SCROLL_DELAY);
                new CountDownTimer(DURATION_WAITING, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (isFinishing())
                            return;
                        findViewById(list[21]).setVisibility(View.VISIBLE);
                        findViewById(list[21]).startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.receive_message);
                        if (play != null)
                            play.release();
                        play = MediaPlayer.create(ctx, uri);
                        play.start();
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, SCROLL_DELAY);
                        // A second scroll is posted with the same 10 ms delay. Both run at about
                        // the same moment and each goes to the bottom, so the end position matches
                        // a single post.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, SCROLL_DELAY);
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }.start();
            }
        });

        // Button 11 is the last choice button. It reveals list[22] at once and list[23] as its
        // reply, with no ad.
        findViewById(listButtons[11]).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(listButtons[11]).setVisibility(View.GONE);
                findViewById(list[22]).setVisibility(View.VISIBLE);
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, SCROLL_DELAY);
                new CountDownTimer(DURATION_WAITING, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (isFinishing())
                            return;
                        findViewById(list[23]).setVisibility(View.VISIBLE);
                        findViewById(list[23]).startAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
                        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.receive_message);
                        if (play != null)
                            play.release();
                        play = MediaPlayer.create(ctx, uri);
                        play.start();
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }, SCROLL_DELAY);
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }.start();



            }
        });
    }

    /**
     * Sets every id in list to GONE, so hidden bubbles take no space and the scroll view's height
     * grows only as steps reveal them. Every id must exist in the layout, since findViewById would
     * otherwise return null here.
     */
    private void invisibleMessage() {
        for (int id : list) {
            findViewById(id).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause before any reply has played. isPlaying is false once a
        // sound has ended, so a finished sound is not flagged for replay.
        resumePlay = play != null && play.isPlaying();
        if (resumePlay)
            play.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the reply sound that onPause paused.
        if (resumePlay)
            play.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the latest player; each earlier one was released by the next reply.
        if (play != null) {
            // Stops playback before releasing it, so a sound still running when the screen closes
            // ends with it.
            play.stop();
            play.release();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
