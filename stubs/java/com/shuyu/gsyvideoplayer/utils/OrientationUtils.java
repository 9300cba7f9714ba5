/*
 * Stand-in for com.shuyu.gsyvideoplayer.utils.OrientationUtils of GSYVideoPlayer (not served): turns the activity
 * between portrait and landscape for a player, on a click (resolveByClick) and, while the system's auto-rotate is
 * on, with the device (an OrientationEventListener, until releaseListener). After a click the sensor is ignored
 * until the device is turned to match it, as in GSY. getScreenType() is the requested ActivityInfo orientation:
 * 0 landscape, 1 portrait, 8 reverse landscape.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class OrientationUtils {

    private final Activity activity;
    private final GSYBaseVideoPlayer videoPlayer;
    private OrientationEventListener orientationEventListener;
    private int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /** 0 portrait, 1 landscape, 2 reverse landscape */
    private int isLand;
    private boolean click;
    private boolean clickLand;
    private boolean clickPort;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer videoPlayer) {
        this.activity = activity;
        this.videoPlayer = videoPlayer;
        orientationEventListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                onDeviceRotated(rotation);
            }
        };
        orientationEventListener.enable();
    }

    private void onDeviceRotated(int rotation) {
        if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN
                || Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {
            return;
        }
        if (rotation <= 30 || rotation >= 330) {
            if (click) {
                if (isLand > 0 && !clickLand) {
                    return;
                }
                clickPort = true;
                click = false;
                isLand = 0;
            } else if (isLand > 0) {
                apply(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 0);
            }
        } else if (rotation >= 230 && rotation <= 310) {
            if (click) {
                if (isLand != 1 && !clickPort) {
                    return;
                }
                clickLand = true;
                click = false;
                isLand = 1;
            } else if (isLand != 1) {
                apply(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 1);
            }
        } else if (rotation > 30 && rotation < 95) {
            if (click) {
                if (isLand != 2 && !clickPort) {
                    return;
                }
                clickLand = true;
                click = false;
                isLand = 2;
            } else if (isLand != 2) {
                apply(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, 2);
            }
        }
    }

    private void apply(int orientation, int land) {
        screenType = orientation;
        activity.setRequestedOrientation(orientation);
        if (videoPlayer.getFullscreenButton() != null) {
            int res = land == 0 ? videoPlayer.getEnlargeImageRes() : videoPlayer.getShrinkImageRes();
            if (res != 0) {
                videoPlayer.getFullscreenButton().setImageResource(res);
            }
        }
        isLand = land;
    }

    /** The full-screen button: landscape from portrait, portrait from landscape. */
    public void resolveByClick() {
        click = true;
        if (isLand == 0) {
            apply(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 1);
            clickLand = false;
        } else {
            apply(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 0);
            clickPort = false;
        }
    }

    public int getScreenType() {
        return screenType;
    }

    public void releaseListener() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
            orientationEventListener = null;
        }
    }
}
