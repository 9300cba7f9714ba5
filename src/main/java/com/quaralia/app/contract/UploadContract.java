package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.io.File;
import java.util.List;

public interface UploadContract {
    interface UploadView extends BasePresenter {
        void showProgress();
        void showMessage(String msg);
        void showError(int state);
        void showFiles(List<File> files);
        void removeFile(int index);
        void setUploadVisible(boolean show);
        void setEnabled(boolean enabled);
        void setProgress(int progress);
        void dismiss();
    }

    interface UploadModel {
        List<List<File>> getFileGroups();
        String[] getFilePaths();
        String getAllowedTypes();
        boolean isMultiple();
        boolean canUpload();
        void uploadFiles(List<File> fileList, ResponseCallback callback);
        void cancel();
        void reset();
    }

    interface UploadCallback {
        void onProgress(int state, int progress, int total);
        void onFail(String reason);
        void onStart();
        void onResult(boolean success, int index);
        void onUploaded(List<List<File>> files, int size);
    }
}
