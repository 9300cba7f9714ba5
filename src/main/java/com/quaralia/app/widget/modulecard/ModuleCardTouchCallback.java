/*
 * Drag-to-reorder support for a RecyclerView showing either the modules list (listType 1) or the
 * cards list (listType 2); swiping is off. getMovementFlags allows drags only where canDrag
 * agrees: in four directions on a grid, otherwise only up and down. onMove shifts the item within
 * the backing list by adjacent swaps and tells the adapter. onSelectedChanged tints the dragged
 * row grey and clearView restores a background chosen by listType. The lists passed in are edited
 * in place.
 */
package com.quaralia.app.widget.modulecard;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.bean.ModuleBean;

import java.util.Collections;
import java.util.List;

public class ModuleCardTouchCallback extends ItemTouchHelper.Callback {
	private List<ModuleBean> modules;
	private List<CardBean> cards;
	private RecyclerView.Adapter adapter;
	private int listType;

	public ModuleCardTouchCallback(List<ModuleBean> modules, List<CardBean> cards, RecyclerView.Adapter adapter,
			int listType) {
		this.modules = modules;
		this.cards = cards;
		this.adapter = adapter;
		this.listType = listType;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		int moveFlag = 0;
		if (canDrag(viewHolder)) {
			RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
			if (manager instanceof GridLayoutManager) {
				moveFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
			} else {
				moveFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
			}
		}
		// Swipe flags are 0, so rows can only be dragged.
		return makeMovementFlags(moveFlag, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
		int fromPosition = source.getAdapterPosition();
		int toPosition = target.getAdapterPosition();
		if (listType == 1) {
			// Positions at or past the list end belong to rows after the list; a drop there is
			// moved back onto the last item (size 4, target 4 becomes 3), and a move from the last
			// item is refused.
			if (toPosition >= modules.size()) {
				if (fromPosition == modules.size() - 1) {
					return false;
				}
				toPosition--;
			}
			if (fromPosition < toPosition) {
				// Adjacent swaps move one item and shift the rest: moving 1 to 3 turns [A,B,C,D]
				// into [A,C,D,B].
				for (int i = fromPosition; i < toPosition; i++) {
					Collections.swap(modules, i, i + 1);
				}
			} else {
				for (int i = fromPosition; i > toPosition; i--) {
					Collections.swap(modules, i, i - 1);
				}
			}
		} else if (listType == 2) {
			if (toPosition >= cards.size()) {
				if (fromPosition == cards.size() - 1) {
					return false;
				}
				toPosition--;
			}
			if (fromPosition < toPosition) {
				for (int i = fromPosition; i < toPosition; i++) {
					Collections.swap(cards, i, i + 1);
				}
			} else {
				for (int i = fromPosition; i > toPosition; i--) {
					Collections.swap(cards, i, i - 1);
				}
			}
		}
		// Uses the adjusted target position, so the adapter agrees with the reordered list.
		adapter.notifyItemMoved(fromPosition, toPosition);
		return true;

	}

	@Override
	public boolean isLongPressDragEnabled() {
		return super.isLongPressDragEnabled();
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		super.onSelectedChanged(viewHolder, actionState);
		// The tint goes only on rows that may be dragged, and only while one is active.
		if ((actionState != ItemTouchHelper.ACTION_STATE_IDLE) && canDrag(viewHolder)) {
			viewHolder.itemView.setBackgroundColor(Color.parseColor("#e0e0e0"));
		}
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		// Any other listType keeps the current background.
		if (listType == 1) {
			viewHolder.itemView.setBackgroundColor(Color.parseColor("#FAFAFA"));
		} else if (listType == 2) {
			viewHolder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
		}
	}

	/**
	 * 列表多于一项且item位于列表内时才能拖动
	 * @return true canDrag; false notDrag.
	 */
	private boolean canDrag(RecyclerView.ViewHolder viewHolder) {
		boolean isDrag = false;
		if (listType == 1) {
			if (modules.size() > 1 && viewHolder.getAdapterPosition() < modules.size()) {
				isDrag = true;
			}
		} else {
			if (cards.size() > 1 && viewHolder.getAdapterPosition() < cards.size()) {
				isDrag = true;
			}
		}
		return isDrag;
	}
}
