/*
 * Serves file operations to web pages through a bridge object registered as "io": downloading,
 * choosing, opening, deleting, renaming, copying, sizing files and taking screenshots. Each public
 * static method reads its arguments from the JSON params and reports through the Callback with
 * applySuccess or applyFail. selectFile is the exception: it only stores the callback port for a
 * later page result. Delete, rename and copy first pass their paths through isInStorage.
 * Background downloads run on OkDownload, whose listener can restart the task with one connection
 * when the server shows no range support.
 */
package com.quaralia.ejs.api;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ApiServiceFactory;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.FileUtil;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ejs.R;
import com.quaralia.ejs.control.WebloaderControl;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.screenshot.ScreenCaptureManager;
import com.quaralia.ejs.view.EJSViewController;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.component.filechoose.FileChoose2Activity;
import com.quaralia.ui.component.filechoose.FileChooseActivity;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 文件管理
 */

public class IOApi implements IBridgeImpl {
    public static String RegisterName = "io";

    /**
     * 文件下载
     */
    public static void downloadFile(final EJSViewController controller, WebView webView, JSONObject params, final
    Callback callback) {
        String url = params.optString("url");
        String fileName = params.optString("fileName");
        String type = params.optString("type");
        // These flags are true only when the value reads as "1"; a missing key, "true" or "yes"
        // all give false.
        boolean redownload = "1".equals(params.optString("reDownloaded"));
        boolean isBackground = "1".equals(params.optString("isBackground"));
        boolean defaultStart = "1".equals(params.optString("defaultStart"));
        final boolean openAfterComplete = "1".equals(params.optString("openAfterComplete"));
        if (TextUtils.isEmpty(url)) {
            callback.applyFail("地址不能为空");
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            callback.applyFail("地址有误");
            return;
        }

        // For example "a/b.pdf" becomes "a:b.pdf", so the file stays directly in the download
        // directory.
        if (!TextUtils.isEmpty(fileName)) {
            // 有些fileName带有/，会被当作路径处理，需要替换
            fileName = fileName.replace("/", ":");

        }

        if (isBackground) {
            // 后台下载
            Map<String, List<String>> header = new HashMap<>();
            // The Authorization entry is put into the header map either way; for a foreign host
            // its list is just empty.
            List<String> authList = new ArrayList<>();
            // 认证头只发给平台所在的服务器
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(UserSession.getInstance().getPlatformUrl()).getHost())) {
                // TextUtils.equals also treats two null hosts as equal, so this branch is reached
                // when neither URL parses to a host.
                authList.add(ApiServiceFactory.getAuthHeader());
            }
            header.put("Authorization", authList);
            String dirPath = PathUtil.getDownloadDir(type);
            // A one-element array lets the anonymous listener replace the task when it
            // re-enqueues, since captured locals must be effectively final.
            final DownloadTask[] taskHolder = new DownloadTask[1];
            // Progress callbacks fire at most every 150 ms; with redownload false, OkDownload ends
            // an already completed file as COMPLETED without fetching it again.
            taskHolder[0] = new DownloadTask.Builder(url, dirPath, fileName).setMinIntervalMillisCallbackProcess(150)
                    .setPassIfAlreadyCompleted(!redownload).setHeaderMapFields(header).build();
            taskHolder[0].enqueue(new DownloadListener4WithSpeed() {

                @Override
                public void connectTrialEnd(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> responseHeaderFields) {
                    super.connectTrialEnd(task, blockIndex, responseHeaderFields);

                    // The retry built in taskEnd has its connection count set to 1, so it skips
                    // the range check and cannot be cancelled again in a loop.
                    if (task.getSetConnectionCount() != null && task.getSetConnectionCount() == 1) {
                        return;
                    }

                    boolean canRange = false;

                    // The whole-map string test is a quick pre-check; range support then needs a
                    // Content-Range value containing "/", as in "bytes 0-0/1024".
                    if (responseHeaderFields.toString().toLowerCase().contains("content-range")) {
                        for (String key : responseHeaderFields.keySet()) {
                            if ("content-range".equalsIgnoreCase(key)) {
                                for (String value : responseHeaderFields.get(key)) {
                                    if (value.contains("/")) {
                                        canRange = true;
                                        break;
                                    }
                                }
                                // Only the first content-range key is examined, even when none of
                                // its values matched.
                                break;
                            }
                        }
                    }

                    if (!canRange) {
                        // 不支持断点，设置重新下载标记
                        task.setTag((Object) "redownload");
                        // Cancelling makes OkDownload call taskEnd, where the "redownload" tag
                        // sends it to the restart branch instead of the CANCELED branch.
                        task.cancel();
                    }
                }

                // These overrides are empty; the page gets no progress, only the final outcome
                // from taskEnd.
                @Override
                public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentOffset, @NonNull SpeedCalculator
                        info) {

                }

                @Override
                public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator model) {

                }

