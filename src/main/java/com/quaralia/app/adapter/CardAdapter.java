/*
 * Shows cards in a RecyclerView, one layout per row. The mode is fixed when the adapter is built:
 * edit mode shows a delete button and a drag handle, add mode shows an add button and no handle.
 * Button clicks go to the registered ItemClickListener with the row's current position. Binding
 * writes each card's 1-based order back into the shared cards list.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.bean.CardBean;
import com.quaralia.core.application.AppContext;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Public and read live by getItemCount and binding, so changes made by callers show up once
     * the adapter is notified.
     */
    public List<CardBean> cards;
    private ItemClickListener itemClickListener;
    private boolean editMode = false;
    private ImageLoader imageLoader;
    public CardAdapter(Context context, List<CardBean> cards, boolean editMode) {
        this.cards = cards;
        this.context = context;
        this.editMode = editMode;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.wpl_edit_card_adapter, parent, false);
        return new CardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Position is taken from the holder rather than the parameter; it is also used for the
        // divider check and the order write below.
        final int pos = holder.getAdapterPosition();
        CardViewHolder cardViewHolder = (CardViewHolder) holder;
        cardViewHolder.iconImage.setVisibility(View.VISIBLE);

        cardViewHolder.titleText.setVisibility(View.VISIBLE);

        // The layout's tag carries the mode, so a click handler can tell delete from add using the
        // clicked view alone.
        cardViewHolder.buttonLayout.setTag(editMode);


        if (editMode) {
            cardViewHolder.buttonImage.setImageResource(R.mipmap.img_delect_btn);
            cardViewHolder.dragImage.setVisibility(View.VISIBLE);
        } else {
            cardViewHolder.buttonImage.setImageResource(R.mipmap.img_add_btn);
            cardViewHolder.dragImage.setVisibility(View.GONE);
        }
        cardViewHolder.buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Position is read at click time, so a row moved since binding reports its
                    // current index.
                    itemClickListener.onItemClick(CardAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });


        CardBean card = cards.get(pos);
        cardViewHolder.titleText.setText(card.title);

        // The drag layout is tagged with the card id, linking the view back to its card.
        cardViewHolder.dragLayout.setTag(card.id);

        // Only the last row shows lastLineView instead of lineView.
        if (pos == getItemCount() - 1) {
            cardViewHolder.lineView.setVisibility(View.GONE);
            cardViewHolder.lastLineView.setVisibility(View.VISIBLE);
        } else {
            cardViewHolder.lineView.setVisibility(View.VISIBLE);
            cardViewHolder.lastLineView.setVisibility(View.GONE);
        }
        // Order is 1-based and written only when a row is bound: the third row gets order 3.
        card.order = pos + 1;

        imageLoader.displayImage(card.iconurl, cardViewHolder.iconImage,
                AppContext.getImageOptions(0, R.mipmap.img_apply_normal, true, true));

    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        ImageView buttonImage;
        ImageView dragImage;
        TextView titleText;
        LinearLayout dragLayout;

        View lineView;
        View lastLineView;

        View buttonLayout;
        public CardViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_icon);

            buttonImage = (ImageView) itemView.findViewById(R.id.iv_btn);

            dragImage = (ImageView) itemView.findViewById(R.id.iv_drag);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);

            dragLayout = (LinearLayout) itemView.findViewById(R.id.ll_drag);

            lineView = itemView.findViewById(R.id.ll_line);
            lastLineView = itemView.findViewById(R.id.ll_lastline);

            buttonLayout = itemView.findViewById(R.id.ll_btn);
        }
    }
}
