/*
 * Stand-in for com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge of GSYVideoPlayer (not served): the player
 * view's handle on the shared media player (GSYVideoManager).
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

public interface GSYVideoViewBridge {

    GSYMediaPlayerListener listener();

    void prepare(String url, GSYMediaPlayerListener listener);

    void setDisplay(Surface surface);

    void start();

    void pause();

    void seekTo(long position);

    long getCurrentPosition();

    long getDuration();

    void releaseMediaPlayer();
}
