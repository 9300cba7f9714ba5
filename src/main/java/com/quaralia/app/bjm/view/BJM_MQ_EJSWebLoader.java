/*
 * An activity that shows a web page fragment in frm_layout, with a live camera player and a camera
 * spinner for the section guid passed in the intent. If that guid is present, onCreate sets the
 * player's RTSP options, configures the player and requests the camera list. The response fills
 * camerBeanList and the spinner, then starts the first camera. The play, stop, show, hide and
 * switch methods share camerBeanList and currentRowguid, the camera being shown. EventBus messages
 * of type 4099 are passed into the page by calling its JavaScript onReceiveMsg.
 */
package com.quaralia.app.bjm.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import retrofit2.Call;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.bjm.adapter.BJM_Spinner_Adapter;
import com.quaralia.app.bjm.bean.CamerBean;
import com.quaralia.app.bjm.restapi.BJMApiCall;
import com.quaralia.app.bjm.util.BJM_GSYVideoPlayer;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BJM_MQ_EJSWebLoader extends EJSWebLoader {
  @BindView(R.id.frm_layout)
  FrameLayout frmLayout;
  @BindView(R.id.sp)
  Spinner sp;
  /**
   * If this stays empty, no player setup or request happens, so videoPlayer and orientationUtils
   * stay null.
   */
  String biaoduanguid = "";
  protected OrientationUtils orientationUtils;
  /**
   * 视频控件
   */
  protected BJM_GSYVideoPlayer videoPlayer;

  /**
   * Starts empty, so the first playWithURL call for a camera selects it through the spinner
   * instead of replaying it directly.
   */
  String currentRowguid = "";
  /**
   * Height and top margin saved before the player is enlarged, so the fullscreen button can
   * restore them; 400 and 0 apply only if a restore runs before any save.
   */
  int videohight = 400;
  int topMargin = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Unregistered first thing in onDestroy, so onReceiveMsg runs only while the activity is
    // alive.
    EventBus.getDefault().register(this);
    setLayout(R.layout.bjm_mq_ejswebloader);
    if (getIntent().hasExtra("biaoduanguid")) {
      biaoduanguid = getIntent().getExtras().get("biaoduanguid").toString();
    }
    if (!TextUtils.isEmpty(biaoduanguid)) {
      initSettings();
      init();
      getCameraList(biaoduanguid);
    }
  }

  /**
   * 接收消息
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveMsg(MessageEvent msg) {
    // Both the topic and message keys must be present in extras, since each value is read with
    // toString.
    if (4099 == msg.type && msg.extras != null) {
      String topic = msg.extras.get("topic").toString();
      String message = msg.extras.get("message").toString();

      // JSONObject.quote turns each string into a quoted, escaped literal, so quotes or line
      // breaks in the text stay inside one argument; message is passed first, topic second.
      fragment.getEjsWebView().loadUrl("javascript:onReceiveMsg(" + JSONObject.quote(message) + "," + JSONObject.quote(topic) + ")");
    }
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
    GSYVideoManager.releaseAllVideos();
    // Null when init never ran because no guid was given.
    if (orientationUtils != null) {
      orientationUtils.releaseListener();
    }
  }

  @Override
  public void onBackPressed() {
    // A null helper means no player was set up, so back closes as usual.
    if (orientationUtils == null) {
      super.onBackPressed();
    } else {
      // The click handler enlarges only from type 1, so type 0 is the rotated state; back clicks
      // the fullscreen button to undo it instead of closing.
      if (orientationUtils.getScreenType() == 0) {
        videoPlayer.getFullscreenButton().performClick();
      } else {
        videoPlayer.setVideoAllCallBack((VideoAllCallBack) null);
        super.onBackPressed();
      }
    }
  }

  @Override
  protected boolean enableSlidClose() {
    return false;
  }

  @Override
  public void addFragment(int containerId) {
    // The given containerId is ignored; the fragment always goes into frm_layout.
    super.addFragment(R.id.frm_layout);
  }

  protected void initSettings(){
    // The default is 1, so the options apply unless the intent carries another value.
    if(1 == getIntent().getIntExtra("RtspSettings",1)){
      // Categories 1 and 4 are ijkplayer's format and player option groups; the list goes to the
      // GSYVideoManager singleton, so later players use it too.
      VideoOptionModel tcp = new VideoOptionModel(1, "rtsp_transport", "tcp");
      List<VideoOptionModel> list = new ArrayList<>();
      list.add(tcp);
      list.add(new VideoOptionModel(1, "rtsp_flags", "prefer_tcp"));
      list.add(new VideoOptionModel(1, "allowed_media_types", "video"));// 根据媒体类型来配置
      list.add(new VideoOptionModel(1, "timeout", 20000));// 设置超时断开链接时间
      list.add(new VideoOptionModel(1, "buffer_size", 1316));
      list.add(new VideoOptionModel(1, "infbuf", 1)); // 无限读
      list.add(new VideoOptionModel(1, "analyzemaxduration", 100));
      list.add(new VideoOptionModel(1, "probesize", 10240));
      list.add(new VideoOptionModel(1, "flush_packets", 1));
      list.add(new VideoOptionModel(4, "packet-buffering", 0));
      list.add(new VideoOptionModel(4, "framedrop", 1)); // 丢帧

      GSYVideoManager.instance().setOptionModelList(list);
    }
  }

  /**
   * 初始化播放控制器参数
   */
  protected void init() {
    // Looked up by id after setLayout, so the layout set in onCreate must contain video_player.
    videoPlayer = (BJM_GSYVideoPlayer) findViewById(R.id.video_player);
    //增加封面
    ImageView imageView = new ImageView(this);
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    videoPlayer.setThumbImageView(imageView);
    // The start button is hidden because playback is started only from code.
    videoPlayer.getStartButton().setVisibility(View.GONE);
    videoPlayer.setIsTouchWigetFull(false);
    videoPlayer.setIsTouchWiget(false);
    videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
    videoPlayer.getBackButton().setVisibility(View.GONE);
    //设置旋转
    orientationUtils = new OrientationUtils(this, videoPlayer);
    //设置全屏按键功能,这是使用的是选择屏幕，而不是全屏
    videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Entering the enlarged state saves the current size first, fills the parent below an 80
        // pixel top margin and hides the nav bar; the other branch restores the saved values. The
        // layout changes before resolveByClick rotates the screen.
        if (orientationUtils.getScreenType() == 1) {
          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoPlayer.getLayoutParams();
          videohight = layoutParams.height;
          topMargin = layoutParams.topMargin;
          layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
          layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
          layoutParams.topMargin = 80;
          videoPlayer.setLayoutParams(layoutParams);
          pageControl.getNbBar().hide();
        } else {
          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoPlayer.getLayoutParams();
          layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
          layoutParams.height = videohight;
          layoutParams.topMargin = topMargin;
          videoPlayer.setLayoutParams(layoutParams);
        }
        orientationUtils.resolveByClick();

      }
    });

    //是否可以滑动调整
    videoPlayer.setIsTouchWiget(true);

  }

  /**
   * Spinner positions index straight into this list, since the adapter is built from it in the
   * same order.
   */
  List<CamerBean> camerBeanList = new ArrayList<>();

  /**
   * A camera other than the current one is only selected in the spinner, and the spinner listener
   * plays it. For example, with list [A, B] and current A, playWithURL("B") calls setSelection(1),
   * and the listener calls playWithURLClick("B"), which makes B current. The current camera is
   * replayed directly, with an empty URL if it is closed.
   */
  public void playWithURL(String rowguid) {
    for (int i = 0; i < camerBeanList.size(); i++) {
      if (rowguid.equals(camerBeanList.get(i).rowguid)) {
        if (!rowguid.equals(currentRowguid)) {
          sp.setSelection(i);
        } else {
          String url = "";
          if ("1".equals(camerBeanList.get(i).isopen)) {
            url = camerBeanList.get(i).rtmp;
            currentRowguid = camerBeanList.get(i).rowguid;
          }
          videoPlayer.setUp(url, false, "");
          videoPlayer.startPlayLogic();
          videoPlayer.setIsTouchWigetFull(false);
          videoPlayer.setIsTouchWiget(false);
        }
      }
    }

  }

  /**
   * If several entries match, the last one wins. With no match, the URL stays empty and
   * currentRowguid is unchanged, so the player is set up with nothing to show.
   */
  public void playWithURLClick(String rowguid) {
    String url = "";
    for (CamerBean bean : camerBeanList) {
      if (rowguid.equals(bean.rowguid)) {
        currentRowguid = bean.rowguid;
        if ("1".equals(bean.isopen)) {
          url = bean.rtmp;
        } else {
          url = "";
        }
      }
    }
    videoPlayer.setUp(url, false, "");
    videoPlayer.startPlayLogic();
    videoPlayer.setIsTouchWigetFull(false);
    videoPlayer.setIsTouchWiget(false);
  }

  /**
   * Every camera is marked closed, so later plays use an empty URL until switchVideoStatus reopens
   * a camera.
   */
  public void stopPlay() {
    videoPlayer.getGSYVideoManager().pause();
    for (CamerBean bean : camerBeanList) {
      bean.isopen = "0";
    }
    videoPlayer.setUp("", false, "");
  }

  public void showPlayer() {
    videoPlayer.setVisibility(View.VISIBLE);
    sp.setVisibility(View.VISIBLE);
  }

  public void hidePlayer() {
    videoPlayer.setVisibility(View.GONE);
    sp.setVisibility(View.GONE);
  }

  public String getCurrentRowguid() {
    return currentRowguid;
  }

  public void getCameraList(String biaoduanguid) {
    Call<ResponseBody> call = BJMApiCall.getcameralist(biaoduanguid);
    // A null call means no request is sent, and the loading indicator is left as it is.
    if (null != call) {
      SimpleRequest request = new SimpleRequest(call, new ResponseCallback<JsonElement>() {
        @Override
        public void onResponse(JsonElement response) {
          hideLoading();
          // The list is cleared first so a repeated request replaces the cameras instead of adding
          // to them.
          camerBeanList.clear();

          JsonObject jsonObject = (JsonObject) response;
          // The response must be an object holding a "cameralist" array.
          ArrayList<CamerBean> list = jsonToArrayList(jsonObject.get("cameralist").getAsJsonArray().toString(), CamerBean.class);
          camerBeanList.addAll(list);
          if (!camerBeanList.isEmpty()) {
            // At load this runs before the spinner has its adapter.
            playWithURL(camerBeanList.get(0).rowguid);
          }
          List<String> cameraNames = new ArrayList<>();
          for (CamerBean bean : camerBeanList) {
            cameraNames.add(bean.cameraname);
          }
          BJM_Spinner_Adapter adapter = new BJM_Spinner_Adapter(getActivity(), cameraNames);
          sp.setAdapter(adapter);
          sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              //選擇item的事件
              playWithURLClick(camerBeanList.get(position).rowguid);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
              //沒有選擇的事件
            }
          });

        }

        @Override
        public void onFailure(int errorCode, String errorMsg, @Nullable JsonObject response) {
          hideLoading();
          ToastUtil.show(getActivity(), errorCode + errorMsg);
        }
      });

      request.call();
    }
  }

  /**
   * The array is parsed into JsonObject items and each item is converted to classOfT. This avoids
   * a TypeToken for ArrayList<T>, whose T is erased at runtime. An empty array gives an empty
   * list.
   */
  public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> classOfT) {
    // 先将json字符串转集合
    Type getList = new TypeToken<ArrayList<JsonObject>>() {
    }.getType();
    ArrayList<JsonObject> list = new Gson().fromJson(json, getList);
    // 在将集合转list
    ArrayList<T> json2PojoList = new ArrayList<>();
    for (JsonObject jsonObject : list) {
      json2PojoList.add(new Gson().fromJson(jsonObject, classOfT));
    }
    return json2PojoList;
  }

  /**
   * Only the matching camera's isopen flag changes. The player restarts only if that camera is
   * current, with its rtmp URL when opened or an empty URL when closed. Any other camera uses its
   * new flag the next time it is played.
   */
  public void switchVideoStatus(String rowguid, boolean isOpen) {
    for (CamerBean bean : camerBeanList) {
      if (rowguid.equals(bean.rowguid)) {
        bean.isopen = isOpen ? "1" : "0";
        if (currentRowguid.equals(rowguid)) {
          if (isOpen) {
            String url = bean.rtmp;
            videoPlayer.setUp(url, false, "");
            videoPlayer.startPlayLogic();
          } else {
            videoPlayer.setUp("", false, "");
            videoPlayer.startPlayLogic();
          }

          videoPlayer.setIsTouchWigetFull(false);
          videoPlayer.setIsTouchWiget(false);
        }
      }
    }
  }
}
