package com.quaralia.ejs.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ApiServiceFactory;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.FileUtil;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.capture.ScreenCaptureManager;
import com.quaralia.ejs.constants.FileChooseConstants;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSViewController;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.component.filechoose.FileChoose2Activity;
import com.quaralia.ui.component.filechoose.FileChooseActivity;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.c;
import com.liulishuo.okdownload.e;
import com.liulishuo.okdownload.g;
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

        if (!TextUtils.isEmpty(fileName)) {
            // 有些fileName带有/，会被当作路径处理，需要替换
            fileName = fileName.replace("/", ":");

        }

        if (isBackground) {
            // 后台下载
            Map<String, List<String>> header = new HashMap<>();
            List<String> authList = new ArrayList<>();
            authList.add(ApiServiceFactory.getAuthHeader());
            header.put("Authorization", authList);
            String dirPath = PathUtil.getDownloadDir(type);
            final c[] taskHolder = new c[1];
            taskHolder[0] = new c.a_2(url, dirPath, fileName).b(150)
                    .b(!redownload).a(header).a();
            taskHolder[0].a(new com.liulishuo.okdownload.core.g.b_2() {

                @Override
                public void a(@NonNull c task, int blockIndex, @NonNull Map<String, List<String>> responseHeaderFields) {
                    super.a(task, blockIndex, responseHeaderFields);

                    if (task.t() != null && task.t() == 1) {
                        return;
                    }

                    boolean canRange = false;

                    if (responseHeaderFields.toString().toLowerCase().contains("content-range")) {
                        for (String key : responseHeaderFields.keySet()) {
                            if ("content-range".equalsIgnoreCase(key)) {
                                for (String value : responseHeaderFields.get(key)) {
                                    if (value.contains("/")) {
                                        canRange = true;
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }

                    if (!canRange) {
                        // 不支持断点，设置重新下载标记
                        task.a((Object) "redownload");
                        task.A();
                    }
                }

                @Override
                public void a(@NonNull c task, int blockIndex, long currentOffset, @NonNull g
                        info) {

                }

                @Override
                public void a(@NonNull c task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.a_2 info, @NonNull g model) {

                }

                @Override
                public void a(@NonNull c task, long totalLength, @NonNull g model) {

                }

                @Override
                public void a(@NonNull c task, @NonNull com.liulishuo.okdownload.core.breakpoint.c info, boolean fromBreakpoint, @NonNull com.liulishuo.okdownload.core.g.a.b_2.b_3 model) {

                }

                @Override
                public void b(@NonNull c task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

                }

                @Override
                public void a(@NonNull c task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                }

                @Override
                public void a(@NonNull c task) {

                }

                @Override
                public void a(@NonNull c task, @NonNull com.liulishuo.okdownload.core.a.a_2 cause, @Nullable Exception realCause, @NonNull g
                        model) {
                    if (task.w() != null && TextUtils.equals("redownload", task.w().toString())) {
                        // 不支持断点，清除原有记录后重新下载
                        e.j().a().a(task.c());
                        e.j().c().b(task.c());
                        taskHolder[0] = task.D().a(1).a();
                        taskHolder[0].z();
                        taskHolder[0].a(this);
                    } else {
                        task.a((Object) null);
                        if (cause == com.liulishuo.okdownload.core.a.a_2.COMPLETED) {
                            // 下载完成
                            Map<String, Object> retValues = new HashMap<>();
                            retValues.put("filePath", task.m() == null ? "" : task.m().getAbsolutePath());
                            callback.applySuccess(retValues);
                            if (openAfterComplete) {
                                FileUtil.openFile(controller.getPageControl().getActivity(), task.m());
                            }
                        } else if (cause == com.liulishuo.okdownload.core.a.a_2.SAME_TASK_BUSY) {
                            File file = task.m();
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            // 重新开始下载
                            taskHolder[0].A();
                            taskHolder[0].z();
                            taskHolder[0].a(this);
                        } else if (cause == com.liulishuo.okdownload.core.a.a_2.CANCELED) {
                            // 取消
                            File file = task.m();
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
                            handleResult((JsonObject) result);
                        }

                        public void handleResult(JsonObject result) {
                            callback.applySuccess();
                        }

                        @Override
                        public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject errorlocation) {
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
            Class.forName("com.quaralia.ui.component.filechoose.FileChoose2Activity");
            hasSupernatant = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (hasSupernatant) {
            FileChoose2Activity.startChoosePlatform(controller.getPageControl().getFragment(), FileChooseConstants.REQUEST_CHOOSE_FILE);
        } else {
            FileChooseActivity.startChoose(controller.getPageControl().getFragment(), FileChooseConstants.REQUEST_CHOOSE_FILE);
        }
        controller.getWebloaderControl().registerEvent("OnChooseFile", callback.getPort());
    }


    /**
     * 文件打开
     */
    public static void openFile(final EJSViewController controller, WebView webView, JSONObject params, final Callback
            callback) {
        String path = params.optString("path");
        File file = new File(path);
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
        if (!oldFile.exists() && !oldFile.isFile()) {
            callback.applyFail(webView.getContext().getString(R.string.file_not_found));
            return;
        }

        if (params.has("newSuffix")) {
            newName += params.optString("newSuffix");
        } else {
            String oldName = oldFile.getName();
            if (oldName.contains(".")) {
                newName += oldName.substring(oldName.lastIndexOf("."), oldName.length());
            }
        }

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
        if (!oldFile.exists()) {
            callback.applyFail(webView.getContext().getString(R.string.file_not_found));
            return;
        }

        try {
            FileUtil.copyFile(oldPath, newPath);
            callback.applySuccess();
        } catch (IOException e) {
            e.printStackTrace();
            callback.applyFail(e.getMessage());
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
            parentFolder.mkdirs();
        }
        String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";

        ScreenCaptureManager.getInstance().
                capture(webView,
                        parentPath,
                        String.valueOf(isFull ? 1 : 0),
                        fileName,
                        controller.getPageControl().getContext(),
                        callback).
                start();
    }
}
