/*
 * Robolectric tests of the chat flow: MainActivity opening ChattingActivity, and the twelve
 * answers revealing messages and replies with sound and ads. They also cover the chat buttons'
 * target screens, the reply sound across the lifecycle, and the video screen. They reach into
 * ChattingActivity's list field and its private play field, so renaming either breaks these tests.
 */
package com.miririo.chatvideocall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    @Before
    public void giveMediaInfo() {
        // Every media source is given a 1000 ms length with no preparation delay, so shadow media
        // players can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void mainButtonOpensTheChat() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_start).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), started.getComponent().getClassName());
        // Building ChattingActivity from the captured intent shows that it starts from that
        // intent.
        Robolectric.buildActivity(ChattingActivity.class, started).setup();
    }

    @Test
    public void eachAnswerShowsItsMessageThenTheReplyWithSound() throws Exception {
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class).setup().get();
        // list holds message and reply ids in pairs, list[2i] and list[2i+1] for answer i; all
        // start hidden.
        for (int id : chat.list) {
            assertEquals(View.GONE, chat.findViewById(id).getVisibility());
        }
        MediaPlayer previous = null;
        for (int i = 0; i < 12; i++) {
            View button = answer(chat, i);
            View reply = chat.findViewById(chat.list[2 * i + 1]);
            // A click hides the answer button and shows its message at once; the reply waits.
            button.performClick();
            assertEquals(View.GONE, button.getVisibility());
            assertEquals(View.VISIBLE, chat.findViewById(chat.list[2 * i]).getVisibility());
            assertEquals(View.GONE, reply.getVisibility());
            // Advancing the main looper's clock 900 ms runs the delayed reveal.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
            assertEquals(View.VISIBLE, reply.getVisibility());
            assertEquals(1, shadowOf(reply).getAnimations().size());
            assertTrue(replySound(chat).isPlaying());
            // Each new reply sound releases the one before it, leaving that player in END.
            if (previous != null)
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(previous).getState());
            previous = replySound(chat);
        }
    }

    @Test
    public void oddAnswersUpToNineAndRestartShowAnAd() {
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class).setup().get();
        for (int i = 0; i < 12; i++) {
            int before = ShadowLog.getLogsForTag("StartAppAd").size();
            answer(chat, i).performClick();
            // Ads are logged for answers 1, 3, 5, 7 and 9 only, five in all.
            assertEquals("answer " + i, i % 2 == 1 && i < 11 ? 1 : 0,
                    ShadowLog.getLogsForTag("StartAppAd").size() - before);
        }
        chat.findViewById(R.id.btn_restart).performClick();
        // The restart click adds the sixth.
        assertEquals(6, ShadowLog.getLogsForTag("StartAppAd").size());
    }

    @Test
    public void chatButtonsOpenTheirScreens() {
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class).setup().get();
        int[] buttons = {R.id.btn_call, R.id.btn_video, R.id.btn_back, R.id.btn_restart};
        Class<?>[] screens = {voicecallActivity.class, videocall_Activity.class, MainActivity.class,
                ChattingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // getNextStartedActivity pops the queue, so each check sees only this click's intent.
            chat.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void replySoundPausesOnPauseResumesOnResumeIsReleasedOnDestroy() throws Exception {
        ActivityController<ChattingActivity> controller = Robolectric.buildActivity(ChattingActivity.class).setup();
        // Pausing and resuming before any reply sound exists must not fail.
        controller.pause().resume();
        answer(controller.get(), 0).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        MediaPlayer sound = replySound(controller.get());
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(sound).getState());
        controller.resume();
        assertTrue(sound.isPlaying());
        // Destroy goes through pause and stop as on a device, and the player must end up released.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
    }

    @Test
    public void videoCallPlaysTheClipAndEnds() {
        Activity video = Robolectric.buildActivity(videocall_Activity.class).setup().get();
        ShadowVideoView clip = shadowOf((VideoView) video.findViewById(R.id.video_view));
        assertEquals("android.resource://com.miririo.chatvideocall/" + R.raw.caller_video, clip.getVideoURIString());
        // START means start() was called on the view.
        assertEquals(ShadowVideoView.START, clip.getCurrentVideoState());
        video.findViewById(R.id.btn_end_video).performClick();
        assertTrue(video.isFinishing());
    }

    private static View answer(Activity chat, int i) {
        // Looks answer buttons up by name, btn_0 to btn_11; getIdentifier gives 0 for an unknown
        // name.
        return chat.findViewById(chat.getResources().getIdentifier("btn_" + i, "id", chat.getPackageName()));
    }

    private static MediaPlayer replySound(ChattingActivity chat) throws Exception {
        // Read by reflection each time, since play is private and replaced with each reply.
        Field play = ChattingActivity.class.getDeclaredField("play");
        play.setAccessible(true);
        return (MediaPlayer) play.get(chat);
    }
}
