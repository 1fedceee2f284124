/*
 * Robolectric tests of the voice call screen: ringing and the banner fallback, accepting with its
 * countdown, rejecting, ending, calling again and pausing. Each test gets a freshly set-up
 * activity from @Before and reads its ringtone and conversationSound players directly.
 */
package com.miririo.chatvideocall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.startapp.sdk.ads.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VoiceCallActivityTest {

    private ActivityController<voicecallActivity> controller;
    private voicecallActivity call;

    @Before
    public void startIncomingCall() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup runs create, start and resume and makes the activity visible.
        controller = Robolectric.buildActivity(voicecallActivity.class).setup();
        call = controller.get();
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-hdpi")
    public void incomingCallRingsAndFallsBackToStartAppBanner() {
        assertTrue(call.ringtone.isPlaying());
        assertTrue(call.ringtone.isLooping());
        FrameLayout container = call.findViewById(R.id.ad_view_container);
        assertEquals(400, ((AdView) container.getChildAt(0)).getAdSize().getWidth());
        // Idling runs AdView's posted load failure, after which the activity adds a StartApp
        // Banner as the last child of mainLayout.
        shadowOf(getMainLooper()).idle();
        RelativeLayout main = call.findViewById(R.id.mainLayout);
        View banner = main.getChildAt(main.getChildCount() - 1);
        assertTrue(banner instanceof Banner);
        // getRules is indexed by verb; TRUE marks a rule that is set.
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void acceptSwapsTheSoundsAndCountsDown() {
        call.findViewById(R.id.accept_button).performClick();
        assertFalse(call.ringtone.isPlaying());
        assertTrue(call.conversationSound.isPlaying());
        assertVisibility(View.GONE, R.id.calling_bare_1, R.id.callings);
        assertVisibility(View.VISIBLE, R.id.call_bare_1, R.id.call_going);
        TextView countdown = call.findViewById(R.id.countdown);
        // One second after accept the text shows 42; 42 seconds later it reads Call Ended!.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Call Remaining: 42", countdown.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(42));
        assertEquals("Call Ended!", countdown.getText().toString());
    }

    @Test
    public void rejectWithoutInterstitialShowsStartAppAdClosesAndReleasesThePlayers() {
        call.findViewById(R.id.reject_call).performClick();
        // The interstitial never loads here, so rejecting logs one StartApp ad instead.
        assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").size());
        assertFalse(call.ringtone.isPlaying());
        assertTrue(call.isFinishing());
        // Destroy must release both players, even the conversation one that never played.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(call.ringtone).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(call.conversationSound).getState());
    }

    @Test
    public void endingTheCallShowsTheEndedViewsAndStays() {
        call.findViewById(R.id.accept_button).performClick();
        // reject_call_2 ends an accepted call; unlike reject_call, it keeps the screen open.
        call.findViewById(R.id.reject_call_2).performClick();
        assertFalse(call.conversationSound.isPlaying());
        assertVisibility(View.GONE, R.id.call_going, R.id.call_bare_1);
        assertVisibility(View.VISIBLE, R.id.callings_end, R.id.end_call);
        assertFalse(call.isFinishing());
    }

    @Test
    public void callAgainOpensANewCallAndBackCloses() {
        call.findViewById(R.id.call_again).performClick();
        // Calling again starts a new voice call screen without finishing this one.
        assertEquals(voicecallActivity.class.getName(),
                shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        assertFalse(call.isFinishing());
        call.findViewById(R.id.back_menu).performClick();
        assertTrue(call.isFinishing());
        // A fresh activity is needed because the first is finishing; Back closes this one too.
        voicecallActivity other = Robolectric.buildActivity(voicecallActivity.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void pauseSilencesTheRingtoneAndTheConversation() {
        // Pausing while ringing must stop the ringtone; after accept, pausing must stop the
        // conversation.
        controller.pause();
        assertFalse(call.ringtone.isPlaying());
        controller.resume();
        call.findViewById(R.id.accept_button).performClick();
        controller.pause();
        assertFalse(call.conversationSound.isPlaying());
    }

    private void assertVisibility(int visibility, int... ids) {
        for (int id : ids) {
            assertEquals(visibility, call.findViewById(id).getVisibility());
        }
    }
}
