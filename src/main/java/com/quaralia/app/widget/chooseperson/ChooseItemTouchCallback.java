/*
 * Lets the user reorder a list of selected entries by long-press drag. It swaps entries in the
 * items list step by step and then tells the SelectedPersonAdapter about the move. Dragging is
 * allowed only when the list holds more than one entry and the held row lies inside the list, so
 * any row the adapter shows after the last entry stays fixed. Swiping is turned off.
 */
package com.quaralia.app.widget.chooseperson;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ChooseItemTouchCallback extends ItemTouchHelper.Callback {


    /**
     * onMove edits this list in place, so adapter positions must keep matching list indices.
     */
    private List<Map<String, String>> items;
    private SelectedPersonAdapter adapter;


    public ChooseItemTouchCallback(List<Map<String, String>> items, SelectedPersonAdapter adapter) {
        this.items = items;
        this.adapter = adapter;
    }


    @Override
    public int getMovementFlags(RecyclerView r, RecyclerView.ViewHolder v) {
        // Grid layouts may drag in all four directions; any other layout manager allows only up
        // and down.
        int dragFlag = 0;
        if (canDrag(v)) {
            if (r.getLayoutManager() instanceof GridLayoutManager) {
                //设置可以支持上下左右
                dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper
                        .RIGHT;
            } else {
                dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
        }
        int swipeFlag = 0;
        return makeMovementFlags(dragFlag, swipeFlag);
    }

    @Override
    public boolean onMove(RecyclerView r, RecyclerView.ViewHolder v, RecyclerView.ViewHolder t) {
        int formPosition = v.getAdapterPosition();
        int toPosition = t.getAdapterPosition();
        //不在固定的范围内禁止拖拽
        if (toPosition >= items.size()) {
            if (formPosition == items.size() - 1) {
                return false;
            }
            toPosition = toPosition - 1;
        }
        //交换位置，改变数据源
        if (formPosition < toPosition) {
            for (int i = formPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = formPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        //通知改变位置
        adapter.notifyItemMoved(formPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder v, int dir) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Keeps the default, so a long press starts the drag.
        return super.isLongPressDragEnabled();
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder v, int actionState) {
        super.onSelectedChanged(v, actionState);
        // Highlights the row while it is being dragged, but only for rows that canDrag accepts.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && canDrag(v))  //拖拽的虽然是ItemView，但是这里可以取到ViewHolder
        {
            v.itemView.setBackgroundColor(Color.parseColor("#e0e0e0"));
        }
    }

    @Override
    public void clearView(RecyclerView r, RecyclerView.ViewHolder v) {
        super.clearView(r, v);
        // Puts back the normal row background once the drag ends.
        v.itemView.setBackgroundColor(Color.parseColor("#FAFAFA"));
    }


    private boolean canDrag(RecyclerView.ViewHolder v) {
        return items.size() > 1 && v.getAdapterPosition() < items.size();
    }

}
