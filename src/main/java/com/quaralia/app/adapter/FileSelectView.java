/*
 * Builds one file-list page for a FilePagerAdapter: a RelativeLayout root holding a FrameLayout,
 * which carries a ContentStatusPage view, and a vertically listed RecyclerView. The view tree is
 * built in the constructor, but the list adapter is only created by bindAdapter, so getAdapter
 * returns null until bindAdapter has run. getListControl exposes the status page built over that
 * same frame and RecyclerView.
 */
package com.quaralia.app.adapter;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.baseactivity.control.ContentStatusPage;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.ItemLongClickListener;
import com.quaralia.ui.widget.viewpager.FilePagerAdapter;

import java.io.File;
import java.util.List;

public class FileSelectView implements FilePagerAdapter.BasePage {
    private RelativeLayout rootLayout;
    private RecyclerView recyclerView;
    private FileListAdapter adapter;
    private ActivityControl control;
    private ContentStatusPage listControl;

    @Override
    public View getView() {
        return getRootLayout();
    }

    public FileSelectView(ActivityControl control) {
        this.control = control;

        rootLayout = new RelativeLayout(control.getContext());

        FrameLayout fmFilePage = new FrameLayout(control.getContext());
        recyclerView = new RecyclerView(control.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(control.getContext()));

        // The status page is given both the frame and the RecyclerView, so it can only be built
        // once both exist; its own view is then placed inside the frame.
        listControl = new ContentStatusPage(control, fmFilePage, recyclerView);
        fmFilePage.addView(listControl.getView());
        rootLayout.addView(fmFilePage);
        // Added after the frame, so the RecyclerView is the later child and is drawn above the
        // frame in the root.
        rootLayout.addView(recyclerView);
    }

    /**
     * Each call creates a fresh FileListAdapter and replaces the one on the RecyclerView; the
     * listeners are set before the adapter is attached.
     */
    public void bindAdapter(Handler handler, List<File> data, ItemClickListener clickListener, ItemLongClickListener longClickListener) {
        adapter = new FileListAdapter(control.getContext(), handler, data);
        adapter.setOnItemClickListener(clickListener);
        adapter.setOnItemLongClickListener(longClickListener);
        recyclerView.setAdapter(adapter);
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
