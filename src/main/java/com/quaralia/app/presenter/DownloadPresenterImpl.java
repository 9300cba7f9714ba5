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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadPresenterImpl implements SettingsContract.SettingsView {

    private SettingsContract.SettingsModel model;
    private ActivityControl control;
    private SettingsContract.SettingsCallback view;
    private com.liulishuo.okdownload.c downloadTask;

    public DownloadPresenterImpl(ActivityControl control, SettingsContract.SettingsCallback view) {

        this.view = view;
        this.control = control;
        model = new DownloadArgs(control.getActivity().getIntent());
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
            view.onSaved(model.getToken(), null);
        }
        createTask();
        syncState();
        if (model.isVibrateEnabled()) {
            if (view != null) {
                view.onError();
            }
            startDownload();
        }
    }

    @Override
    public void onRetry() {

        if (downloadTask.v() != 0) {
            downloadTask.z();
            downloadTask.A();
        }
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
            downloadTask.A();

            if (downloadTask.t() != null && downloadTask.t() == 1) {

                com.liulishuo.okdownload.e.j().a().a(downloadTask.c());
                com.liulishuo.okdownload.e.j().c().b(downloadTask.c());
                File file = downloadTask.m();
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onCancel() {
        if (control != null) {
            if (downloadTask.m() != null && downloadTask.m().exists()) {
                boolean result = FileUtil.openFile(control.getActivity(), downloadTask.m());
                if (!result) {
                    control.toast(control.getContext().getString(R.string.file_open_fail));
                }
            } else {
                control.toast(control.getContext().getString(R.string.file_not_found));
            }
        }
    }

    private void createTask() {
        Map<String, List<String>> headerMap = new HashMap<>();
        List<String> authorizations = new ArrayList<>();
        authorizations.add(ApiServiceFactory.getAuthHeader());
        headerMap.put("Authorization", authorizations);

        String filename = PathUtil.getFolderPath(model.getVersion()) + model.getServerUrl();
        downloadTask = new com.liulishuo.okdownload.c.a_2(
                model.getAppName(),
                filename,
                model.getToken()
        ).b(150).b(!model.isNotifyEnabled()).a(headerMap).a();
    }

    private void syncState() {
        if (com.liulishuo.okdownload.h.a(downloadTask) == com.liulishuo.okdownload.h.a_2.COMPLETED && view != null) {
            view.onStart();
            if (downloadTask.m() != null) {
                view.onSaved(model.getToken(), FileUtil.formatSize(downloadTask.m().length()));
            }
        } else {
            com.liulishuo.okdownload.core.breakpoint.c info = com.liulishuo.okdownload.h.d(downloadTask);
            if (info != null && view != null) {
                view.onProgress(info.f(), info.g(), null);
                view.onComplete();
            }
        }

    }

    private void startDownload() {
        downloadTask.a(new com.liulishuo.okdownload.core.g.b_2() {
            private long totalLength;

            @Override
            public void a(@NonNull com.liulishuo.okdownload.c task, int blockCount, @NonNull Map<String, List<String>> responseHeaderFields) {
                super.a(task, blockCount, responseHeaderFields);
                if (task.t() != null && task.t() == 1) {
                    return;
                }
                // Without a usable Content-Range header the task is restarted with a single connection
                boolean hasRange = false;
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
                    task.a((Object) "redownload");
                    task.A();
                }
            }

            @Override
            public void a(@NonNull com.liulishuo.okdownload.c task, @NonNull com.liulishuo.okdownload.core.breakpoint.c info, boolean fromBreakpoint, @NonNull com.liulishuo.okdownload.core.g.a.b_2.b_3 model) {
                totalLength = info.g();
                broadcastState(1, info.f(), totalLength, null);
            }

            @Override
            public void a(@NonNull com.liulishuo.okdownload.c task, long currentOffset, @NonNull com.liulishuo.okdownload.g taskSpeed) {
                String speed = taskSpeed.f();
                broadcastState(1, currentOffset, totalLength, speed);
            }

            @Override
            public void a(@NonNull com.liulishuo.okdownload.c task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.a_2 info, @NonNull com.liulishuo.okdownload.g taskSpeed) {

            }

            @Override
            public void a(@NonNull com.liulishuo.okdownload.c task, @NonNull com.liulishuo.okdownload.core.a.a_2 cause, @Nullable Exception realCause, @NonNull com.liulishuo.okdownload.g taskSpeed) {
                if (task.w() != null && TextUtils.equals("redownload", task.w().toString())) {
                    com.liulishuo.okdownload.e.j().a().a(task.c());
                    com.liulishuo.okdownload.e.j().c().b(task.c());
                    downloadTask = task.D().a(1).a();
                    downloadTask.z();
                    startDownload();
                } else {
                    task.a((Object) null);
                    if (cause == com.liulishuo.okdownload.core.a.a_2.COMPLETED) {
                        if (task.m() != null && task.m().exists()) {
                            broadcastState(3, 0, 0, null);
                            if (task.m() != null) {
                                view.onSaved(model.getToken(), FileUtil.formatSize(task.m().length()));
                            }

                            if (model != null && model.isSoundEnabled() && !FileUtil.openFile(control.getActivity(), task.m())) {
                                if (control != null) {
                                    control.toast(control.getContext().getString(R.string.file_open_fail));
                                }
                            }
                        } else {
                            broadcastState(0, 0, 0, null);
                            if (control != null) {
                                control.toast(control.getContext().getString(R.string.download_error));
                            }
                        }
                    } else if (cause == com.liulishuo.okdownload.core.a.a_2.CANCELED) {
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
            public void a(@NonNull com.liulishuo.okdownload.c task, int blockIndex, int currentOffset, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void b(@NonNull com.liulishuo.okdownload.c task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void a(@NonNull com.liulishuo.okdownload.c task) {
            }

            @Override
            public void a(@NonNull com.liulishuo.okdownload.c task, int blockIndex, long contentLength, @NonNull com.liulishuo.okdownload.g taskSpeed) {
            }
        });
    }

    private void previewFile() {
        String fileName = model.getToken();
        String fileType = "";
        if (fileName.contains(".") && !fileName.endsWith(".")) {
            fileType = fileName.substring(fileName.lastIndexOf("."), fileName.length()).toLowerCase();
        }
        if ((!TextUtils.isEmpty(fileType) && ".doc.docx.rtf.xls.xlsx.ppt.pptx.pdf.zip.rar.7z.wps.txt.png.jpg.jpeg.gif"
                .contains(fileType)) || control == null) {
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
        } else {
            control.toast(control.getContext().getString(R.string.download_preview_unable));
        }
    }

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
        event.data = params;
        org.greenrobot.eventbus.c.a().c(event);
    }
}
