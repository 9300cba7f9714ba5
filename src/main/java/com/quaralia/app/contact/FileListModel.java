/*
 * Scans one or more root directories for files, sorts them into four groups by extension, and
 * orders each group by modification time for a list screen. The constructor reads a select flag, a
 * title and an optional path from the launching intent, and loads extension lists from resources.
 * The root directories come from that path, or from the file store path plus any paths a plugin
 * returns. cancel() rebuilds the groups from disk and reset() flips their order, both working on
 * the same list objects that getFileGroups() hands out. uploadFiles() deletes the given files
 * through the task executor and then rebuilds the groups.
 */
package com.quaralia.app.contact;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.UploadContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.task.AsyncTask;
import com.quaralia.core.util.task.Task;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class FileListModel implements UploadContract.UploadModel {

    private Context context;
    private boolean selectMode;
    private String title;

    /**
     * Directories to scan. This stays null until initRootPaths assigns it, and while it is null
     * scanPaths scans nothing.
     */
    private String[] rootPaths;
    /**
     * Lookups use the lowercased suffix from the last dot, such as ".pdf", so only entries written
     * in that form match.
     */
    private List<String> wordTypes;
    private List<String> mediaTypes;
    private List<String> zipTypes;
    private AsyncTask taskExecutor;

    /**
     * 文档列表.
     */
    private List<List<File>> fileGroups = new ArrayList<List<File>>();
    /**
     * cancel() clears and refills these four lists in place, so fileGroups keeps pointing at the
     * same objects.
     */
    private List<File> documentFiles = new ArrayList<File>();
    private List<File> mediaFiles = new ArrayList<File>();
    private List<File> zipFiles = new ArrayList<File>();
    private List<File> otherFiles = new ArrayList<File>();
    /**
     * Starts true, which puts the oldest files first.
     */
    private boolean sortAscending = true;

    /**
     * context is assigned before initRootPaths because the plugin call there passes it.
     */
    public FileListModel(Activity activity) {
        this.context = activity;
        this.selectMode = activity.getIntent().getBooleanExtra("isSelect", false);
        this.title = activity.getIntent().getStringExtra("title");
        initRootPaths(activity.getIntent().getStringExtra("path"));

        this.wordTypes = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_word));
        this.mediaTypes = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_media));
        this.zipTypes = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_zip));
        this.taskExecutor = new AsyncTask();
    }

    @Override
    public List<List<File>> getFileGroups() {
        return fileGroups;
    }

    @Override
    public String getUploadUrl() {
        // Returns the intent's "title" extra, which is null if the extra was not set.
        return title;
    }

    @Override
    public void cancel() {

        fileGroups.clear();
        documentFiles.clear();
        mediaFiles.clear();
        zipFiles.clear();
        otherFiles.clear();

        // Scanning only appends to the four lists, so clearing them first keeps a rescan from
        // duplicating entries.
        scanPaths(rootPaths);

        // Group order is fixed: index 0 holds documents, 1 media, 2 archives and 3 everything
        // else.
        fileGroups.add(documentFiles);
        fileGroups.add(mediaFiles);
        fileGroups.add(zipFiles);
        fileGroups.add(otherFiles);

        for (List<File> list : fileGroups) {
            Collections.sort(list, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    // When sortAscending is false the order is reversed, so timestamps 100 and 200
                    // come out as 200 then 100.
                    if (sortAscending) {
                        return Long.compare(file1.lastModified(), file2.lastModified());
                    } else {
                        return Long.compare(file2.lastModified(), file1.lastModified());
                    }
                }
            });
        }
    }

    @Override
    public void reset() {
        // Reversing each list that is already sorted gives the flipped order without reading the
        // timestamps again.
        sortAscending = !sortAscending;
        for (int i = 0; i < fileGroups.size(); i++) {
            Collections.reverse(fileGroups.get(i));
        }
    }

    @Override
    public boolean canUpload() {
        // Returns the intent's "isSelect" extra, which defaults to false.
        return selectMode;
    }

    @Override
    public boolean isSortAscending() {
        return sortAscending;
    }

    @Override
    public String[] getAllowedTypes() {
        // Returns the root directory array itself, or null before it is assigned.
        return rootPaths;
    }

    @Override
    public void uploadFiles(final List<File> files, final ResponseCallback callback) {
        // The Callable deletes each file and its result is ignored. On success the groups are
        // rebuilt from disk before the caller gets a null response. On error no callback is made.
        taskExecutor.execute(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                for (File file : files) {
                    file.delete();
                }

                return null;
            }
        }, new TaskCallback<Object>() {

            @Override
            public void onSuccess(Object data) {
                // 列表由界面读取，在主线程重新扫描
                cancel();
                callback.onResponse(null);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
        // A second Task that does the same deletion and rescan is stored in the executor's task
        // field. This method does not call its run().
        taskExecutor.task = new Task<Object>() {
            @Override
            public Object run() {
                for (File file : files) {
                    file.delete();
                }

                cancel();

                return null;
            }
        };
    }

    private void initRootPaths(String path) {
        // A non-empty path extra wins and becomes the only root.
        if (!TextUtils.isEmpty(path)) {
            rootPaths = new String[]{path};
        } else {
            final String root = PathUtil.getFileStorePath();
            // With the feature on, the roots are the file store path first, then each infolist
            // entry, so two entries give a three-element array. A missing or non-array infolist,
            // or a failure, falls back to the file store path alone.
            if (UserSession.getInstance().isFeatureEnabled("ccim")) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "getFileRootPath");
                PluginRegistry.getInstance().invokeByPath(context, "ccim.provider.localOperation", params, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                        if (data != null && data.get("infolist") instanceof JsonArray) {
                            JsonArray list = data.get("infolist").getAsJsonArray();
                            rootPaths = new String[list.size() + 1];
                            rootPaths[0] = root;
                            for (int i = 0; i < list.size(); i++) {
                                rootPaths[i + 1] = list.get(i).getAsString();
                            }
                        } else {
                            rootPaths = new String[]{root};
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                        rootPaths = new String[]{root};
                    }
                });
            } else {
                rootPaths = new String[]{root};
            }
        }
    }

    // 递归扫描目录，按扩展名分类文件
    private void scanDirectory(String directoryPath) {
        File dir = new File(directoryPath);
        if (dir.exists()) {
            for (File child : dir.listFiles()) {
                // Lowercasing makes both the .temp check and the extension lookup
                // case-insensitive, so "Report.PDF" yields ".pdf".
                String fileName = child.getName().toLowerCase();
                if (child.isFile() && !fileName.endsWith(".temp")) {
                    String fileType = "";
                    int index = fileName.lastIndexOf(".");
                    // A name without a dot, such as "readme", keeps the empty type.
                    if (index > -1) {
                        fileType = fileName.substring(index, fileName.length());
                    }
                    if (wordTypes.contains(fileType)) {
                        documentFiles.add(child);
                    } else if (mediaTypes.contains(fileType)) {
                        mediaFiles.add(child);
                    } else if (zipTypes.contains(fileType)) {
                        zipFiles.add(child);
                    } else {
                        otherFiles.add(child);
                    }
                } else if (child.isDirectory() && !child.getAbsolutePath().contains(".thumnail")) {
                    // Subdirectories are scanned recursively unless their absolute path contains
                    // ".thumnail", which also skips everything below such a folder.
                    scanDirectory(child.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Each root is scanned in order into the shared group lists, so a root listed twice has its
     * files added twice.
     */
    private void scanPaths(String[] paths) {
        if (paths != null) {
            for (String path : paths) {
                scanDirectory(path);
            }
        }
    }
}
