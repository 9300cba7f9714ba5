/*
 * Builds a pager page in code that holds a file RecyclerView and a ContentStatusPage for empty or
 * status views, and returns its root layout as the page view. A FileListAdapter is attached only
 * by showFiles; until then getAdapter returns null.
 */
package com.quaralia.ui.component.filechoose.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.baseactivity.control.ContentStatusPage;
import com.quaralia.ui.widget.viewpager.BasePagerAdapter;

import java.io.File;
import java.util.List;

public class FileTabPage implements BasePagerAdapter.BasePage {

    private ContentStatusPage listControl;
    private RelativeLayout rootLayout;
    private RecyclerView recyclerView;
    private FileListAdapter adapter;
    private ActivityControl control;

    @Override
    public View getView() {
        return getRootLayout();
    }

    public FileTabPage(ActivityControl control) {
        this.control = control;

        rootLayout = new RelativeLayout(control.getContext());

        FrameLayout emptyLayout = new FrameLayout(control.getContext());


        recyclerView = new RecyclerView(control.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(control.getContext()));

        // The status page receives both the empty container and the list, and its own view is then
        // placed inside the empty container.
        listControl = new ContentStatusPage(control, emptyLayout, recyclerView);
        emptyLayout.addView(listControl.getView());

        rootLayout.addView(emptyLayout);
        // Added after the empty container, so the list is drawn above it inside the
        // RelativeLayout.
        rootLayout.addView(recyclerView);
    }

    public void showFiles(List<File> files, FileListAdapter.OnCheckListener checkListener) {
        // Each call replaces any previous adapter, and only a check listener is attached, with no
        // item click listener.
        adapter = new FileListAdapter(control.getContext(), files);
        recyclerView.setAdapter(adapter);

        adapter.setCheckListener(checkListener);
    }

    public FileListAdapter getAdapter() {
        return adapter;
    }

    public ContentStatusPage getListControl() {
        return listControl;
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }
}
