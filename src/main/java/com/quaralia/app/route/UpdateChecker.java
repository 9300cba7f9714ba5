/*
 * Checks the server for a newer app version, shows an update dialog, and downloads and opens the
 * APK when the user confirms. requestUpdate sends AppApi.checkUpdate through SimpleRequest and
 * stores the reply with setUpdateBean. If the caller gave no callback and the host Activity is
 * still alive, it then calls showUpdateDialog. The class is its own dialog click and dismiss
 * listener. The positive button starts an OkDownload task whose listener drives an optional
 * ProgressDialog2 and opens the file when done. Dismissing records today's date, so the dialog
 * stays hidden for the rest of that day unless forceShow is set. The checking flag is shared by
 * the request, the dialog and the download to block overlapping work.
 */
package com.quaralia.app.route;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.api.AppApi;
import com.quaralia.app.bean.UpdateBean;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.misc.DateUtil;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.common.FileUtil;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.quaralia.ui.widget.progress.ProgressDialog2;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 更新控制器
 */
public class UpdateChecker implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Last server reply, replaced on each successful check; read by hasNewVersion, the dialog text
     * and the download step.
     */
    private UpdateBean updateBean;

    /**
     * Host for context, activity and toasts; release sets it to null.
     */
    private ActivityControl control;

    /**
     * Installed version name; any string difference from the server's versionname counts as a new
     * version.
     */
    private String currentVersion;

    // 是否正在检测中
    private boolean checking = false;

    // 无新版本时是否提示
    private boolean toastIfNoUpdate = true;
    // 是否展示下载进度条，默认false
    private boolean showProgress = false;

    // 强制弹出对话框
    private boolean forceShow;

    /**
     * Created on the first confirm while showProgress is on, then reused on later confirms.
     */
    private ProgressDialog2 progressDialog;

    /**
     * Config key holding the yyyyMMdd date of the last dialog dismissal.
     */
    private final String cancelKey = "UpdateCancel";

    public UpdateChecker(ActivityControl control) {
        this.control = control;
        // Read once here; hasNewVersion compares against this value for the life of the checker.
        currentVersion = ClipboardUtil.getVersionName(control.getContext());
    }

    public void checkUpdate() {
        // Passes no callback, so the result is shown through showUpdateDialog.
        requestUpdate(null);
    }

    public void setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
    }

    public boolean isChecking() {
        return checking;
    }

    /**
     * 设置是否展示下载进度条
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void requestUpdate(ResponseCallback<UpdateBean> callback) {
        if (control == null) {
            return;
        }
        // An ongoing check, an open dialog or a running download keeps checking true, so repeat
        // calls return without a request.
        if (checking) {
            return;
        }

        Call<ResponseBody> call = AppApi.checkUpdate();
        // A null call reports code -1 with no message and leaves checking false.
        if (call == null) {
            if (callback != null) {
                callback.onFailure(-1, null, null);
            }
            return;
        }

        // Set only once a call exists, so the early return above never leaves the flag set.
        checking = true;

        SimpleRequest simpleRequest = new SimpleRequest(call, new ResponseCallback<UpdateBean>() {
            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject extraData) {
                // The flag is cleared before reporting so a caller can retry from its failure
                // handler; without a callback the error message is toasted.
                checking = false;
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage, extraData);
                } else if (control != null) {
                    control.toast(errorMessage);
                }
            }

            @Override
            public void onResponse(UpdateBean obj) {
                handleUpdate(obj);
            }

            public void handleUpdate(UpdateBean bean) {
                // The bean is stored before the callback runs; the callback receives null, so
                // callers read the result through hasNewVersion or showUpdateDialog.
                setUpdateBean(bean);
                checking = false;

                if (callback != null) {
                    callback.onResponse(null);
                    return;
                }

                // 有新版本显示对话框
                if (control != null && control.getActivity() != null && !control.getActivity().isFinishing()) {
                    // Runs only while the host Activity exists and is not finishing.
                    showUpdateDialog();
                }
            }

        });
        simpleRequest.call();
    }

    /**
     * 是否没有更新时toast提示
     *
     * @param toastIfNoUpdate 默认true
     */
    public void setToastIfNoUpdate(boolean toastIfNoUpdate) {
        this.toastIfNoUpdate = toastIfNoUpdate;
    }

    public void setUpdateBean(UpdateBean updateBean) {
        this.updateBean = updateBean;
    }

    public void showUpdateDialog() {
        if (hasNewVersion()) {//发现新版本，提示用户更新
            // forceShow skips the once-a-day limit; otherwise the dialog appears only when the
            // stored dismissal date differs from today's yyyyMMdd string.
            if ((control != null && forceShow) || !ConfigStore.getConfigValue(cancelKey).equals(DateUtil.format3(new Date(), "yyyyMMdd"))) {
                // Skipped when the host Activity is not the app's current Activity.
                if (AppContext.getInstance().getCurrentActivity() != control.getActivity()) {
                    return;
                }

                if (checking) {
                    return;
                }
                // Stays true while the dialog is open; onDismiss clears it.
                checking = true;
                DialogHelper.showCustomDialog(control.getContext(), R.mipmap.img_update_pic, 0, 1, control.getContext().getString(R.string.about_hasnew) + ":V" + updateBean.versionname, updateBean.message, false,
                        control.getContext().getString(R.string.update_now), this, this, this);
            }
        } else {
            // No new version: clears the flag and toasts the no-update text unless
            // setToastIfNoUpdate(false) was called.
            checking = false;
            if (control != null && toastIfNoUpdate) {
                control.toast(control.getContext().getString(R.string.about_noupdate));
            }
        }
    }

    /**
     * 判断是否有新版
     *
     * @return true:有；false:没有
     */
    public boolean hasNewVersion() {
        // A missing bean or empty versionname means no update; otherwise any mismatch, e.g.
        // current "2.1" against server "2.0", returns true.
        return updateBean != null && !TextUtils.isEmpty(updateBean.versionname) && !TextUtils.equals(currentVersion, updateBean.versionname);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, hiding the non-forced dialog for the rest of the day and
        // freeing the flag.
        ConfigStore.setConfigValue(cancelKey, DateUtil.format3(new Date(), "yyyyMMdd"));
        checking = false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // 点击确定下载
            if (control != null && TextUtils.isEmpty(updateBean.url)) {
                ToastUtil.show(control.getContext(), control.getContext().getString(R.string.download_error));
                return;
            }
            // The progress dialog cannot be closed by touch or the back key, so only taskEnd
            // closes it.
            if (control != null && progressDialog == null && showProgress) {
                progressDialog = new ProgressDialog2(control.getContext());
                progressDialog.setIcon(R.mipmap.img_refresh_pic);
                progressDialog.setMessage(control.getContext().getString(R.string.update_downloading));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false); // 禁止后退键
            }

            // Target is the download directory plus versionname and ".apk"; any existing file
            // there is deleted so the download starts from zero.
            String path = PathUtil.getDownloadPath() + updateBean.versionname + ".apk";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            // Progress callbacks come at least 150 ms apart, and setPassIfAlreadyCompleted(false)
            // forces a real transfer even if an earlier task for this URL and file completed.
            DownloadTask downloadTask = new DownloadTask.Builder(updateBean.url, file).setMinIntervalMillisCallbackProcess(150).setPassIfAlreadyCompleted(false).build();
            // Cancels any running task with the same id and removes its saved breakpoint, so
            // nothing resumes from a partial file.
            OkDownload.with().downloadDispatcher().cancel(downloadTask.getId());
            OkDownload.with().breakpointStore().remove(downloadTask.getId());
            downloadTask.enqueue(new DownloadListener4WithSpeed() {
                private long totalLength;

                @Override
                public void taskStart(@NonNull DownloadTask task) {
                    // checking stays true for the whole download, blocking new checks and dialogs.
                    checking = true;
                    if (showProgress && progressDialog != null) {
                        progressDialog.show();
                        progressDialog.startLoadingAnimation();
                        progressDialog.setProgress(0, 0);
                    }
                }

                @Override
                public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                    // Saved for progress, which treats -1 as an unknown size.
                    totalLength = info.getTotalLength();
                }

                @Override
                public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator cause) {
                    if (showProgress && progressDialog != null) {
                        if (totalLength == -1) {
                            progressDialog.setIndeterminate(true); // 文件大小未知时进度条持续滚动
                        } else {
                            String totalLengthFormat = FileUtil.formatSize(totalLength);
                            // Fraction times the bar's max gives the position, e.g. 5 MB of 20 MB
                            // with max 100 gives 25; the formatted total has its last character
                            // removed and is parsed as a double.
                            float value = (float) currentOffset / totalLength;
                            progressDialog.setProgress((int) (value * progressDialog.getMax()), Double.parseDouble(totalLengthFormat.substring(0, totalLengthFormat.length() - 1)));
                        }
                    }
                }

                @Override
                public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause endCause, @Nullable Exception exception, @NonNull SpeedCalculator realCause) {
                    // Every end cause clears the tag and the flag, so a new check can run
                    // afterwards.
                    task.setTag((Object) null);
                    checking = false;
                    if (control != null && endCause == EndCause.COMPLETED) {
                        // The progress dialog is dismissed only while the host Activity is alive.
                        if (progressDialog != null && progressDialog.isShowing() && control.getActivity() != null && !control.getActivity().isFinishing()) {
                            progressDialog.dismiss();
                        }
                        if (control.getContext() == null) {
                            return;
                        }
                        // Passes the finished APK file to FileUtil.openFile with the host
                        // Activity.
                        FileUtil.openFile(control.getActivity(), task.getFile(), false);
                    } else {
                        // Any end other than COMPLETED closes the progress dialog and toasts the
                        // file name followed by the download error text.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (control != null) {
                            ToastUtil.show(control.getContext(), task.getFilename() + control.getContext().getString(R.string.download_error));
                        }
                    }
                }

                // Per-block and connection events need no handling; progress and taskEnd do all
                // the reporting.
                @Override
                public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator cause) {
                }

                @Override
                public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> headers) {
                }

                @Override
                public void progressBlock(@NonNull DownloadTask task, int blockIndex, long contentLength, @NonNull SpeedCalculator cause) {
                }

                @Override
                public void connectStart(@NonNull DownloadTask task, int blockCount, @NonNull Map<String, List<String>> headers) {
                }
            });
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            // When must is 1 the neutral button only toasts the must-update notice and keeps the
            // dialog open; any other value dismisses it.
            if (updateBean.must == 1) {
                // 强制更新
                ToastUtil.show(control.getContext(), control.getContext().getString(R.string.must_update));
            } else {
                dialog.dismiss();
            }
        }
    }

    public void release() {
        // Drops the control reference; the request and download callbacks check it for null before
        // use.
        if (control != null) {
            control = null;
        }
    }
}
