/*
 * Builds the home-screen card list from a JSON card array stored in ConfigStore under "card".
 * Cards tagged "module" are dropped, and the remaining cards are reordered against the saved
 * KEY_CARD_ORDER and KEY_CARD_HIDDEN strings. Each public getter first reloads from the store
 * through getVisibleCards, so every call re-reads the stored JSON instead of keeping a snapshot.
 * arrangeCards writes fresh descending order numbers back to KEY_CARD_ORDER and replaces
 * visibleCards with the ordered list, which getSelectedCards returns.
 */
package com.quaralia.app.contact;

import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardListContract;
import com.quaralia.core.config.AppSettings;
import com.quaralia.core.config.ConfigStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardListPresenter implements CardListContract.CardListModel {
    private CardListContract.CardListView presenterView;
    private List<CardBean> cards;
    /**
     * Rebuilt as new copies on every getVisibleCards call, then swapped for the ordered list at
     * the end of arrangeCards.
     */
    private List<CardBean> visibleCards;
    /**
     * Overwritten with the view's map each time arrangeCards runs.
     */
    private Map<String, View> viewCache = new HashMap<>();

    public CardListPresenter(CardListContract.CardListView presenterView) {
        this.presenterView = presenterView;
        loadCardsFromCache();
    }

    @Override
    public List<CardBean> getCards() {
        // The filtered list is built only as a side effect. The returned cards list is the full
        // stored list, including "module" entries.
        getVisibleCards();
        return cards;
    }

    public void loadCardsFromCache() {
        String data = ConfigStore.getConfigValue("card");
        // A missing or empty stored value leaves cards as it was, so before any card JSON has been
        // saved it stays null.
        if (!TextUtils.isEmpty(data)) {
            try {
                // If parsing throws, the exception is swallowed and cards keeps its previous
                // value.
                cards = new Gson().fromJson(
                        data,
                        new TypeToken<List<CardBean>>() {
                        }.getType()
                );
            } catch (Exception e) {

            }
        }
    }

    public List<CardBean> getVisibleCards() {
        loadCardsFromCache();
        visibleCards = new ArrayList<>();
        visibleCards.clear();
        if (cards != null) {
            for (CardBean card : cards) {
                // Only cards not tagged "module" are kept. Each one is copied field by field, so
                // the order numbers that arrangeCards later sets do not touch the cards list.
                if (!TextUtils.equals("module", card.nativetag)) {
                    CardBean temp = new CardBean();
                    temp.id = card.id;
                    temp.iconurl = card.iconurl;
                    temp.title = card.title;
                    temp.order = card.order;
                    temp.pageurl = card.pageurl;
                    temp.heightunit = card.heightunit;
                    temp.maxheight = card.maxheight;
                    visibleCards.add(temp);
                }
            }
        }
        return visibleCards;
    }

    @Override
    public List<CardBean> getSelectedCards() {
        arrangeCards();
        return visibleCards;
    }

    /**
     * 编排已配置的模块和所有模块列表
     */
    public void arrangeCards() {
        // 所有
        getVisibleCards();
        viewCache = presenterView.getCardViews();
        List<CardBean> cardBeanList = new ArrayList<>();

        // 已保存的模块顺序
        String[] activeCardIndex = ConfigStore.getConfigValue(AppSettings.KEY_CARD_ORDER).split(",");

        // When the first segments of both stored strings are empty, nothing is rearranged and
        // visibleCards stays in stored order.
        if (TextUtils.isEmpty(ConfigStore.getConfigValue(AppSettings.KEY_CARD_HIDDEN).split(",")[0]) && TextUtils.isEmpty(activeCardIndex[0])) {
            return;
        }
        String cardsActive = ConfigStore.getConfigValue(AppSettings.KEY_CARD_HIDDEN);
        String cardsInactive = ConfigStore.getConfigValue(AppSettings.KEY_CARD_ORDER);

        // 按已保存的顺序取出模块
        for (String oid : activeCardIndex) {
            for (CardBean cb : visibleCards) {
                String identifier = cb.id;
                // Saved entries have the form "id|order", and only the part before the bar is
                // compared. Because the outer loop follows the saved string, "b|2,a|1" puts card b
                // before card a.
                if (oid.split("\\|")[0].equals(identifier)) {
                    cardBeanList.add(cb);
                }
            }
        }

        // 将未配置的添加到底部
        for (CardBean cardBean : visibleCards) {
            // Each untitled card is inserted at index 0, so later untitled cards end up ahead of
            // earlier ones. A titled card is appended only when ",id|" appears in neither stored
            // string; the leading "," lets the first entry match as well.
            if (TextUtils.isEmpty(cardBean.title)) {
                // 无标题的模块置于顶部
                cardBeanList.remove(cardBean);
                cardBeanList.add(0, cardBean);
            } else if (!("," + cardsActive).contains("," + cardBean.id + "|") && !("," + cardsInactive).contains("," + cardBean.id + "|")) {
                // 排除已保存过的
                cardBeanList.add(cardBean);
            }
        }

        // 更新模块排序
        String inactiveIds = "";
        // Order counts down from the list size: with three cards the first gets 3 and the last 1,
        // saved as "x|3,y|2,z|1," with a trailing comma.
        int order = cardBeanList.size();
        for (CardBean cardBean : cardBeanList) {
            cardBean.order = order;
            inactiveIds += cardBean.id + "|" + cardBean.order + ",";
            order--;
        }
        ConfigStore.setConfigValue(AppSettings.KEY_CARD_ORDER, inactiveIds);

        // 更新模块数据
        visibleCards.clear();
        // getSelectedCards returns this ordered list.
        visibleCards = cardBeanList;
    }
}
