/*
 * Base adapter that wires click and long-click on each item view to listener fields. Subclasses
 * call bindItemEvents once per holder when creating it. The position is read from the holder when
 * the event fires, so it stays correct after items move.
 */
package com.quaralia.ui.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView适配器基类：条目点击、长按回调
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected ItemClickListener itemClickListener;
    protected ItemLongClickListener itemLongClickListener;

    /**
     * Adds nothing to the shared interface in the listener package, but the setters accept only
     * this nested type.
     */
    public interface ItemClickListener extends com.quaralia.ui.widget.recyclerview.listener.ItemClickListener {
    }

    public interface ItemLongClickListener extends com.quaralia.ui.widget.recyclerview.listener.ItemLongClickListener {
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * 为条目视图绑定点击、长按事件，在onCreateViewHolder中调用
     */
    protected void bindItemEvents(final VH holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION for an item being removed or not yet laid
                // out, and such clicks are dropped.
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
                // Returns true only when a listener handled the press, so without one the long
                // press is not consumed.
                if (itemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemLongClickListener.onItemLongClick(BaseRecyclerAdapter.this, v, position);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 条目被点击，通知点击回调
     */
    protected void onItemClick(View view, int position) {
        // Subclasses can override onItemClick to act before the listener or instead of it.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, view, position);
        }
    }
}
