/*
 * Declares the view, model and callback roles for a list of CardBean items. Card views are exposed
 * as a map from String keys to View, and the callback both builds them from a Context through
 * loadCardViews and returns that map.
 */
package com.quaralia.app.contract;

import android.content.Context;
import android.view.View;

import com.quaralia.app.bean.CardBean;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface CardListContract {
    interface CardListView extends BasePresenter {
        List<CardBean> getCards();
        Map<String, View> getCardViews();
    }

    interface CardListModel {
        List<CardBean> getCards();
        List<CardBean> getSelectedCards();
    }

    interface CardListCallback {
        void loadCardViews(Context context);
        void onCardsLoaded(List<CardBean> cards);
        Map<String, View> getCardViews();
        void initShortcutMenu();
    }
}
