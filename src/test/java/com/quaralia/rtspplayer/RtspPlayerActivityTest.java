/*
 * Drives the RTSP player under Robolectric, starting from the rtspplayer plugin's play action
 * invoked from a plain activity. The Intent that action starts is captured and used to build
 * RtspPlayerActivity, while ShadowMediaPlayer records what the media player is asked to do. setUp
 * resets the video manager's static instance and registers media info for the stream before each
 * test, and the create listener gathers every shadow player so assertions can check the data
 * source and playback state. One test walks through play, pause, resume, full screen, back and
 * leave; the other checks that a missing URL fails the call and opens nothing.
 */
package com.quaralia.rtspplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.TestApp;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.rtspplayer.view.CustomGSYVideoPlayer;
import com.quaralia.rtspplayer.view.RtspPlayerActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RtspPlayerActivityTest {

    /**
     * Loopback RTSP address that ShadowMediaPlayer answers for from the media info registered in
     * setUp.
     */
    private static final String URL = "rtsp://127.0.0.1:8554/hall/camera1";

    /**
     * Filled by the create listener, one entry per MediaPlayer constructed during the test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Message from the last onFailure of play; stays null while calls succeed.
     */
    private String failure;

    @Before
    public void setUp() {
        // Clears GSYVideoManager's static instance so no player or option list carries over from
        // an earlier test.
        ReflectionHelpers.setStaticField(GSYVideoManager.class, "videoManager", null);
        // Describes the stream as 60000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Invokes the play action from a freshly set up activity and returns the Intent it started, or
     * null when it started nothing.
     */
    private Intent play(Map<String, String> params) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PluginRegistry.getInstance().invokeByPath(page, "rtspplayer.provider.play", params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                    }

                    @Override
                    public void onFailure(int code, String message, JsonObject errResponse) {
                        failure = message;
                    }
                });
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void playPauseFullScreenAndLeave() {
        Map<String, String> params = new HashMap<>();
        params.put("ContentURL", URL);
        params.put("PAGE_TITLE", "开标大厅");
        ActivityController<RtspPlayerActivity> controller =
                Robolectric.buildActivity(RtspPlayerActivity.class, play(params)).setup();
        RtspPlayerActivity activity = controller.get();
        CustomGSYVideoPlayer player = activity.findViewById(R.id.video_player);
        // Runs pending main-thread work so prepare and start have reached the player before the
        // state checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, players.size());
        ShadowMediaPlayer media = players.get(0);
        assertEquals(DataSource.toDataSource(URL), media.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());
        assertEquals("开标大厅", player.getTitleTextView().getText().toString());
        // RtspSettings defaults to 1: the RTSP option list, with the blanked option name restored
        boolean preferTcp = false;
        for (VideoOptionModel option : GSYVideoManager.instance().getOptionModelList()) {
            // Ors across the whole option list, so order and other options do not matter; true
            // once any option named rtsp_flags has the value prefer_tcp.
            preferTcp |= "rtsp_flags".equals(option.getName()) && "prefer_tcp".equals(option.getValueString());
        }
        assertTrue(preferTcp);

        // The start button toggles: the first click pauses the shadow player, the second resumes
        // it.
        player.getStartButton().performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PAUSE, player.getCurrentState());
        player.getStartButton().performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());

        // Full screen shows up as a landscape orientation request; back from full screen returns
        // to portrait and keeps the page open instead of finishing it.
        player.getFullscreenButton().performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());

        // The player's back button finishes the page; destroying it then releases the media player
        // to END and resets the view to its normal state.
        player.getBackButton().performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, media.getState());
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_NORMAL, player.getCurrentState());
    }

    @Test
    public void withoutAVideoUrlNothingOpens() {
        Map<String, String> params = new HashMap<>();
        params.put("PAGE_TITLE", "开标大厅");

        // Without ContentURL the action reports a failure and starts no activity, so play returns
        // null.
        assertNull(play(params));
        assertEquals("参数错误", failure);
    }
}
