/*
 * Shows the chain of parent departments as a horizontal breadcrumb, with the last item as the
 * current department. Items before the last are blue, show an arrow and forward clicks; the last
 * item is grey, has no arrow and ignores clicks. setItems replaces the list reference without
 * notifying, so the owner must refresh the view afterwards.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;

import java.util.List;
import java.util.Map;

/**
 * 通讯录上级部门导航（横向），最后一项为当前部门
 */
public class ParentOuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the department name and the separator arrow of one breadcrumb item.
     */
    private class ParentOuViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        View arrowView;

        ParentOuViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_ouname);
            arrowView = view.findViewById(R.id.iv_arrow);
        }
    }

    private Context context;
    private List<Map<String, String>> items;
    private ItemClickListener itemClickListener;

    public ParentOuAdapter(Context context, List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * A position outside the list returns null instead of throwing.
     */
    public Map<String, String> getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Returns the held list itself, so edits to it change what the adapter shows after the next
     * refresh.
     */
    public List<Map<String, String>> getItems() {
        return items;
    }

    public void setItems(List<Map<String, String>> items) {
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_parentou_adapter, parent, false);
        final ParentOuViewHolder holder = new ParentOuViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                //当前部门不再响应
                if (itemClickListener != null && position != RecyclerView.NO_POSITION && position != getItemCount() - 1) {
                    itemClickListener.onItemClick(ParentOuAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ParentOuViewHolder viewHolder = (ParentOuViewHolder) holder;
        viewHolder.nameView.setText(items.get(position).get("ouname"));
        // With three items, positions 0 and 1 get blue text and an arrow, while position 2 is grey
        // and has no arrow.
        boolean last = position == getItemCount() - 1;
        viewHolder.nameView.setTextColor(ContextCompat.getColor(context, last ? R.color.text_grey : R.color.text_blue));
        viewHolder.arrowView.setVisibility(last ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
