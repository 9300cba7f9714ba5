/*
 * Long-press counterpart of the click callback, taking the same three arguments.
 */
package com.quaralia.ui.widget.recyclerview.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表条目长按监听
 */
public interface ItemLongClickListener {
    void onItemLongClick(RecyclerView.Adapter adapter, View view, int position);
}
