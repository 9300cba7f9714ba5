/*
 * Plays the stream passed in by RtspPlayerAction. onCreate runs the initPermission hook and sets
 * the layout. When the RtspSettings extra selects it, it also applies the RTSP option list to the
 * shared GSYVideoManager. init then binds the CustomGSYVideoPlayer to the ContentURL and
 * PAGE_TITLE extras and starts playback. The fullscreen button, back handling and onDestroy share
 * the OrientationUtils created in init, and onDestroy releases it together with all videos.
 */
package com.quaralia.rtspplayer.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quaralia.rtspplayer.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.ArrayList;
import java.util.List;

public class RtspPlayerActivity extends FrmBaseActivity {

    protected CustomGSYVideoPlayer videoPlayer;
    protected OrientationUtils orientationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initPermission is an empty hook that runs before super.onCreate, so an override cannot
        // rely on anything the base activity sets up.
        initPermission();
        super.onCreate(savedInstanceState);
        setLayout(R.layout.rtspplayer_activity);
        pageControl.getNbBar().hide();
        // The options must be handed to GSYVideoManager before init calls startPlayLogic, so these
        // two calls cannot be swapped.
        initSettings();
        init();
    }
    protected void init() {
        videoPlayer = (CustomGSYVideoPlayer) this.findViewById(R.id.video_player);
        final String PAGE_TITLE = getIntent().getStringExtra("PAGE_TITLE");
        final String ContentURL = getIntent().getStringExtra("ContentURL");
        videoPlayer.setUp(ContentURL, true, PAGE_TITLE);
        //增加封面
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoPlayer.setThumbImageView(imageView);
        //增加title
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        //设置返回键可见
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        // Created after setUp so that it wraps the configured player; onBackPressed uses this
        // field without a null check, so init must have run.
        orientationUtils = new OrientationUtils(this, videoPlayer);
        //设置全屏按钮
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
            }
        });
        //是否开启触摸手势
        videoPlayer.setIsTouchWiget(true);
        //설정返回键
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //开始플레이
        videoPlayer.startPlayLogic();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    @Override
    public void onBackPressed() {
        // While the helper reports screen type 0, back acts as a click on the fullscreen button,
        // which calls resolveByClick, and the activity stays open.
        if (orientationUtils.getScreenType() == 0){
            videoPlayer.getFullscreenButton().performClick();//버튼클릭 클릭이벤트 발생
            return;
        }
        // The player callback is cleared before leaving, so no callback reaches this finishing
        // activity.
        videoPlayer.setVideoAllCallBack(null);
        super.onBackPressed();
    }

    /**
     * 준비작업--사용자정의
     */
    protected void initPermission() {

    }

    /**
     * RTSP设置--可自定义
     * RtspSettings为1时设置播放器的rtsp相关参数
     */
    protected void initSettings() {
        // A missing extra counts as 1, so the RTSP options apply by default. For any other value
        // nothing is set, and the shared manager keeps whatever option list it already holds.
        int rtspMode = getIntent().getIntExtra("RtspSettings", 1);
        if (1 == rtspMode) {
            List<VideoOptionModel> options = new ArrayList<>();
            // The first argument of each model selects an option category: the transport, probe
            // and buffer options use 1, and the two playback options use 4.
            options.add(new VideoOptionModel(1, "rtsp_transport", "tcp"));
            options.add(new VideoOptionModel(1, "rtsp_flags", "prefer_tcp"));
            options.add(new VideoOptionModel(1, "allowed_media_types", "video"));
            options.add(new VideoOptionModel(1, "timeout", 20000));
            options.add(new VideoOptionModel(1, "buffer_size", 1316));
            options.add(new VideoOptionModel(1,"infbuf", 1));//무한 버퍼
            options.add(new VideoOptionModel(1, "analyzemaxduration", 100));
            options.add(new VideoOptionModel(1, "probesize", 10240));
            options.add(new VideoOptionModel(1, "flush_packets", 1));
            options.add(new VideoOptionModel(4, "packet-buffering", 0));
            options.add(new VideoOptionModel(4, "framedrop", 1));
            GSYVideoManager.instance().setOptionModelList(options);
        }
    }
}
