/*
 * Forwards card requests to a CardModel that the constructor creates: both card lists come
 * straight from the model, refresh clears the model's selection and keeps no state of its own, and
 * start does nothing.
 */
package com.quaralia.app.presenter;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contact.CardModel;
import com.quaralia.app.contract.CardContract;

import java.util.List;

public class CardPresenterImpl implements CardContract.CardView2 {

    private CardContract.CardModel model;

    public CardPresenterImpl() {
        model = new CardModel();
    }


    @Override
    public List<CardBean> getCards() {
        return model.getCards();
    }

    @Override
    public List<CardBean> getSelectedCards() {
        return model.getSelectedCards();
    }

    @Override
    public void refresh() {
        model.clearSelection();
    }

    @Override
    public void start() {

    }

}
