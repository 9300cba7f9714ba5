/*
 * Declares how a list view receives a directory's files with a root flag, or learns that the
 * result is empty.
 */
package com.quaralia.ui.component.filechoose.callback;

import java.io.File;
import java.util.List;

public interface FileListCallback {
    interface OnFileListListener {
        void onFilesShown(List<File> files, Boolean isRootPath);
        void onEmpty();
    }
}
