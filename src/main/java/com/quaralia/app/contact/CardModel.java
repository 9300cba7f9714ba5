/*
 * Loads the card catalogue from the "card" config value and derives two views from it: cards shown
 * on the desktop (getCards) and the remaining cards in saved order (getSelectedCards). Both views
 * select cards by searching the stored "id|order," strings in ConfigStore for "id|".
 * clearSelection writes fresh orders for both views back into those strings. It reads the
 * enabledCards and sortedCards fields, so both getters must run first.
 */
package com.quaralia.app.contact;

import android.text.TextUtils;

import com.quaralia.app.bean.CardBean;
import com.quaralia.app.contract.CardContract;
import com.quaralia.core.config.AppSettings;
import com.quaralia.core.config.ConfigStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CardModel implements CardContract.CardModel {
    private List<CardBean> enabledCards;// 显示在桌面的卡片
    private List<CardBean> sortedCards;// 排好序的不显示在桌面的卡片
    /**
     * Built once in the constructor and never changed afterwards; both views are derived from it.
     */
    private List<CardBean> allCards;// 所有卡片

    public CardModel() {
        new ArrayList<CardBean>();
        allCards = new ArrayList<CardBean>();
        // If the value is empty, or the JSON fails to parse (the exception is swallowed), allCards
        // stays empty and both views come out empty.
        String strGlodApp = ConfigStore.getConfigValue("card");
        if (!TextUtils.isEmpty(strGlodApp)) {
            try {
                List<CardBean> list = new Gson().fromJson(strGlodApp, new TypeToken<List<CardBean>>() {
                }.getType());
                if (list != null) {
                    for (CardBean item : list) {

                        // Entries tagged "module" or without a title are dropped. The rest are
                        // copied field by field, so only the listed fields survive into allCards.
                        if (!TextUtils.equals("module", item.nativetag) && !TextUtils.isEmpty(item.title)) {// 删掉不必要的信息
                            CardBean bean = new CardBean();
                            bean.id = item.id;
                            bean.iconurl = item.iconurl;
                            bean.title = item.title;
                            bean.order = item.order;
                            bean.pageurl = item.pageurl;
                            bean.heightunit = item.heightunit;
                            bean.maxheight = item.maxheight;
                            bean.mark = item.mark;
                            allCards.add(bean);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public List<CardBean> getCards() {
        // 得到显示在桌面的和所有app的intersection
        enabledCards = new ArrayList<CardBean>();
        // The expected format is "id|order," repeated, for example "a|3,b|2,". Card "a" counts as
        // enabled because the string contains "a|".
        String stringValue = ConfigStore.getConfigValue(AppSettings.ENABLED_CARD_KEY);
        for (CardBean application : allCards) {
            if (application.id != null && stringValue.contains(application.id + "|")) {
                if (!TextUtils.isEmpty(application.title)) {
                    // The copy carries only id, order, title and iconurl; pageurl, height and mark
                    // are left unset.
                    CardBean bean = new CardBean();
                    bean.id = application.id;
                    bean.order = application.order;
                    bean.title = application.title;
                    bean.iconurl = application.iconurl;
                    enabledCards.add(bean);
                }
            }

        }
        // Stored in the field as well, because clearSelection renumbers these same objects.
        return enabledCards;
    }

    @Override
    public List<CardBean> getSelectedCards() {
        sortedCards = new ArrayList<CardBean>();
        List<CardBean> applications = new ArrayList<CardBean>();
        List<CardBean> assistantList = new ArrayList<CardBean>();// 不显示在桌面的app
        applications.clear();
        assistantList.clear();


        applications = allCards;

        sortedCards.clear();
        String stringWorkBench = ConfigStore.getConfigValue(AppSettings.SORTED_CARD_KEY);
        String[] orderWorkbench = stringWorkBench.split(",");// 已排好序的app，格式为 id|order


        // 尚未保存过任何排序时直接返回所有卡片
        if ("".equals(ConfigStore.getConfigValue(AppSettings.ENABLED_CARD_KEY).split(",")[0])
                && "".equals(orderWorkbench[0])) {
            // With nothing saved yet, sortedCards is allCards itself. A later clearSelection then
            // rewrites order on the catalogue beans.
            sortedCards = applications;
        } else {
            // 得到不显示在桌面的app
            for (CardBean application : applications) {
                // Every card whose "id|" is absent from the enabled string goes to assistantList,
                // keeping catalogue order.
                if (!ConfigStore.getConfigValue(AppSettings.ENABLED_CARD_KEY).contains(application.id + "|")) {
                    assistantList.add(application);
                }
            }

            // 按照已保存的顺序添加app
            for (String str : orderWorkbench) {
                for (CardBean item : assistantList) {
                    // Each saved entry is split on "|" to get its id. For example, with sorted
                    // "c|2,d|1," and assistantList [d, c, e], this pass yields [c, d].
                    if (TextUtils.equals(str.split("\\|")[0], item.id)) {
                        // new新的对象进行传递
                        CardBean bean = new CardBean();
                        bean.id = item.id;
                        bean.heightunit = item.heightunit;
                        bean.maxheight = item.maxheight;
                        bean.pageurl = item.pageurl;
                        bean.iconurl = item.iconurl;
                        bean.title = item.title;
                        sortedCards.add(bean);
                    }
                }
            }

            // 追加尚未保存过顺序的app
            for (CardBean item : assistantList) {
                // Cards missing from the saved order are appended afterwards in catalogue order.
                // In the example above, e is appended, giving [c, d, e].
                if (!ConfigStore.getConfigValue(AppSettings.SORTED_CARD_KEY).contains(item.id + "|")) {
                    // new新的对象进行传递
                    CardBean bean = new CardBean();
                    bean.id = item.id;
                    bean.heightunit = item.heightunit;
                    bean.maxheight = item.maxheight;
                    bean.pageurl = item.pageurl;
                    bean.iconurl = item.iconurl;
                    bean.title = item.title;
                    sortedCards.add(bean);
                }
            }
        }
        return sortedCards;
    }

    @Override
    public void clearSelection() {
        // 重置已选择但不显示在桌面的app的order
        // 只保存id和order属性
        String strWorkbench = "";
        // Orders count down from the list size, so the first card gets the highest value. Three
        // cards become "x|3,y|2,z|1,", and an empty list writes "".
        int size = sortedCards.size();
        for (CardBean applicationItem : sortedCards) {
            applicationItem.order = size--;
            strWorkbench += applicationItem.id + "|" + applicationItem.order + ",";
        }

        ConfigStore.setConfigValue(AppSettings.SORTED_CARD_KEY, strWorkbench);
        // 重置显示在桌面的app的order
        strWorkbench = "";
        size = enabledCards.size();
        for (CardBean applicationItem : enabledCards) {
            applicationItem.order = size--;
            strWorkbench += applicationItem.id + "|" + applicationItem.order + ",";
        }
        ConfigStore.setConfigValue(AppSettings.ENABLED_CARD_KEY, strWorkbench);
    }
}
