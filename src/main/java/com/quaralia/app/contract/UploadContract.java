/*
 * Declares upload roles over java.io.File lists. The model groups files as a list of lists,
 * supplies the upload URL and allowed types, and sends one list through an untyped
 * ResponseCallback, with cancel and reset. The callback reports progress as a state plus progress
 * and total counts, per-index results, failures with a reason, and the uploaded groups with a
 * size.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.io.File;
import java.util.List;

public interface UploadContract {
    interface UploadView extends BasePresenter {
        void changeOrder();
        void handleResult(String msg);
        void clickItem(int state);
        void deleteFiles(List<File> files);
        void longClickItem(int index);
        void selectAll(boolean show);
        void openSearch(boolean enabled);
        void changeTab(int progress);
        void refresh();
    }

    interface UploadModel {
        List<List<File>> getFileGroups();
        String getUploadUrl();
        String[] getAllowedTypes();
        boolean isSortAscending();
        boolean canUpload();
        void uploadFiles(List<File> fileList, ResponseCallback callback);
        void cancel();
        void reset();
    }

    interface UploadCallback {
        void onProgress(int state, int progress, int total);
        void onFail(String reason);
        void exitActionMode();
        void onResult(boolean success, int index);
        void onUploaded(List<List<File>> files, int size);
    }
}
