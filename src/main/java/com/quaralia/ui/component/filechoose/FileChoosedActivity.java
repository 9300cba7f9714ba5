/*
 * Lists the files currently held by FileChooseManager and lets the user clear them. The list is
 * copied once when the screen is built, and the adapter is bound to that copy. The clear button
 * empties the manager's selection and the copy, refreshes the list and shows an empty-state page.
 */
package com.quaralia.ui.component.filechoose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.filechoose.adapter.FileListAdapter;
import com.quaralia.ui.component.filechoose.presenter.FileChooseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选择文件预览界面
 */
public class FileChoosedActivity extends FrmBaseActivity {

    private RecyclerView recyclerView;
    private FileListAdapter adapter;
    /**
     * Local copy that the adapter is bound to. Clearing it and notifying the adapter empties the
     * visible list without rebuilding the adapter.
     */
    private List<File> selectedFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_filechoose_local_fragment);
        initViews();

    }

    private void initViews() {
        setTitle(R.string.file_selected_title);
        getNbViewHolder().rightTexts[0].setVisibility(View.VISIBLE);
        getNbViewHolder().rightTexts[0].setText(R.string.file_clear);

        recyclerView = (RecyclerView) findViewById(R.id.choose_file_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        selectedFiles.clear();
        selectedFiles.addAll(FileChooseManager.getInstance().getSelectedFiles());
        adapter = new FileListAdapter(getContext(), selectedFiles);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onNbRight(View v, int index) {
        super.onNbRight(v, index);
        // Slot 0 is the clear button set up in initViews. It clears the manager first so other
        // screens see the empty selection when they resume.
        if (index == 0) {
            //清空选择记录
            FileChooseManager.getInstance().clearSelection();
            selectedFiles.clear();
            adapter.notifyDataSetChanged();
            pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, pageControl.getContext().getString(R.string.file_choose_empty));

        }
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FileChoosedActivity.class));
    }
}
