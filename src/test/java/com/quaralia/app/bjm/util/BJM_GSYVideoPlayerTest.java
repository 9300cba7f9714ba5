/*
 * Plays camera streams through BJM_GSYVideoPlayer backed by Robolectric's ShadowMediaPlayer,
 * making the same calls as the bid hall's web loader. setUp clears GSYVideoManager's static
 * manager, registers media info for two stream URLs and records every shadow player in creation
 * order. The tests then check that switching camera ends the first player and starts a second,
 * that stopping pauses and releases it, and that an empty URL leaves the player in the error
 * state.
 */
package com.quaralia.app.bjm.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaralia.TestApp;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The bid hall's camera player, driven the way BJM_MQ_EJSWebLoader drives it (init, playWithURL, switching camera,
 * stopPlay, closing a camera).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BJM_GSYVideoPlayerTest {

    /**
     * Two distinct stream addresses; only their media info, registered in setUp, is used, nothing
     * is fetched.
     */
    private static final String CAMERA_1 = "rtmp://127.0.0.1/live/hall-camera-1";
    private static final String CAMERA_2 = "rtmp://127.0.0.1/live/hall-camera-2";

    /**
     * Filled by the create listener: index 0 is the first stream's player, index 1 the one created
     * on switching.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private BJM_GSYVideoPlayer videoPlayer;

    @Before
    public void setUp() {
        // Drops the manager a previous test left, so players.get(0) is always this test's first
        // player.
        ReflectionHelpers.setStaticField(GSYVideoManager.class, "videoManager", null);
        // ShadowMediaPlayer needs info registered for a data source before it can prepare it; here
        // each stream lasts one hour with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CAMERA_1), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CAMERA_2), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        Activity hall = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(hall);
        videoPlayer = new BJM_GSYVideoPlayer(hall);
        // A fixed 400 px height gives the player a real size inside the hall's layout.
        parent.addView(videoPlayer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 400));
        hall.setContentView(parent);
        // BJM_MQ_EJSWebLoader.init()
        videoPlayer.setThumbImageView(new ImageView(hall));
        videoPlayer.getStartButton().setVisibility(View.GONE);
        videoPlayer.setIsTouchWigetFull(false);
        videoPlayer.setIsTouchWiget(false);
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setVisibility(View.GONE);
        // Built as the loader does, attaching orientation handling to the player; the instance is
        // not kept.
        new OrientationUtils(hall, videoPlayer);
    }

    private void play(String url) {
        videoPlayer.setUp(url, false, "");
        videoPlayer.startPlayLogic();
        // Idling runs the posted prepare and start steps, so the state asserted afterwards is the
        // settled one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsACameraSwitchesToAnotherAndStops() {
        play(CAMERA_1);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, videoPlayer.getCurrentState());

        // another camera picked in the spinner: the first stream is let go
        play(CAMERA_2);
        // Switching creates a second player instead of reusing the first, which is released.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(DataSource.toDataSource(CAMERA_2), players.get(1).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());

        // stopPlay()
        videoPlayer.getGSYVideoManager().pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(1).getState());
        // setUp with an empty URL is the second half of stopPlay: it releases the paused player
        // and puts the view back to its normal state.
        videoPlayer.setUp("", false, "");
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_NORMAL, videoPlayer.getCurrentState());
    }

    @Test
    public void aClosedCameraPlaysNothing() {
        play(CAMERA_1);
        // switchVideoStatus(rowguid, false) on the current camera
        play("");
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_ERROR, videoPlayer.getCurrentState());
    }
}
