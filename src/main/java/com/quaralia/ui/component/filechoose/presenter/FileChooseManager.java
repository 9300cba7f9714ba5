/*
 * Holds the files picked in a file chooser as a process-wide singleton and sends the selection
 * back to the caller. init must run before any other method, because it creates the selection
 * model and the Gson instance. selectFile, deselectFile and clearSelection change the model.
 * refreshView pushes the count, the formatted total size and a non-empty flag to the registered
 * view. returnResult turns the absolute paths into a JSON array, sets it as the activity result
 * and finishes the activity.
 */
package com.quaralia.ui.component.filechoose.presenter;

import android.app.Activity;

import com.quaralia.core.util.misc.ResultUtil;
import com.quaralia.core.util.common.FileUtil;
import com.quaralia.ui.component.filechoose.callback.FileItemCallback;
import com.quaralia.ui.component.filechoose.model.SelectedFiles;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileChooseManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FileChooseManager instance;

    private SelectedFiles model;
    private FileItemCallback.OnItemSelectListener view;

    private Gson gson;

    public static FileChooseManager getInstance() {
        if (instance == null) {
            synchronized (FileChooseManager.class) {
                if (instance == null) {
                    instance = new FileChooseManager();
                }
            }
        }
        return instance;
    }

    public void init(FileItemCallback.OnItemSelectListener view) {
        this.view = view;
        model = new SelectedFiles();
        gson = new Gson();
    }

    public List<File> getSelectedFiles() {
        return model.getFiles();
    }

    public ArrayList<String> getSelectedPaths() {
        return model.getPaths();
    }

    public boolean isFileSelected(File file) {
        return model.contains(file);
    }

    public void selectFile(File file) {
        model.add(file);
    }

    public void deselectFile(File file) {
        model.remove(file);
    }

    public void clearSelection() {
        model.clear();
    }

    public void returnResult(Activity activity) {
        List<String> selectedPathList = new ArrayList<>();
        for (File file : model.getFiles()) {
            selectedPathList.add(file.getAbsolutePath());
        }

        // Dropping the singleton makes the next getInstance call build a fresh manager, which
        // needs init again before any other call.
        instance = null;
        ResultUtil.setResultData(activity, gson.toJson(selectedPathList));
        activity.finish();
    }

    public void refreshView() {
        if (view != null) {
            view.onItemSelected(model.getFiles().size(), FileUtil.formatSize(model.getTotalSize()), model.getPaths().size() > 0);
        }
    }
}
