/*
 * Collects every file under one or more root directories and sorts each into one of four lists by
 * its lowercase suffix: documents, media, archives and others, using string-array resources, while
 * every file also goes into an all-files list. The constructor reads intent extras and resolves
 * the roots, possibly through a plugin callback. load then rescans the roots, rebuilds groups in a
 * fixed order and sorts each list by modification time. getGroups returns the same list object
 * across loads, so its contents change on every load call.
 */
package com.quaralia.ui.component.filechoose.model;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.R;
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

public class FileScanner {
    private Context context;
    private List<List<File>> groups = new ArrayList<>();
    private boolean selectMode;
    private List<File> allFiles = new ArrayList<>();
    private List<File> docFiles = new ArrayList<>();
    private List<File> mediaFiles = new ArrayList<>();
    private List<File> zipFiles = new ArrayList<>();
    private List<File> otherFiles = new ArrayList<>();
    private String[] roots;
    private String title;
    private List<String> docSuffixes;
    private List<String> mediaSuffixes;
    private List<String> zipSuffixes;
    private boolean sortAscending = true;


    public FileScanner(Activity activity) {
        context = activity;
        selectMode = activity.getIntent().getBooleanExtra("isSelect", false);
        title = activity.getIntent().getStringExtra("title");
        String path = activity.getIntent().getStringExtra("path");

        // A file_sort resource value of "0" gives oldest-first order; any other value gives
        // newest-first.
        sortAscending = TextUtils.equals("0", activity.getResources().getString(R.string.file_sort));

        resolveRoots(path);

        docSuffixes = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_word));
        mediaSuffixes = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_media));
        zipSuffixes = Arrays.asList(activity.getResources().getStringArray(R.array.file_type_zip));
    }

    public List<List<File>> getGroups() {
        return groups;
    }

    public void load() {
        // Every list is cleared first, so repeated loads do not pile up files from earlier scans.
        groups.clear();
        allFiles.clear();
        docFiles.clear();
        mediaFiles.clear();
        zipFiles.clear();
        otherFiles.clear();

        scanRoots(roots);

        // Callers rely on this group order by index: 0 all, 1 documents, 2 media, 3 archives, 4
        // others.
        groups.add(allFiles);
        groups.add(docFiles);
        groups.add(mediaFiles);
        groups.add(zipFiles);
        groups.add(otherFiles);

        for (List<File> list : groups) {
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByTime((File) o1, (File) o2);
                }

                public int compareByTime(File file1, File file2) {
                    //默认文件升序排列
                    long diff = 0;
                    if (sortAscending) {
                        diff = file1.lastModified() - file2.lastModified();
                    } else {
                        diff = file2.lastModified() - file1.lastModified();
                    }

                    // The long difference is reduced to its sign rather than cast to int, which
                    // could overflow. For example, times 1000 and 3000 in ascending order give
                    // -2000, so -1.
                    if (diff == 0)
                        return 0;
                    else if (diff > 0)
                        return 1;
                    else
                        return -1;
                }
            });
        }
    }

    private void resolveRoots(String inputPath) {
        // An explicit path from the intent becomes the only root and skips the storage lookup.
        if (!TextUtils.isEmpty(inputPath)) {
            // 指定路径
            this.roots = new String[]{inputPath};
        } else {
            final String rootPath = PathUtil.getStoragePath();
            // With the ccim feature enabled, the plugin is asked for extra roots. roots is
            // assigned only inside the callback, and scanRoots treats a still-null array as
            // nothing to scan.
            if (UserSession.getInstance().isFeatureEnabled("ccim")) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("method", "getFileRootPath");

                PluginRegistry.getInstance().invokeByPath(context, "ccim.provider.localOperation", param, new ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((JsonObject) o);
                    }

                    @Override
                    public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                        roots = new String[]{rootPath};
                    }

                    public void handleResponse(JsonObject response) {
                        if (response != null && response.get("infolist") instanceof JsonArray) {
                            JsonArray infoList = response.get("infolist").getAsJsonArray();
                            // The storage path comes first, then each infolist entry in order; two
                            // entries give a three-element array.
                            roots = new String[infoList.size() + 1];
                            roots[0] = rootPath;
                            int index = 0;
                            while (index < infoList.size()) {
                                roots[index + 1] = infoList.get(index).getAsString();
                                index++;
                            }
                        } else {
                            // A missing or non-array infolist falls back to the storage path
                            // alone, as a failure does.
                            roots = new String[]{rootPath};
                        }
                    }
                });
            } else {
                roots = new String[]{rootPath};
            }
        }
    }

    private void scanDirectory(String rootPath) {
        File folder = new File(rootPath);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            // listFiles() returns null for unreadable directories
            if (files == null) {
                return;
            }
            for (File file : files) {
                String name = file.getName().toLowerCase();

                // Files ending in .temp are skipped entirely, so they appear in no list.
                if (file.isFile() && !name.endsWith(".temp")) {
                    String suffix = "";
                    int dotIndex = name.lastIndexOf(".");
                    // The suffix keeps its dot and is lowercase; for example, Report.PDF gives
                    // .pdf, and a name with no dot gets an empty suffix.
                    if (dotIndex > -1) {
                        suffix = name.substring(dotIndex, name.length());

                    }

                    // The category checks run in order, so a suffix listed in several arrays goes
                    // to the first match; every file also goes into allFiles.
                    if (docSuffixes.contains(suffix)) {
                        docFiles.add(file);
                    } else if (mediaSuffixes.contains(suffix)) {
                        mediaFiles.add(file);
                    } else if (zipSuffixes.contains(suffix)) {
                        zipFiles.add(file);
                    } else {
                        otherFiles.add(file);
                    }

                    allFiles.add(file);
                } else if (file.isDirectory() && !file.getAbsolutePath().contains(".thumnail")) {
                    scanDirectory(file.getAbsolutePath());
                }
            }
        }
    }

    private void scanRoots(String[] roots) {
        if (roots != null) {
            for (String rootPath : roots) {
                scanDirectory(rootPath);
            }
        }
    }


}
