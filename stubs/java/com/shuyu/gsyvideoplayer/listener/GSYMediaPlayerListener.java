/*
 * Stand-in for com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener of GSYVideoPlayer (not served): how
 * GSYVideoManager tells the player view that owns the media player what happened to it (on the main thread).
 */
package com.shuyu.gsyvideoplayer.listener;

public interface GSYMediaPlayerListener {

    void onPrepared();

    void onAutoCompletion();

    /** another view took the media player over, or all videos were released */
    void onCompletion();

    void onInfo(int what, int extra);

    void onError(int what, int extra);

    void onVideoSizeChanged(int width, int height);
}
