/*
 * Presents local files grouped into tabs, and lets the user pick, open, send, delete or rename
 * them. The model is built from the activity and owns the file groups. Every action reads the
 * group at currentTab, and after any change it hands the full groups back to the view through
 * onUploaded. Picking a file for the caller ends the activity with a JSON result. Renaming runs
 * names through uniqueName, which checks every group so the new name does not clash with any
 * listed file.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contact.FileListModel;
import com.quaralia.app.contract.UploadContract;
import com.quaralia.app.view.FileManageSearchActivity;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToSession;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.ResultUtil;
import com.quaralia.core.util.common.FileUtil;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

public class FileManagePresenterImpl implements UploadContract.UploadView {

    private ActivityControl control;
    private UploadContract.UploadCallback view;
    private UploadContract.UploadModel model;
    /**
     * Index into model.getFileGroups(); it starts at the first tab and changes only in changeTab.
     */
    private int currentTab = 0;

    public FileManagePresenterImpl(ActivityControl control, UploadContract.UploadCallback view) {
        this.control = control;
        this.view = view;
        model = new FileListModel(control.getActivity());
    }

    @Override
    public void start() {

        // The model is cancelled before the first render, and the view then gets getUploadUrl()
        // followed by the groups.
        model.cancel();
        view.onFail(model.getUploadUrl());
        view.onUploaded(model.getFileGroups(), currentTab);
    }

    @Override
    public void changeOrder() {
        // After reset() the groups are rendered again on the same tab.
        model.reset();
        view.onUploaded(model.getFileGroups(), currentTab);
    }

    @Override
    public void openSearch(boolean resultPage) {
        // Passes the model's upload flag, allowed types and sort order, so the search screen
        // follows the same rules.
        FileManageSearchActivity.go(control.getActivity(), model.canUpload(), model.getAllowedTypes(), model.isSortAscending(), resultPage, 1);
    }

    @Override
    public void deleteFiles(final List<File> files) {
        // Nothing is done until the user confirms. A loading indicator covers the model call and
        // is hidden on both success and failure.
        DialogHelper.showConfirmDialog(control.getContext(), control.getContext().getString(R.string.myfile_delete_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                control.showLoading();
                model.uploadFiles(files, new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        control.hideLoading();
                        // On success, action mode ends and the groups are rendered again from the
                        // model.
                        view.exitActionMode();
                        view.onUploaded(model.getFileGroups(), currentTab);
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject ext) {
                        control.hideLoading();
                        control.toast(errorMsg);
                    }
                });
            }
        }, null);
    }


    @Override
    public void changeTab(int currentTab) {

        // Selecting the current tab again is ignored.
        if (this.currentTab == currentTab) {
            return;
        }
        // The view gets the old index, the new index and the new tab's file count; the field
        // changes only after this call.
        view.onProgress(this.currentTab, currentTab, model.getFileGroups().get(currentTab).size());
        this.currentTab = currentTab;
    }

    @Override
    public void clickItem(int index) {
        File uploadFile = model.getFileGroups().get(currentTab).get(index);
        // In pick mode the chosen file is returned to the caller; otherwise it is opened with an
        // outside app.
        if (model.canUpload()) {
            handleResult(uploadFile.getAbsolutePath());
        } else {
            FileUtil.openFile(control.getActivity(), uploadFile);
        }
    }

    @Override
    public void handleResult(String path) {
        // The result is a JSON object with the absolute path and the byte length; it is set as the
        // activity result and the activity finishes.
        JsonObject obj = new JsonObject();
        obj.addProperty("path", path);
        obj.addProperty("size", new File(path).length());
        ResultUtil.setResultData(control.getActivity(), obj.toString());
        control.getActivity().finish();
    }

    @Override
    public void selectAll(boolean visible) {
        view.onResult(visible, currentTab);
    }

    @Override
    public void refresh() {

        // Unlike changeOrder, refresh cancels the model rather than resetting it before rendering
        // again.
        model.cancel();
        view.onUploaded(model.getFileGroups(), currentTab);
    }

    // Appends or increments a "(n)" suffix until no listed file has the same name
    private String uniqueName(String fileName, String ext) {
        // Example with ext ".pdf": for "report", a listed "report.pdf" makes it "report(1)". If
        // "report(1).pdf" comes later in the same pass, the "(1)" tail equals the current suffix,
        // so it becomes "report(2)". Any clash sets renamed, so the method calls itself with the
        // new name and suffix back at 1, and it stops on the first pass with no clash.
        String newName = fileName;
        boolean renamed = false;
        int suffix = 1;
        for (List<File> files : model.getFileGroups()) {
            for (File file : files) {
                if (TextUtils.equals(newName + ext, file.getName())) {
                    if (newName.contains("(") && newName.contains(")")) {
                        if (TextUtils.equals("(" + suffix + ")", newName.substring(newName.lastIndexOf("("), newName.length()))) {
                            String baseName = newName.substring(0, newName.lastIndexOf("("));
                            suffix++;
                            newName = baseName + "(" + suffix + ")";
                        } else {
                            newName = newName + "(" + suffix + ")";
                        }
                    } else {
                        newName = newName + "(" + suffix + ")";
                    }
                    renamed = true;
                }
            }
        }
        if (renamed) {
            return uniqueName(newName, ext);
        }
        return newName + ext;
    }

    @Override
    public void longClickItem(final int position) {
        // The list shows three options (open, send, delete), and the file is looked up again from
        // the current tab when one is chosen.
        DialogHelper.showListDialog(control.getContext(), "", true, new String[]{control.getActivity().getString(R.string.myfile_open), control.getActivity().getString(R.string.send), control.getActivity().getString(R.string.delete)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                final File currentFile = model.getFileGroups().get(currentTab).get(position);
                if (which == 0) {
                    FileUtil.openFile(control.getActivity(), currentFile);
                } else if (which == 1) {
                    // The path is handed over through the shared SendToSession singleton before
                    // SendToActivity starts.
                    SendToSession.getInstance().filePath = currentFile.getPath();
                    SendToActivity.go(control.getActivity());
                } else if (which == 2) {
                    // The entry is removed from the model's list only if the file was actually
                    // deleted, so the list and the disk stay in step.
                    if (currentFile.delete()) {
                        model.getFileGroups().get(currentTab).remove(position);
                        view.onUploaded(model.getFileGroups(), currentTab);
                    } else {
                        control.toast(control.getActivity().getString(R.string.myfile_delete_fail));
                    }
                } else if (which == 3) {

                    final String originalName = currentFile.getName();
                    final AlertDialog dialog = new AlertDialog.Builder(control.getContext(), R.style.epoint_dialog).create();

                    View dialogView = View.inflate(control.getContext(), R.layout.frm_edit_dialog, null);
                    dialog.setView(dialogView, 0, 0, 0, 0);

                    TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
                    TextView tv_message = (TextView) dialogView.findViewById(R.id.tv_message);
                    final EditText input = (EditText) dialogView.findViewById(R.id.im_dialog_et);
                    input.setHint(control.getActivity().getString(R.string.myfile_input_name));
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The name is split at its last dot, so the original name must contain one.
                    // The text box starts with the base name and the cursor at its end.
                    final String originalNamewithout = originalName.substring(0, originalName.lastIndexOf("."));
                    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
                    input.setText(originalNamewithout);
                    input.setSelection(originalNamewithout.length());
                    tv_title.setText(control.getActivity().getString(R.string.myfile_rename));
                    tv_message.setVisibility(View.GONE);

                    Button btn_positive = (Button) dialogView.findViewById(R.id.btn_positive);
                    Button btn_negative = (Button) dialogView.findViewById(R.id.btn_negative);

                    btn_positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String inputName = input.getText().toString();
                            if (!TextUtils.isEmpty(inputName)) {
                                // The original extension is kept, and uniqueName adds a "(n)"
                                // suffix to the typed base name if needed.
                                String suffix = originalName.substring(originalName.lastIndexOf("."), originalName.length());
                                String fileName = uniqueName(inputName, suffix);
                                File newFilePath = new File(currentFile.getParent(), fileName);
                                if (currentFile.renameTo(newFilePath)) {
                                    refresh();
                                } else {
                                    control.toast(control.getActivity().getString(R.string.myfile_rename_fail));
                                }
                            } else {
                                control.toast(control.getActivity().getString(R.string.myfile_name_no_null));
                                // With an empty name the dialog stays open; it is dismissed after
                                // a rename attempt whether it worked or not.
                                return;
                            }
                            dialog.dismiss();
                        }
                    });
                    btn_negative.setOnClickListener(new View.OnClickListener() {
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
}
