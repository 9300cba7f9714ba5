/*
 * Drives one file download with OkDownload and mirrors its state to a callback view and to the
 * event bus. The constructor reads the download arguments from the activity intent, and start
 * builds the task, shows any prior progress, and may enqueue at once. The enqueue listener tries a
 * multi-connection download first. If the server gives no usable Content-Range header, it tags and
 * cancels the task, and taskEnd then restarts it with one connection. The downloadTask field is
 * replaced during that restart, so later calls (reset, open file) act on the current task. onRetry
 * releases the view and control, and the listener code checks for null before using them.
 */
package com.quaralia.app.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.contact.DownloadArgs;
import com.quaralia.app.contract.SettingsContract;
import com.quaralia.core.net.ApiServiceFactory;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.common.FileUtil;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadPresenterImpl implements SettingsContract.SettingsView {

    private SettingsContract.SettingsModel model;
    private ActivityControl control;
    private SettingsContract.SettingsCallback view;
    private DownloadTask downloadTask;

    public DownloadPresenterImpl(ActivityControl control, SettingsContract.SettingsCallback view) {

        this.view = view;
        this.control = control;
        // Model values (URL, file name, flags) all come from the launching intent, so the
        // presenter must be created after the activity has its intent.
        model = new DownloadArgs(control.getActivity().getIntent());
        // In debug mode the first right-hand text of the navigation bar becomes a preview button
        // that calls previewFile.
        if (model.isDebug()) {
            control.getNbBar().getViewHolder().rightTexts[0].setText(control.getContext().getString(R.string.download_preview));
            control.getNbBar().getViewHolder().rightTexts[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewFile();
                }
            });
            control.getNbBar().getViewHolder().rightTexts[0].setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void start() {

        if (view != null) {
            // Reports the file name with a null size before anything is known about the file.
            view.onSaved(model.getToken(), null);
        }
        // createTask must run before syncState and startDownload, since both read downloadTask.
        createTask();
        syncState();
        // When this flag is set the download starts without user action, after the view is
        // notified.
        if (model.isVibrateEnabled()) {
            if (view != null) {
                view.onError();
            }
            startDownload();
        }
    }

    @Override
    public void onRetry() {

        if (downloadTask != null) {
            // Removing the tag first makes taskEnd take the normal cancel path instead of the
            // single-connection restart.
            downloadTask.removeTag();
            downloadTask.cancel();
        }
        // Dropping the view and control references keeps late listener callbacks from touching a
        // closed screen; the callbacks check for null.
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }

    @Override
    public void onSave() {
        if (view != null) {
            view.onError();
        }
        startDownload();

    }

    @Override
    public void onReset() {
        if (view != null) {
            view.onComplete();
        }
        if (downloadTask != null) {
            downloadTask.cancel();

            // Extra cleanup only applies to a task already running in single-connection mode: the
            // dispatcher entry, the stored breakpoint and the partial file are all removed, so the
            // next start begins at offset zero.
            if (downloadTask.getSetConnectionCount() != null && downloadTask.getSetConnectionCount() == 1) {

                OkDownload.with().downloadDispatcher().cancel(downloadTask.getId());
                OkDownload.with().breakpointStore().remove(downloadTask.getId());
                File file = downloadTask.getFile();
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onCancel() {
        if (control != null) {
            // Opens the downloaded file with an outside app and shows a toast when the file is
            // missing or cannot be opened.
            if (downloadTask.getFile() != null && downloadTask.getFile().exists()) {
                boolean result = FileUtil.openFile(control.getActivity(), downloadTask.getFile());
                if (!result) {
                    control.toast(control.getContext().getString(R.string.file_open_fail));
                }
            } else {
                control.toast(control.getContext().getString(R.string.file_not_found));
            }
        }
    }

    /**
     * Builds the task with an Authorization header taken from ApiServiceFactory. In OkDownload's
     * Builder the first argument is the URL, the second the parent directory and the third the
     * file name. Here the directory is the folder for getVersion() joined to getServerUrl(), and
     * the name is getToken().
     */
    private void createTask() {
        Map<String, List<String>> headerMap = new HashMap<>();
        List<String> authorizations = new ArrayList<>();
        authorizations.add(ApiServiceFactory.getAuthHeader());
        headerMap.put("Authorization", authorizations);

        String filename = PathUtil.getFolderPath(model.getVersion()) + model.getServerUrl();
        downloadTask = new DownloadTask.Builder(
                model.getAppName(),
                filename,
                model.getToken()
        ).setMinIntervalMillisCallbackProcess(150).setPassIfAlreadyCompleted(!model.isNotifyEnabled()).setHeaderMapFields(headerMap).build();
    }

    /**
     * Shows the state from earlier runs without starting anything: a completed file reports its
     * formatted size, while a partial download with breakpoint info reports offset and total
     * length.
     */
    private void syncState() {
        // If the task is completed but view is null, control falls to the else branch, and the
        // view check there also skips the update.
        if (StatusUtil.getStatus(downloadTask) == StatusUtil.Status.COMPLETED && view != null) {
            view.onDownloadComplete();
            if (downloadTask.getFile() != null) {
                view.onSaved(model.getToken(), FileUtil.formatSize(downloadTask.getFile().length()));
            }
        } else {
            BreakpointInfo info = StatusUtil.getCurrentInfo(downloadTask);
            if (info != null && view != null) {
                view.onProgress(info.getTotalOffset(), info.getTotalLength(), null);
                view.onComplete();
            }
        }

    }

    private void startDownload() {
        downloadTask.enqueue(new DownloadListener4WithSpeed() {
            private long totalLength;

            @Override
            public void connectTrialEnd(@NonNull DownloadTask task, int blockCount, @NonNull Map<String, List<String>> responseHeaderFields) {
                super.connectTrialEnd(task, blockCount, responseHeaderFields);
                // A task already forced to one connection is never checked again, which stops the
                // restart from looping.
                if (task.getSetConnectionCount() != null && task.getSetConnectionCount() == 1) {
                    return;
                }
                // Without a usable Content-Range header the task is restarted with a single connection
                boolean hasRange = false;
                // The lowercase toString check is a cheap pre-filter. The exact header is then
                // looked up, and a value counts only if it contains "/", as in "bytes 0-99/1000",
                // which carries the total length.
                if (responseHeaderFields.toString().toLowerCase().contains("content-range")) {
                    for (String head : responseHeaderFields.keySet()) {
                        if ("content-range".equalsIgnoreCase(head)) {
                            for (String headValue : responseHeaderFields.get(head)) {
                                if (headValue.contains("/")) {
                                    hasRange = true;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
                if (!hasRange) {
                    // The tag is what taskEnd reads to tell this cancel apart from a user cancel.
                    task.setTag((Object) "redownload");
                    task.cancel();
                }
            }

            @Override
            public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                // The total length is kept because progress() only receives the current offset.
                totalLength = info.getTotalLength();
                // State 1 means downloading, and it carries offset, total and speed.
                broadcastState(1, info.getTotalOffset(), totalLength, null);
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                String speed = taskSpeed.speed();
                broadcastState(1, currentOffset, totalLength, speed);
            }

            @Override
            public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator taskSpeed) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                // Restart path: the old task is cleared from the dispatcher and breakpoint store,
                // then rebuilt with one connection and assigned to downloadTask. The tag is
                // removed so the new task ends normally, and the listener is enqueued again.
                if (task.getTag() != null && TextUtils.equals("redownload", task.getTag().toString())) {
                    OkDownload.with().downloadDispatcher().cancel(task.getId());
                    OkDownload.with().breakpointStore().remove(task.getId());
                    downloadTask = task.toBuilder().setConnectionCount(1).build();
                    downloadTask.removeTag();
                    startDownload();
                } else {
                    // The tag is cleared so a later end of this same task is not mistaken for a
                    // restart.
                    task.setTag((Object) null);
                    if (cause == EndCause.COMPLETED) {
                        if (task.getFile() != null && task.getFile().exists()) {
                            // State 3 marks a finished download whose file exists on disk.
                            broadcastState(3, 0, 0, null);
                            if (task.getFile() != null && view != null) {
                                view.onSaved(model.getToken(), FileUtil.formatSize(task.getFile().length()));
                            }

                            // When isSoundEnabled is set, the finished file is opened at once, and
                            // a toast appears only if opening fails.
                            if (model != null && model.isSoundEnabled() && control != null && !FileUtil.openFile(control.getActivity(), task.getFile())) {
                                if (control != null) {
                                    control.toast(control.getContext().getString(R.string.file_open_fail));
                                }
                            }
                        } else {
                            // A COMPLETED cause with no file on disk is treated like a failure:
                            // state 0 plus an error toast.
                            broadcastState(0, 0, 0, null);
                            if (control != null) {
                                control.toast(control.getContext().getString(R.string.download_error));
                            }
                        }
                    } else if (cause == EndCause.CANCELED) {
                        // State 2 is sent for any cancel that is not the restart, including the
                        // one from onReset or onRetry.
                        broadcastState(2, 0, 0, null);
                    } else {
                        broadcastState(0, 0, 0, null);
                        if (control != null) {
                            control.toast(control.getContext().getString(R.string.download_error));
                        }
                    }
                }

            }


            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int currentOffset, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void taskStart(@NonNull DownloadTask task) {
            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex, long contentLength, @NonNull SpeedCalculator taskSpeed) {
            }
        });
    }

    /**
     * The extension is the text from the last dot, lowercased. For example "Plan.PDF" gives
     * ".pdf", which is found in the list string, so the page stored in getLocale() is opened
     * through the plugin registry. A name with no dot, or one ending in a dot, gets the "cannot
     * preview" toast.
     */
    private void previewFile() {
        String fileName = model.getToken();
        String fileType = "";
        if (fileName.contains(".") && !fileName.endsWith(".")) {
            fileType = fileName.substring(fileName.lastIndexOf("."), fileName.length()).toLowerCase();
        }
        if ((!TextUtils.isEmpty(fileType) && ".doc.docx.rtf.xls.xlsx.ppt.pptx.pdf.zip.rar.7z.wps.txt.png.jpg.jpeg.gif"
                .contains(fileType)) && control != null) {
            Map<String, String> datas = new HashMap<>();
            datas.put("pageurl", model.getLocale());
            PluginRegistry.getInstance().invokeByPath(control.getContext(), "ejs.provider.openNewPage", datas, new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResult((JsonObject) response);

                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {
                    if (control != null) {
                        control.toast(errorMsg);
                    }
                }

                public void handleResult(JsonObject jsonObject) {

                }
            });
        } else if (control != null) {
            control.toast(control.getContext().getString(R.string.download_preview_unable));
        }
    }

    /**
     * Posts a bus event tagged with code 4101 and the task URL. sofar, total and speed are added
     * only for state 1, so for example state 1 with 500 of 1000 bytes carries all three, while
     * states 0, 2 and 3 carry only state and url.
     */
    private void broadcastState(int curState, long sofar, long total, String speed) {
        MessageEvent event = new MessageEvent(4101);
        Map<String, Object> params = new HashMap<>();
        params.put("state", curState);
        params.put("url", model.getAppName());
        if (curState == 1) {
            params.put("sofar", sofar);
            params.put("total", total);
            params.put("speed", speed);
        }
        event.extras = params;
        EventBus.getDefault().post(event);
    }
}
