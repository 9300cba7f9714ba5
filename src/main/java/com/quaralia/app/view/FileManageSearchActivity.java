/*
 * Searches one or more root folders on a background task for files whose lowercased names contain
 * the search keyword, and lists them by modification time. Each search scans into fresh local
 * lists, and only the success callback copies them into the two lists the screen holds. A tap
 * either returns the file's absolute path to the caller (select mode) or opens the file. A long
 * press offers open, send and delete, plus a rename path that picks a non-clashing name from the
 * last scan's results. The static launcher writes the intent extras that onCreate reads back.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.FileListAdapter;
import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.common.FileUtil;
import com.quaralia.core.util.task.AsyncTask;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.ItemLongClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

public class FileManageSearchActivity extends CommonSearchActivity implements ItemClickListener, ItemLongClickListener {
    private String[] searchPaths;
    private AsyncTask searchTask;
    /**
     * The same list instance is handed to the adapter, so it is only ever cleared and refilled in
     * place; replacing it would leave the adapter showing the old list.
     */
    private List<File> matchedFiles = new ArrayList<>();
    /**
     * Every regular file seen by the last completed scan, matching or not; only uniqueFileName
     * reads it, to detect name clashes in a folder.
     */
    private List<File> allFiles = new ArrayList<>();
    private FileListAdapter fileAdapter;
    private boolean isSelectMode = false;
    private boolean sortAscending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSelectMode = getIntent().getBooleanExtra("isSelect", false);
        // Null when the caller passed no paths, so the app's file store folder is searched
        // instead.
        searchPaths = getIntent().getStringArrayExtra("path");
        sortAscending = getIntent().getBooleanExtra("isAsc", true);
        if (searchPaths == null) {
            searchPaths = new String[]{PathUtil.getFileStorePath()};
        }
        // Built after the extras are read and before any search, so matchedFiles is already wired
        // to the list when results arrive.
        fileAdapter = new FileListAdapter(this, null, matchedFiles);
        fileAdapter.setOnItemClickListener((ItemClickListener) this);
        fileAdapter.setOnItemLongClickListener((ItemLongClickListener) this);
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultList.setAdapter(fileAdapter);

    }

    @Override
    public void onNbSearch(String query) {
        super.onNbSearch(query);
        // Both lists are emptied before the new scan starts; they are filled again only when that
        // scan succeeds.
        matchedFiles.clear();
        allFiles.clear();
        startSearch();
    }


    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, final int position) {
        // The keyword is recorded only once the user acts on a result, not on every search.
        searchRecordView.saveRecord(keyword);
        if (isSelectMode) {
            Intent intent = new Intent();
            // In select mode the chosen file's absolute path goes back under "resultData" with
            // RESULT_OK, and the screen closes.
            intent.putExtra("resultData", matchedFiles.get(position).getAbsolutePath());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            FileUtil.openFile(pageControl.getActivity(), matchedFiles.get(position));
        }
    }

    @Override
    public void onItemLongClick(final RecyclerView.Adapter adapter, View view, final int position) {
        // Option indices follow this array: 0 open, 1 send, 2 delete.
        DialogHelper.showListDialog(pageControl.getContext(), "", true, new String[]{getString(R.string.myfile_open), getString(R.string.send), getString(R.string.delete)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        searchRecordView.saveRecord(keyword);
                        if (which == 0) {
                            FileUtil.openFile(pageControl.getActivity(), matchedFiles.get(position));
                        } else if (which == 1) {
                            FileUtil.sendFile(pageControl.getContext(), matchedFiles.get(position));
                        } else if (which == 2) {
                            // The entry leaves the list only if the file was really deleted, so
                            // list and disk stay in step; on failure a toast is shown and the list
                            // is unchanged.
                            if (matchedFiles.get(position).delete()) {
                                matchedFiles.remove(position);
                                adapter.notifyDataSetChanged();
                                // Deleting the last result switches the page to the same
                                // empty-result status a search with no hits shows.
                                if (matchedFiles.isEmpty()) {
                                    pageControl.getStatusPage().showStatus(R.mipmap.img_file_none_bg, getString(R.string.search_no_result));
                                }
                            } else {
                                toast(getString(R.string.myfile_delete_fail));
                            }
                        } else if (which == 3) {
                            final String oldFileName = matchedFiles.get(position).getName();

                            final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.epoint_dialog).create();
                            View contentView = View.inflate(getContext(), R.layout.frm_edit_dialog, null);
                            dialog.setView(contentView, 0, 0, 0, 0);
                            final EditText nameInput = (EditText) contentView.findViewById(R.id.im_dialog_et);
                            nameInput.setHint(getString(R.string.myfile_input_name));
                            nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            String oldResultName = oldFileName.substring(0, oldFileName.lastIndexOf("."));
                            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
                            nameInput.setText(oldResultName);
                            nameInput.setSelection(oldResultName.length());
                            ((TextView) contentView.findViewById(R.id.tv_title)).setText(getString(R.string.myfile_rename));
                            ((TextView) contentView.findViewById(R.id.tv_message)).setVisibility(View.GONE);
                            Button okButton = (Button) contentView.findViewById(R.id.btn_positive);
                            Button cancelButton = (Button) contentView.findViewById(R.id.btn_negative);

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String fileName = nameInput.getText().toString();
                                    if (TextUtils.isEmpty(fileName)) {
                                        toast(getString(R.string.myfile_name_no_null));
                                        return;
                                    }
                                    String extension = oldFileName.substring(oldFileName.lastIndexOf("."), oldFileName.length());
                                    // The clash check runs against allFiles, so it sees files
                                    // known from the last scan in this file's folder, not ones
                                    // created since.
                                    String uniqueName = uniqueFileName(matchedFiles.get(position).getParent(), fileName, extension);

                                    File newFile = new File(matchedFiles.get(position).getParent(), uniqueName);
                                    if (matchedFiles.get(position).renameTo(newFile)) {
                                        // A successful rename triggers a full rescan, so the
                                        // renamed file is re-sorted and re-matched against the
                                        // keyword.
                                        allFiles.clear();
                                        matchedFiles.clear();
                                        startSearch();
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        toast(getString(R.string.myfile_rename_fail));
                                    }
                                    dialog.dismiss();
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
    }

    private void startSearch() {
        // One task object is created lazily and reused for every later search.
        if (searchTask == null) {
            searchTask = new AsyncTask();
        }
        // 后台只写本次搜索自己的列表，完成后在主线程交给界面
        final List<File> scannedFiles = new ArrayList<>();
        final List<File> foundFiles = new ArrayList<>();
        // The callable scans and sorts off the main thread; it returns nothing because the results
        // travel through the captured local lists.
        searchTask.execute(new Callable() {
            @Override
            public Object call() {
                scanSearchPaths(scannedFiles, foundFiles);
                Collections.sort(foundFiles, new Comparator<File>() {
                    @Override
                    public int compare(File file, File file1) {
                        // Orders by lastModified, oldest first when sortAscending is true and
                        // newest first otherwise; Long.compareTo avoids the overflow a plain
                        // subtraction could hit.
                        return (sortAscending) ? Long.valueOf(file.lastModified()).compareTo(file1.lastModified()) : Long.valueOf(file1.lastModified()).compareTo(file.lastModified());
                    }
                });
                return null;
            }
        }, new TaskCallback() {
            @Override
            public void onSuccess(Object o) {
                // The finished scan replaces both shared lists at once, and the adapter is
                // notified before the empty or non-empty status is chosen.
                allFiles.clear();
                allFiles.addAll(scannedFiles);
                matchedFiles.clear();
                matchedFiles.addAll(foundFiles);
                fileAdapter.notifyDataSetChanged();
                if (matchedFiles.isEmpty()) {
                    pageControl.getStatusPage().showStatus(R.mipmap.img_file_none_bg, getString(R.string.search_no_result));
                } else {
                    pageControl.getStatusPage().hideStatus();
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    private void scanSearchPaths(List<File> scannedFiles, List<File> foundFiles) {
        // Roots are scanned in array order, so a folder that sits under two listed roots is
        // scanned, and its files added, twice.
        for (String path : searchPaths) {
            scanDirectory(new File(path), scannedFiles, foundFiles);
        }
    }

    /**
     * A root that does not exist, or whose listing returns null (a plain file or an unreadable
     * folder), adds nothing.
     */
    private void scanDirectory(File root, List<File> scannedFiles, List<File> foundFiles) {
        if (root.exists()) {
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    String fileName = file.getName().toLowerCase();
                    // Folders, and any entry whose name ends in ".temp", are descended into rather
                    // than recorded; a ".temp" file then lists as null and adds nothing.
                    if (!file.isFile() || fileName.endsWith(".temp")) {
                        // Skips descent for any path containing ".thumnail", spelled as the code
                        // has it.
                        if (!file.getAbsolutePath().contains(".thumnail")) {
                            scanDirectory(new File(file.getAbsolutePath()), scannedFiles, foundFiles);
                        }
                    } else {
                        scannedFiles.add(file);
                        // The name is lowercased but the keyword is used as given, so a keyword
                        // with capitals matches no file.
                        if (fileName.contains(keyword)) {
                            foundFiles.add(file);
                        }
                    }
                }
            }
        }
    }

    // Appends a "(n)" suffix until no known file in the same directory has the name.
    private String uniqueFileName(String currentDir, String fileName, String extension) {
        // Set when any file in the pass clashes; the method then calls itself on the changed name,
        // so the scan repeats until a full pass finds no clash.
        boolean existsSameName = false;
        int index = 1;
        String name = fileName;
        for (File correctFile : allFiles) {
            if (TextUtils.equals(currentDir, correctFile.getParent()) && TextUtils.equals(name + extension, correctFile.getName())) {
                // Example: "report" clashing with "report.txt" becomes "report(1)"; if
                // "report(1).txt" is met later in the same pass, the trailing "(1)" equals the tag
                // for index 1, so it becomes "report(2)".
                if (name.contains("(") && name.contains(")")) {
                    String sameNameTag = "(" + index + ")";
                    String lastTag = name.substring(name.lastIndexOf("("), name.length());
                    if (TextUtils.equals(sameNameTag, lastTag)) {
                        String oldName = name.substring(0, name.lastIndexOf("("));
                        sameNameTag = "(" + ++index + ")";
                        name = oldName + sameNameTag;
                    } else {
                        // A name with brackets whose last bracketed part is not the current tag
                        // gets a new tag appended, e.g. "a(x)" becomes "a(x)(1)".
                        name = name + sameNameTag;
                    }
                } else {
                    String sameNameTag = "(" + index + ")";
                    name = name + sameNameTag;
                }
                existsSameName = true;
            }
        }
        if (existsSameName) {
            // Each recursive call starts again with index 1 and passes the current name.
            return uniqueFileName(currentDir, name, extension);
        }
        return name + extension;
    }

    /**
     * The extras written here under "isSelect", "path" and "isAsc" are the keys onCreate reads;
     * the result of select mode comes back through requestCode.
     */
    public static void go(Activity context, boolean isSelectMode, String[] path, boolean sortAscending, boolean isRecord, int requestCode) {
        Intent intent = CommonSearchActivity.createIntent("downloadfile", isRecord);
        intent.setClass(context, FileManageSearchActivity.class);
        intent.putExtra("isSelect", isSelectMode);
        intent.putExtra("path", path);
        intent.putExtra("isAsc", sortAscending);
        context.startActivityForResult(intent, requestCode);
    }
}
