package com.quaralia.ui.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView适配器基类：列表项的点击、长按回调
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface ItemClickListener extends com.quaralia.ui.widget.recyclerview.listener.ItemClickListener {
    }

    public interface ItemLongClickListener extends com.quaralia.ui.widget.recyclerview.listener.ItemLongClickListener {
    }

    protected com.quaralia.ui.widget.recyclerview.listener.ItemClickListener itemClickListener;
    protected com.quaralia.ui.widget.recyclerview.listener.ItemLongClickListener itemLongClickListener;

    public void setOnItemClickListener(com.quaralia.ui.widget.recyclerview.listener.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(com.quaralia.ui.widget.recyclerview.listener.ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * 列表项点击，子类在onCreateViewHolder中调用
     */
    protected void bindItemListeners(final VH holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || itemLongClickListener == null) {
                    return false;
                }
                itemLongClickListener.onItemLongClick(BaseRecyclerAdapter.this, v, position);
                return true;
            }
        });
    }

    /**
     * 列表项被点击
     */
    protected void onItemClick(View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, view, position);
        }
    }
}
