/*
 * Runs a standalone search page. The history widget shows the stored keywords for the search type
 * passed in the intent. The nav bar's search and clear events switch the page between the result
 * list and that history, and tapping a history entry fills the search box. createIntent writes the
 * extras that onCreate and setupSearch read back, and keyword always holds the latest term.
 */
package com.quaralia.ui.component.search;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.SearchNbControl;

/**
 * 通用的搜索界面，用于独立使用的搜索界面。
 */
public class CommonSearchActivity extends FrmBaseActivity implements SearchRecordView.SearchRecordListener {

    public SearchRecordView searchRecordView;
    public RecyclerView resultList;
    public View footerView;

    public String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style extra is written onto the incoming intent before super.onCreate, so it is
        // already present when the base class sets itself up.
        getIntent().putExtra("pageStyle", 2);

        super.onCreate(savedInstanceState);
        // initViews must come before setupSearch, because setupSearch uses searchRecordView and
        // the nav bar.
        initViews();
        setupSearch();
    }

    public void initViews() {
        setLayout(R.layout.frm_common_search_activity);
        searchRecordView = (SearchRecordView) findViewById(R.id.srv);
        searchRecordView.setSearchRecordListener(this);
        resultList = (RecyclerView) findViewById(R.id.rv_result);
        footerView = findViewById(R.id.footer);
    }

    public void setupSearch() {
        // With no searchType extra this passes null, which overwrites any type set in XML and
        // makes loadHistory do nothing.
        String searchType = getIntent().getStringExtra("searchType");
        if (searchRecordView != null) {
            searchRecordView.setSearchType(searchType);
            searchRecordView.loadHistory();
        }

        // createIntent stores showSpeech as the string "1" or "0", so a boolean extra would not
        // match here; TextUtils.equals also tolerates a missing extra.
        if (TextUtils.equals("1", (getIntent().getStringExtra("showSpeech"))) &&
                pageControl.getNbBar() instanceof SearchNbControl) {
            ((SearchNbControl) pageControl.getNbBar()).voiceButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= 15) {
                        ((SearchNbControl) pageControl.getNbBar()).voiceButton.callOnClick();
                    }
                }
            }, 200);

        }
    }

    @Override
    public void onNbSearch(String keyword) {
        super.onNbSearch(keyword);

        // The term is stored, then the result list replaces the history widget.
        this.keyword = keyword;
        // 点击搜索时，显示搜索结果
        this.resultList.setVisibility(View.VISIBLE);
        this.searchRecordView.setVisibility(View.GONE);
    }

    @Override
    public void onSearchTextSelected(String text) {
        // Picking an entry only stores the keyword and fills the box; no search is started in this
        // method.
        this.keyword = text;
        // 点击历史记录条目时，将内容填入输入框
        if (pageControl.getNbBar() instanceof SearchNbControl) {
            SearchNbControl searchControl = (SearchNbControl) pageControl.getNbBar();
            // 设置即时搜索
            searchControl.enableImmediateSearch();
            searchControl.keyWordEdit.setText(text);
            // This puts the cursor at the end, at index text.length().
            searchControl.keyWordEdit.setSelection(text.length());
        }
    }

    @Override
    public void onNbSearchClear() {
        super.onNbSearchClear();

        // The keyword is reset to an empty string, not null. The history is redrawn from the
        // widget's in-memory list without rereading storage.
        this.keyword = "";
        this.resultList.setVisibility(View.GONE);
        this.searchRecordView.showHistory();

        pageControl.getStatusPage().hideStatus();
    }

    /**
     * The intent has no target component, so the caller must set the activity class before
     * starting it.
     */
    public static Intent createIntent(String searchType, boolean showSpeech) {
        Intent intent = new Intent();
        intent.putExtra("searchType", searchType);
        intent.putExtra("showSpeech", showSpeech ? "1" : "0");
        return intent;
    }
}
