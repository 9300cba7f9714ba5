/*
 * Search page for choosing people. A keyword is saved to the search history and sent to the
 * contact server provider, and the results are listed with checkboxes. Checks go through the
 * bottom bar into the shared SelectionManager, and in single-select mode a check confirms
 * immediately. Late responses for a keyword that is no longer current are dropped, and clearing
 * the search empties the list.
 */
package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.quaralia.ui.component.search.SearchRecordView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选人搜索：按关键字搜索人员并勾选，勾选结果记入 {@link SelectionManager}。
 */
public class ChoosePersonSearchActivity extends CommonSearchActivity
        implements ChoosePersonAdapter.OnItemCheckListener, ChooseBottomBar.OnSelectAllListener {

    private static final String SEARCH_TYPE = "choose_person";

    private ChooseBottomBar bottomBar;
    private ChoosePersonAdapter adapter;
    private final List<Map<String, String>> results = new ArrayList<>();

    /**
     * Assigns the base class's searchRecordView, resultList and footerView fields from this
     * layout. The adapter shares results, so list changes appear after notifyDataSetChanged.
     */
    @Override
    public void initViews() {
        setLayout(R.layout.wpl_choose_person_search_activity);
        searchRecordView = (SearchRecordView) findViewById(R.id.srv);
        searchRecordView.setSearchRecordListener(this);
        resultList = (android.support.v7.widget.RecyclerView) findViewById(R.id.rv_result);
        footerView = findViewById(R.id.footer);

        resultList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChoosePersonAdapter(this, results, "{ouname}");
        adapter.setOnItemCheckListener(this);
        resultList.setAdapter(adapter);

        bottomBar = new ChooseBottomBar(pageControl, findViewById(R.id.bottom_action_bar), this);
        bottomBar.setSelectAllShown(false);
        bottomBar.refresh();
        //单选隐藏底bar
        if (SelectionManager.getInstance().singleSelect) {
            bottomBar.rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNbSearch(String keyword) {
        super.onNbSearch(keyword);
        // An empty keyword is passed to the base handler but is neither saved nor searched.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        searchRecordView.saveRecord(keyword);
        search(keyword);
    }

    private void search(final String keyword) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("method", "searchContactsWithKeyword");
        params.put("keyword", keyword);
        params.put("currentpageindex", "1");
        params.put("pagesize", "-1");
        PluginRegistry.getInstance().invokeByPath(getContext(), "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject object) {
                // Loading is hidden before the keyword check, so a stale response still ends the
                // loading state.
                hideLoading();
                // The keyword on the right is the page's current keyword. If the user searched
                // again in the meantime, e.g. for ab after a, the reply for a is discarded.
                if (!TextUtils.equals(keyword, ChoosePersonSearchActivity.this.keyword)) {
                    return;
                }
                // results is replaced rather than appended to, so each search shows only its own
                // matches.
                results.clear();
                if (object != null && object.get("infolist") instanceof JsonArray) {
                    List<Map<String, String>> list = new Gson().fromJson(object.getAsJsonArray("infolist"),
                            new TypeToken<List<Map<String, String>>>() {
                            }.getType());
                    results.addAll(list);
                }
                adapter.notifyDataSetChanged();
                // An empty result shows the no-person status page; any hit hides it.
                if (results.isEmpty()) {
                    pageControl.getStatusPage().showStatus(R.mipmap.img_person_none_bg, getString(R.string.org_user_empty));
                } else {
                    pageControl.getStatusPage().hideStatus();
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorText, @Nullable JsonObject data) {
                hideLoading();
                // The server's error text is shown when present; otherwise a generic data error
                // string is shown.
                toast(TextUtils.isEmpty(errorText) ? getString(R.string.org_user_data_error) : errorText);
            }
        });
    }

    @Override
    public void onNbSearchClear() {
        super.onNbSearchClear();
        // Clearing the search empties only the results; checks already recorded in the shared
        // selection stay untouched.
        results.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows and the confirm button are refreshed on return, since another page may have changed
        // the shared selection.
        adapter.notifyDataSetChanged();
        bottomBar.updateConfirmButton();
    }

    @Override
    public void onItemChecked(int position, boolean checked, int currentCount) {
        bottomBar.selectUser(results.get(position), checked);
        // In single-select mode the first check confirms right away through the bottom bar.
        if (SelectionManager.getInstance().singleSelect) {
            bottomBar.onClick(bottomBar.confirmButton);
        }
    }

    @Override
    public void onSelectAllChanged(boolean checked) {
    }

    public static void go(Activity activity, int requestCode) {
        // The base class builds the intent for this search type, and it is then pointed at this
        // class, so the shared search setup is kept.
        Intent intent = CommonSearchActivity.createIntent(SEARCH_TYPE, false);
        intent.setClass(activity, ChoosePersonSearchActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
