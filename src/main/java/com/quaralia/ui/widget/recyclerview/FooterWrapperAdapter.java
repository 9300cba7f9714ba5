/*
 * Wraps another adapter and appends footer views after its items. Positions below the inner item
 * count go straight to the inner adapter, and later positions map to footers, each with its own
 * view type counted from TYPE_FOOTER_BASE. An observer on the inner adapter repeats its change
 * notices on the wrapper unchanged, which works because inner positions equal wrapper positions.
 */
package com.quaralia.ui.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 给已有的RecyclerView适配器加上底部视图（如“加载更多”）
 */
public class FooterWrapperAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer view types are this base plus the footer index. The inner adapter's own types must
     * stay below it, or they would be taken for footers.
     */
    private static final int TYPE_FOOTER_BASE = 200000;

    private final T innerAdapter;
    private final List<View> footerViews = new ArrayList<>();

    public FooterWrapperAdapter(T innerAdapter) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is reported as a full change rather than as a move.
                notifyDataSetChanged();
            }
        });
    }

    public T getInnerAdapter() {
        return innerAdapter;
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        // Adding a footer, like removing footers, triggers a full rebind.
        notifyDataSetChanged();
    }

    public void removeFooterView() {
        // Removes every footer at once, not just one.
        footerViews.clear();
        notifyDataSetChanged();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    private boolean isFooter(int position) {
        return position >= innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            // With 10 inner items and 2 footers, position 10 gets type 200000 and position 11 gets
            // type 200001.
            return TYPE_FOOTER_BASE + position - innerAdapter.getItemCount();
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types at or above the base but past the footer count fall through to the inner adapter.
        if (viewType >= TYPE_FOOTER_BASE && viewType - TYPE_FOOTER_BASE < footerViews.size()) {
            View footer = footerViews.get(viewType - TYPE_FOOTER_BASE);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footers need no binding because their content lives in the stored views.
        if (!isFooter(position)) {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + footerViews.size();
    }
}
