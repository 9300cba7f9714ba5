/*
 * Pairs a BasePresenter-based view and a model that both expose the full card list and the
 * selected subset as CardBean lists; only the model declares clearSelection.
 */
package com.quaralia.app.contract;

import com.quaralia.app.bean.CardBean;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;

public interface CardContract {
    interface CardView2 extends BasePresenter {
        void refresh();
        List<CardBean> getCards();
        List<CardBean> getSelectedCards();
    }

    interface CardModel {
        List<CardBean> getCards();
        List<CardBean> getSelectedCards();
        void clearSelection();
    }
}
