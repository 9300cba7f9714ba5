/*
 * Records microphone audio to an AAC file in an MPEG-4 container through one shared instance.
 * start builds the path, prepares a MediaRecorder and posts a main-thread timeout that calls stop
 * after maxDuration seconds. stop and cancel both go through release, which removes that timeout,
 * frees the recorder and returns to STATE_IDLE. After a recording, getPath and getDuration report
 * its result until the next start or cancel.
 */
package com.quaralia.core.util.device;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.quaralia.core.util.common.PathUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录音（AAC，.m4a）。单例：同一时间只有一段录音
 */
public class AudioRecorder {
    /** 空闲 */
    public static final int STATE_IDLE = 0;
    /** 录音中 */
    public static final int STATE_RECORDING = 1;

    private static AudioRecorder instance;

    /**
     * A main-looper handler, so the max-duration stop always runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private String folderPath;
    private String fileName;
    private int minDuration = 1;
    private int maxDuration = 120;
    private int state = STATE_IDLE;
    private long startTime;
    /**
     * Null after a failed start, empty after a cancel or a too-short recording, and otherwise the
     * absolute file path.
     */
    private String path;
    private int duration;

    private final Runnable maxDurationReached = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @param minDuration 最短时长（秒），更短的录音不保存
     */
    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    /**
     * @param maxDuration 最长时长（秒），到时自动结束
     */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getState() {
        return state;
    }

    /**
     * 开始录音，正在录音时先取消上一段
     */
    public void start() {
        // Cancelling first deletes any unfinished file, so only one recording is live at a time.
        if (state == STATE_RECORDING) {
            cancel();
        }
        String folder = TextUtils.isEmpty(folderPath) ? PathUtil.getFolderPath("audio") : folderPath;
        new File(folder).mkdirs();
        // Without a file name, the current time in milliseconds is used; a fixed name makes every
        // recording reuse the same path.
        String name = TextUtils.isEmpty(fileName) ? String.valueOf(System.currentTimeMillis()) : fileName;
        // A name without a dot gets the .m4a extension; a name that already has a dot is kept as
        // given.
        if (!name.contains(".")) {
            name += ".m4a";
        }
        path = new File(folder, name).getAbsolutePath();
        duration = 0;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release();
            path = null;
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        state = STATE_RECORDING;
        // Seconds are converted to milliseconds as a long; with the default of 120, the timeout
        // fires after 120000 ms.
        handler.postDelayed(maxDurationReached, maxDuration * 1000L);
    }

    /**
     * 结束录音；短于最短时长的录音删除
     */
    public void stop() {
        if (state != STATE_RECORDING) {
            return;
        }
        // Whole seconds, truncated: 1.9 s of recording gives 1, and 0.8 s gives 0.
        duration = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 录音过短时 MediaRecorder 无数据
            e.printStackTrace();
        }
        release();
        // With the default minimum of 1, a 0.8 s recording has duration 0, so its file is deleted
        // and path becomes empty.
        if (duration < minDuration) {
            new File(path).delete();
            path = "";
        }
    }

    /**
     * 取消录音并删除文件
     */
    public void cancel() {
        if (state == STATE_RECORDING) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            release();
            new File(path).delete();
        }
        path = "";
        duration = 0;
    }

    /**
     * @return 最近一段录音的文件路径
     */
    public String getPath() {
        return path;
    }

    /**
     * @return 最近一段录音的时长（秒）
     */
    public int getDuration() {
        return duration;
    }

    private void release() {
        handler.removeCallbacks(maxDurationReached);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        state = STATE_IDLE;
    }
}
