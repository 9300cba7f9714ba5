/*
 * Backs the log list with an in-memory list of LogLine rows that the caller grows with addItems
 * and trims from the front with removeItems. Each change is reported to the RecyclerView with a
 * matching range notification. In select mode a click flips the row's selected flag and redraws
 * that row, and a check mark shows only for rows that are selected while select mode is on.
 */
package com.quaralia.testtool.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.testtool.R;
import com.quaralia.testtool.logcat.LogLine;
import com.quaralia.ui.widget.recycler.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志列表；选择模式下点击行选中/取消，选中的行打勾
 */
public class LogAdapter extends BaseRecyclerAdapter<LogAdapter.LogHolder> {

    private final List<LogLine> items = new ArrayList<>();
    private boolean selectMode;

    /**
     * Returns the live list, so changes made through it bypass the adapter's change notifications.
     */
    public List<LogLine> getItems() {
        return items;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        // Bound rows are not redrawn here, so visible check marks change only when rows are next
        // rebound.
        this.selectMode = selectMode;
    }

    public void addItems(int position, List<LogLine> lines) {
        // Positions follow List.addAll: position must be between 0 and the current size, and the
        // new lines are shifted in before the row that was at that index.
        items.addAll(position, lines);
        notifyItemRangeInserted(position, lines.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * 去掉最早的count行
     */
    public void removeItems(int count) {
        // count must not exceed the current size, or subList throws IndexOutOfBoundsException; for
        // example, with 5200 rows, removeItems(200) leaves the newest 5000.
        items.subList(0, count).clear();
        notifyItemRangeRemoved(0, count);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public LogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.testtool_log_item, parent, false);
        LogHolder holder = new LogHolder(view);
        // Hands the holder to the base adapter so that clicks reach onItemClick.
        bindItemEvents(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(LogHolder holder, int position) {
        LogLine line = items.get(position);
        holder.content.setText(line.getContent());
        // A row that is selected but shown outside select mode hides its check mark while keeping
        // its selected flag.
        holder.check.setVisibility(selectMode && line.isSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onItemClick(View view, int position) {
        if (selectMode) {
            LogLine line = items.get(position);
            line.setSelected(!line.isSelected());
            // The row is redrawn before the base class handles the click, so listeners that read
            // isSelected see the new state.
            notifyItemChanged(position);
        }
        super.onItemClick(view, position);
    }

    static class LogHolder extends RecyclerView.ViewHolder {
        final TextView content;
        final ImageView check;

        LogHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.tv_log_content);
            check = (ImageView) itemView.findViewById(R.id.iv_log_check);
        }
    }
}