                @Override
                public void progress(@NonNull DownloadTask task, long totalLength, @NonNull SpeedCalculator model) {

                }

                @Override
                public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {

                }

                @Override
                public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

                }

                @Override
                public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                }

                @Override
                public void taskStart(@NonNull DownloadTask task) {

                }

                @Override
                public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator
                        model) {
                    // The tag is checked before the cause, so a cancel raised by connectTrialEnd
                    // is not handled as a user cancel that deletes the file.
                    if (task.getTag() != null && TextUtils.equals("redownload", task.getTag().toString())) {
                        // 不支持断点，清除原有记录后重新下载
                        OkDownload.with().downloadDispatcher().cancel(task.getId());
                        OkDownload.with().breakpointStore().remove(task.getId());
                        // The rebuilt task uses a single connection, so connectTrialEnd returns
                        // early for it and it runs to the end.
                        taskHolder[0] = task.toBuilder().setConnectionCount(1).build();
                        taskHolder[0].removeTag();
                        // Re-enqueuing with this same listener keeps the original callback and
                        // openAfterComplete flag for the retry.
                        taskHolder[0].enqueue(this);
                    } else {
                        task.setTag((Object) null);
                        if (cause == EndCause.COMPLETED) {
                            // 下载完成
                            Map<String, Object> retValues = new HashMap<>();
                            // The page receives an empty string as filePath when the task has no
                            // file.
                            retValues.put("filePath", task.getFile() == null ? "" : task.getFile().getAbsolutePath());
                            callback.applySuccess(retValues);
                            if (openAfterComplete) {
                                // Opening happens after success is reported, and its boolean
                                // result is ignored.
                                FileUtil.openFile(controller.getPageControl().getActivity(), task.getFile());
                            }
                        } else if (cause == EndCause.SAME_TASK_BUSY) {
                            // On SAME_TASK_BUSY the local file is deleted and the current task in
                            // the holder is enqueued again with this listener.
                            File file = task.getFile();
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            // 重新开始下载
                            taskHolder[0].cancel();
                            taskHolder[0].removeTag();
                            taskHolder[0].enqueue(this);
                        } else if (cause == EndCause.CANCELED) {
                            // 取消
                            File file = task.getFile();
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                        } else {
                            // 错误信息返回
                            callback.applyFail(cause.toString());
                        }
                    }
                }
            });
        } else {
            // 打开下载界面
            Map<String, String> data = new HashMap<>();
            // The foreground path renames the keys (filename, autoopen, autostart) and encodes the
            // flags as "1" or "0" for the openNewPage provider.
            data.put("method", "goDownloadFile");
            data.put("url", url);
            data.put("filename", fileName);
            data.put("redownload", redownload ? "1" : "0");
            data.put("type", type);
            data.put("autoopen", openAfterComplete ? "1" : "0");
            data.put("autostart", defaultStart ? "1" : "0");
            PluginRegistry.getInstance().invokeByPath(webView.getContext(), "workplatform.provider.openNewPage", data,
                    new ResponseCallback() {
                        @Override
                        public void onResponse(Object result) {
                            // The result object is not used; success carries no data once the page
                            // is opened.
                            handleResult((JsonObject) result);
                        }

                        public void handleResult(JsonObject result) {
                            callback.applySuccess();
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject errorlocation) {
                            // msg is nullable, so the page may receive a failure with a null
                            // message.
                            callback.applyFail(msg);
                        }
                    });
        }
    }

    /**
     * 选择文件
     */
    public static void selectFile(final EJSViewController controller, WebView webView, JSONObject params, final
    Callback callback) {
        boolean hasSupernatant = false;
        try {
            // The class lookup picks the newer chooser when it is on the classpath and falls back
            // to FileChooseActivity otherwise.
            Class.forName("com.quaralia.ui.component.filechoose.FileChoose2Activity");
            hasSupernatant = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (hasSupernatant) {
            FileChoose2Activity.startChoosePlatform(controller.getPageControl().getFragment(), WebloaderControl.REQUEST_CHOOSE_FILE);
        } else {
            FileChooseActivity.startChooseSupport(controller.getPageControl().getFragment(), WebloaderControl.REQUEST_CHOOSE_FILE);
        }
        // The callback port is stored under "OnChooseFile" so the chosen file, returned for
        // REQUEST_CHOOSE_FILE, can be delivered to the page later.
        controller.getWebloaderControl().putPageResult("OnChooseFile", callback.getPort());
    }


    /**
     * 文件打开
     */
    public static void openFile(final EJSViewController controller, WebView webView, JSONObject params, final Callback
            callback) {
        String path = params.optString("path");
        File file = new File(path);
        // A missing "path" gives new File(""), which does not exist, so it fails here; this method
        // does no storage-root check.
        if (!file.exists() || file.isDirectory()) {
            callback.applyFail(controller.getPageControl().getContext().getString(R.string.status_request_error));
            return;
        }
        if (FileUtil.openFile(controller.getPageControl().getActivity(), file)) {
            callback.applySuccess();
        } else {
            callback.applyFail(webView.getContext().getString(R.string.file_open_fail));
        }
    }

    /**
     * 文件删除
     */
    public static void deleteFile(final EJSViewController controller, WebView webView, JSONObject params, final
    Callback callback) {
        String path = params.optString("path");
        // Success is reported without checking what FileUtil.deleteFile actually removed.
        if (!isInStorage(path)) {
            callback.applyFail("路径有误");
            return;
        }
        FileUtil.deleteFile(new File(path));
        callback.applySuccess();
    }

    /**
     * 重命名文件
     */
    public static void renameFile(final EJSViewController controller, WebView webView, JSONObject params, final
    Callback callback) {
        String path = params.optString("path");
        String newName = params.optString("newName");
        File oldFile = new File(path);
        if (!isInStorage(path)) {
            callback.applyFail("路径有误");
            return;
        }
        // Only a path that does not exist fails here; an existing directory passes this check.
        if (!oldFile.exists() && !oldFile.isFile()) {
            callback.applyFail(webView.getContext().getString(R.string.file_not_found));
            return;
        }

        // With "newSuffix" present it is appended as given, even if empty; otherwise the old
        // extension is kept, so "report.pdf" renamed "q3" gives "q3.pdf" and "a.tar.gz" keeps only
        // ".gz".
        if (params.has("newSuffix")) {
            newName += params.optString("newSuffix");
        } else {
            String oldName = oldFile.getName();
            if (oldName.contains(".")) {
                newName += oldName.substring(oldName.lastIndexOf("."), oldName.length());
            }
        }

        // The new file lands in the old file's directory; renameTo returns false rather than
        // throwing on failure.
        File newFile = new File(oldFile.getParent(), newName);
        if (oldFile.renameTo(newFile)) {
            Map<String, Object> retValues = new HashMap<>();
            retValues.put("path", newFile.getAbsolutePath());
            callback.applySuccess((Object) retValues);
        } else {
            callback.applyFail("重命名失败");
        }
    }

    /**
     * 复制文件
     */
    public static void copyFile(final EJSViewController controller, WebView webView, JSONObject params, final Callback
            callback) {
        String oldPath = params.optString("path");
        String newPath = params.optString("newPath");
        File oldFile = new File(oldPath);
        // Both source and target must sit under the storage root before the source is checked for
        // existence.
        if (!isInStorage(oldPath) || !isInStorage(newPath)) {
            callback.applyFail("路径有误");
            return;
        }
        if (!oldFile.exists()) {
            callback.applyFail(webView.getContext().getString(R.string.file_not_found));
            return;
        }

        if (FileUtil.copyFile(oldPath, newPath)) {
            callback.applySuccess();
        } else {
            callback.applyFail("复制失败");
        }
    }

    /**
     * 路径是否在应用存储目录内，页面只能删除、重命名、复制其中的文件
     */
    private static boolean isInStorage(String path) {
        try {
            // Canonical paths resolve ".." and symbolic links; the appended separator rejects the
            // root itself and siblings, so with root "/s/app" the path "/s/app2/x" fails while
            // "/s/app/x" passes.
            return new File(path).getCanonicalPath().startsWith(new File(PathUtil.getStoragePath()).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside storage.
            return false;
        }
    }

    /**
     * 获取文件大小（字节）
     */
    public static void getFileSize(final EJSViewController controller, WebView webView, JSONObject params, final
    Callback callback) {
        String path = params.optString("path");
        File file = new File(path);
        if (!file.exists()) {
            callback.applyFail(webView.getContext().getString(R.string.file_not_found));
            return;
        }

        Map<String, Object> retValues = new HashMap<>();
        // The byte count is returned as a string, such as "2048"; like openFile, there is no
        // storage-root check.
        retValues.put("size", "" + file.length());
        callback.applySuccess((Object) retValues);
    }

    /**
     * 应用截图
     */
    public static void screenShot(final EJSViewController controller, final WebView webView, JSONObject params, final
    Callback callback) {
        // 截屏类型，默认1，其他值按0处理
        int captureType = params.optInt("captureType", 1);
        boolean isFull = (captureType == 1);

        // 获得路径
        String parentPath = PathUtil.getScreenshotPath();
        File parentFolder = new File(parentPath);
        if (!parentFolder.exists()) {
            // The result of mkdirs is not checked.
            parentFolder.mkdirs();
        }
        // The name is the current time in milliseconds plus ".jpg", so two captures in the same
        // millisecond would share a name.
        String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";

        // init must run before capture; the Callback goes to ScreenCaptureManager, which reports
        // the outcome, so this method never calls it directly.
        ScreenCaptureManager.getInstance().
                init(webView,
                        parentPath,
                        String.valueOf(isFull ? 1 : 0),
                        fileName,
                        controller.getPageControl().getContext(),
                        callback).
                capture();
    }
}
