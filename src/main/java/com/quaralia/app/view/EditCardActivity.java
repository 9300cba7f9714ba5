/*
 * Lets the user choose which cards are favourites. The CardPresenterImpl supplies two lists: the
 * favourites shown in rvFav and the rest shown in rvOther. Tapping a card moves it to the other
 * list, and only the favourite list gets an ItemTouchHelper. Finish calls the helper's refresh and
 * returns RESULT_OK, and cancel returns RESULT_CANCELED; both close the screen for the fragment
 * that started it.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.CardAdapter;
import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardContract;
import com.quaralia.app.presenter.CardPresenterImpl;
import com.quaralia.app.widget.modulecard.ModuleCardTouchCallback;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class EditCardActivity extends FrmBaseActivity implements ItemClickListener {
    public List<CardBean> otherCards;
    public List<CardBean> favCards;
    @BindView(R.id.rv_fav)
    RecyclerView rvFav;
    @BindView(R.id.rv_other)
    RecyclerView rvOther;
    public static int MAX_FAV_COUNT = 3;
    private CardContract.CardView2 cardHelper;
    private CardAdapter otherAdapter;
    private CardAdapter favAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_edit_card_activity);

        cardHelper = new CardPresenterImpl();

        initViews();
    }

    public void initViews() {
        setTitle(getString(R.string.card_edit_title));

        // The back arrow is replaced by a cancel text on the left and a finish text on the right.
        pageControl.getNbBar().hideNbBack();
        getNbViewHolder().rightTexts[0].setText(getString(R.string.finish));
        getNbViewHolder().rightTexts[0].setVisibility(View.VISIBLE);

        getNbViewHolder().leftText.setText(getString(R.string.cancel));
        getNbViewHolder().leftText.setVisibility(View.VISIBLE);

        // Nested scrolling is turned off for both lists, and setHasFixedSize declares that item
        // changes do not change the list's own size.
        rvFav.setHasFixedSize(true);
        rvFav.setNestedScrollingEnabled(false);

        rvOther.setHasFixedSize(true);
        rvOther.setNestedScrollingEnabled(false);

        // These are the same list objects handed to the adapters below, so onItemClick edits them
        // directly and then only needs to notify.
        otherCards = cardHelper.getCards();
        favCards = cardHelper.getSelectedCards();

        favAdapter = new CardAdapter(pageControl.getContext(), favCards, true);
        favAdapter.setItemClickListener(this);

        rvFav.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvFav.setLayoutManager(layoutManager);
        rvFav.setAdapter(favAdapter);

        otherAdapter = new CardAdapter(pageControl.getContext(), otherCards, false);
        otherAdapter.setItemClickListener(this);

        rvOther.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutOtherManager = new LinearLayoutManager(this);
        layoutOtherManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvOther.setLayoutManager(layoutOtherManager);
        rvOther.setAdapter(otherAdapter);

        // The callback is given favCards and favAdapter, so touch moves act only on the favourite
        // list; rvOther has no touch helper.
        ItemTouchHelper favTouchHelper = new ItemTouchHelper(
                new ModuleCardTouchCallback(new ArrayList<>(), favCards, favAdapter, 2));
        favTouchHelper.attachToRecyclerView(rvFav);
    }

    @Override
    public void onNbRight(View v, int i) {
        super.onNbRight(v, i);

        // refresh runs before the result is set and the screen closes.
        cardHelper.refresh();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onNbLeft(View v) {
        super.onNbLeft(v);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View itemView, int position) {
        // the item's tag tells whether it sits in the favourite list
        if ((Boolean) itemView.getTag()) {
            // position indexes the list that the tapped item belongs to. The card is removed there
            // and appended to the end of the other list. For example, tapping position 1 of
            // favourites [A,B,C] leaves [A,C] and adds B after the other cards.
            CardBean cardMenu = favCards.get(position);
            favCards.remove(position);
            otherCards.add(cardMenu);
        } else {
            CardBean cardMenu = otherCards.get(position);
            otherCards.remove(position);
            favCards.add(cardMenu);
        }
        // Both adapters refresh, because each move changes both lists.
        otherAdapter.notifyDataSetChanged();
        favAdapter.notifyDataSetChanged();
    }

    /**
     * The result comes back to this fragment's onActivityResult with the given requestCode.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), EditCardActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }
}
