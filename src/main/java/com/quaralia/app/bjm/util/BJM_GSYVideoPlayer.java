/*
 * Subclass of StandardGSYVideoPlayer that adds no behavior; each constructor passes its arguments
 * straight to the parent, including the one that takes a full-screen flag.
 */
package com.quaralia.app.bjm.util;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 开标大厅摄像头视频播放器（布局bjm_mq_ejswebloader中的video_player）
 */
public class BJM_GSYVideoPlayer extends StandardGSYVideoPlayer {
    public BJM_GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public BJM_GSYVideoPlayer(Context context) {
        super(context);
    }

    public BJM_GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
