/*
 * Drives the workbench screen. It builds its own card model and hands it this object. On start, it
 * asks the callback view to set up the shortcut menu, receive the model's cards and then build the
 * card views. onDestroy drops the view and control, so later calls become no-ops or return null.
 */
package com.quaralia.app.presenter;

import android.view.View;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contact.CardListPresenter;
import com.quaralia.app.contract.CardListContract;
import com.quaralia.ui.baseactivity.control.ActivityControl;

import java.util.List;
import java.util.Map;

/**
 * 工作台：快捷菜单、模块卡片和按配置排序的网页卡片
 */
public class CardPresenter implements CardListContract.CardListView {

    /**
     * Nulled in onDestroy; start checks it so nothing loads after destruction.
     */
    private ActivityControl control;
    private CardListContract.CardListCallback view;
    private CardListContract.CardListModel model;

    public CardPresenter(ActivityControl control, CardListContract.CardListCallback view) {
        this.control = control;
        this.view = view;
        // The model gets a back-reference to this presenter, so it can call getCards and
        // getCardViews.
        model = new CardListPresenter(this);
    }

    @Override
    public void start() {
        if (view != null && control != null) {
            // Order matters: the menu is set up first, the cards are delivered next, and the views
            // are built last from the context.
            view.initShortcutMenu();
            view.onCardsLoaded(model.getCards());
            view.loadCardViews(control.getContext());
        }
    }

    /**
     * 工作台显示的卡片（已排序，不含模块卡片）
     */
    @Override
    public List<CardBean> getCards() {
        // Reads getSelectedCards, not the getCards list used in start, so the result can differ
        // from what start delivered.
        return model.getSelectedCards();
    }

    @Override
    public Map<String, View> getCardViews() {
        // Returns null once onDestroy has run, so callers must handle a missing map.
        return view == null ? null : view.getCardViews();
    }

    @Override
    public void onDestroy() {
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }
}
