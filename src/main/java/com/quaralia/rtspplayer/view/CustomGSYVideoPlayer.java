/*
 * A player view that keeps StandardGSYVideoPlayer's behaviour but inflates
 * custom_video_layout_standard; its constructors only delegate to the parent.
 */
package com.quaralia.rtspplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quaralia.rtspplayer.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class CustomGSYVideoPlayer extends StandardGSYVideoPlayer {
    public CustomGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }
    public CustomGSYVideoPlayer(Context context) {
        super(context);
    }
    public CustomGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Only the layout id changes, so this layout must supply every view the parent class binds.
     */
    @Override
    public int getLayoutId() {
        return R.layout.custom_video_layout_standard;
    }

}
