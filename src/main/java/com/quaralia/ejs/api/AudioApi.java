/*
 * Exposes microphone recording and playback of audio files to web pages under the bridge name
 * "audio". Recording is driven through the shared AudioRecorder singleton: startRecord checks the
 * permission and configures it, stopRecord reads back the file path and duration after stopping,
 * and cancelRecord discards the recording. Playback goes through the static mediaPlayer field,
 * which startPlay and stopPlay share. startPlay creates or reuses that player on a worker thread,
 * and its completion listener releases the player and clears the field.
 */
package com.quaralia.ejs.api;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.quaralia.core.util.device.AudioRecorder;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSViewController;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 多媒体（录音、播放）Api 实现
 */
public class AudioApi implements IBridgeImpl {
    /**
     * Name under which the bridge exposes these methods to the page.
     */
    public static String RegisterName = "audio";

    /**
     * 开始录音
     */
    public static void startRecord(final EJSViewController controller, final WebView view, JSONObject object, final Callback callback) {
        //权限判断
        if (!PermissionUtil.hasPermissions(controller.getPageControl().getContext(), PermissionUtil.PERMISSIONS_MICROPHONE)) {
            // When the permission is missing, the request is shown and the call fails at once.
            // Recording is not started after the user grants it, so the page has to call again.
            PermissionUtil.requestPermissions(controller.getPageControl().getContext(), PermissionUtil.PERMISSIONS_MICROPHONE,
                    PermissionUtil.REQUEST_MICROPHONE);
            callback.applyFail(controller.getPageControl().getContext().getString(R.string.toast_no_permission));
            return;
        }
        //参数获取
        final String folderPath = object.optString("folderPath");
        // When absent, the maximum defaults to 120 seconds and the minimum to 1 second.
        int maxDuration = object.optInt("maxDuration", 120);
        int minduration = object.optInt("minduration", 1);
        String fileName = object.optString("fileName");
        //初始化录音相关配置
        final AudioRecorder audioRecorder = AudioRecorder.getInstance();

        // An empty folder or file name leaves the recorder's current setting unchanged.
        if (!TextUtils.isEmpty(folderPath)) {
            audioRecorder.setFolderPath(folderPath);
        }

        if (!TextUtils.isEmpty(fileName)) {
            audioRecorder.setFileName(fileName);
        }

        // Minimums from 0 to 120 are accepted, but only values above 1 are passed to the recorder,
        // so 0 or 1 keeps the recorder's own minimum.
        if (minduration < 0 || minduration > 120) {
            callback.applyFail("音频录制最短时间在1-120秒之间");
            return;
        } else if (minduration > 1) {
            audioRecorder.setMinDuration(minduration);
        }
        // The maximum must exceed the minimum and is only passed on when below 120. For example,
        // min 5 and max 60 gives setMaxDuration(60), max 200 passes without being set, and max 3
        // with min 5 fails.
        if (maxDuration > minduration && maxDuration >= 1) {
            if (maxDuration < 120) {
                audioRecorder.setMaxDuration(maxDuration);
            }
        } else {
            callback.applyFail("音频录制最长时间不能小于最短时间");
            return;
        }
        // Success is reported as soon as recording starts, not when it ends.
        audioRecorder.start();
        callback.applySuccess();
    }

    /**
     * 结束录音（返回录音文件存放路径以及时长）
     */
    public static void stopRecord(final EJSViewController controller, final WebView view, JSONObject object, final Callback callback) {
        // The recording is stopped and reported only when the recorder's state equals 1; otherwise
        // the call fails with an empty message.
        if (AudioRecorder.getInstance().getState() == 1) {
            AudioRecorder.getInstance().stop();
            Map<String, Object> map = new HashMap<>();
            // Path and duration are read after stop().
            map.put("path", AudioRecorder.getInstance().getPath());
            map.put("duration", AudioRecorder.getInstance().getDuration());
            callback.applySuccess(map);
        } else {
            callback.applyFail("");
        }
    }

    /**
     * 取消录音
     */
    public static void cancelRecord(EJSViewController controller, WebView view, JSONObject object, final Callback callback) {
        // Cancels unconditionally and always reports success.
        AudioRecorder.getInstance().cancel();
        callback.applySuccess();
    }

    /**
     * 开始播放录音文件
     */
    public static void startPlay(final EJSViewController controller, final WebView view, JSONObject object, final Callback callback) {
        final String path = object.optString("path");
        // The file check, prepare() and start() run off the calling thread because prepare()
        // blocks while it reads the file. The callback is invoked from this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File tempFile = new File(path);
                if (!tempFile.exists()) {
                    callback.applyFail(view.getContext().getString(R.string.file_not_found));
                } else {
                    try {
                        // Reuses the existing player after a reset, or creates the first one.
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                        } else {
                            mediaPlayer.reset();
                        }
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            mediaPlayer = new MediaPlayer();
                        }
                        mediaPlayer.setDataSource(tempFile.getAbsolutePath());
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        // When playback finishes, the player is released and the shared field is
                        // cleared, so the next startPlay builds a new player.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        });
                        callback.applySuccess();
                    } catch (Exception e) {
                        // Any failure from setDataSource, prepare or start reaches the page as the
                        // exception's text.
                        e.printStackTrace();
                        callback.applyFail(e.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * 停止播放录音文件
     */
    public static void stopPlay(EJSViewController controller, WebView view, JSONObject object, final Callback callback) {
        // The player is stopped and released only while it is playing; otherwise it is left as is,
        // and success is reported either way.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        callback.applySuccess();
    }

    /**
     * Shared by all calls and threads; it is null until startPlay creates a player and again after
     * release.
     */
    public static MediaPlayer mediaPlayer;
}
