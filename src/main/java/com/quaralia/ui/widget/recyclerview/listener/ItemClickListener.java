/*
 * Callback that receives the adapter, the clicked item view and its adapter position.
 */
package com.quaralia.ui.widget.recyclerview.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表条目点击监听
 */
public interface ItemClickListener {
    void onItemClick(RecyclerView.Adapter adapter, View view, int position);
}
