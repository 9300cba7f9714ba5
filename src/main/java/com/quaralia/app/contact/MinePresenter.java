/*
 * Supplies the fixed menu for the personal page as three sections of two items each: card and
 * files, feedback and about, account and settings. Titles are resolved once from string resources
 * in the constructor. Each item is a map holding ITEM_TEXT and ITEM_ICON, where the icon is the
 * resource id written as a decimal string. getChartData always returns the same list that was
 * built at construction.
 */
package com.quaralia.app.contact;

import android.content.Context;

import com.quaralia.app.R;
import com.quaralia.app.contract.ChartContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MinePresenter implements ChartContract.ChartModel {
    private String cardTitle;
    private String fileTitle;
    private String accountTitle;
    private String feedbackTitle;
    private String aboutTitle;
    private String settingTitle;

    private Context context;
    private List<List<Map<String, String>>> chartData;

    public MinePresenter(Context context) {
        cardTitle = context.getString(R.string.set_myCard);
        fileTitle = context.getString(R.string.set_myfile);
        accountTitle = context.getString(R.string.set_account_save);
        aboutTitle = context.getString(R.string.about_title);
        feedbackTitle = context.getString(R.string.feedback_title);
        settingTitle = context.getString(R.string.set_title);
        this.context = context;
        // This must run after all the titles are assigned, because buildItem reads those fields;
        // built any earlier, it would get null titles.
        chartData = getDefaultChartData();
    }

    @Override
    public List<List<Map<String, String>>> getChartData() {
        return chartData;
    }

    private List<List<Map<String, String>>> getDefaultChartData() {
        List<List<Map<String, String>>> data = new ArrayList<>();
        List<Map<String, String>> section1 = new ArrayList<>();
        section1.add(buildItem(cardTitle, R.mipmap.img_head_default_bg));
        section1.add(buildItem(fileTitle, R.mipmap.img_mine_file_icon));
        data.add(section1);
        List<Map<String, String>> section2 = new ArrayList<>();
        section2.add(buildItem(feedbackTitle, R.mipmap.img_mine_feedback_icon));
        section2.add(buildItem(aboutTitle, R.mipmap.img_mine_about_icon));
        data.add(section2);
        List<Map<String, String>> section3 = new ArrayList<>();
        section3.add(buildItem(accountTitle, R.mipmap.img_mine_setting_icon));
        // Both items in the third section use the same setting icon.
        section3.add(buildItem(settingTitle, R.mipmap.img_mine_setting_icon));
        data.add(section3);
        return data;
    }

    private Map<String, String> buildItem(String title, int resId) {
        Map<String, String> item = new HashMap<>();
        item.put("ITEM_TEXT", title);
        // The int id is turned into a string by concatenation, so every map value stays a String.
        item.put("ITEM_ICON", resId + "");
        return item;
    }
}
