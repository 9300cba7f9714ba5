/*
 * Shows a paged message list in a RecyclerView inside a pull-to-refresh layout, and appends a
 * footer load view through a wrapper adapter while more pages exist. onActivityCreated sets the
 * layout, then initView looks up the views and the status page, then loadData creates and starts
 * the presenter. That order matters because loadData touches refreshLayout, and the listeners call
 * presenter. The presenter reports each page back through onResult, which builds the adapters on
 * the first call and afterwards only adjusts the footer, notifies and switches the empty-status
 * page. Subclasses override loadData to install a different presenter.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.quaralia.app.R;
import com.quaralia.app.adapter.MessageHistoryAdapter;
import com.quaralia.app.contract.TabContract;
import com.quaralia.app.presenter.MessageHistoryPresenter;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.ContentStatusPage;
import com.quaralia.ui.widget.ListFootLoadView;
import com.quaralia.ui.widget.recyclerview.FooterWrapperAdapter;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.ItemLongClickListener;

import java.util.List;
import java.util.Map;

/**
 * 消息的界面
 */
public class MessageHistoryFragment extends FrmBaseFragment implements SwipeRefreshLayout.OnRefreshListener, TabContract.TabCallback, ItemClickListener, ItemLongClickListener {

    /**
     * 信息列表视图
     */
    RecyclerView recyclerView;
    /**
     * 信息列表外层刷新布局视图
     */
    SwipeRefreshLayout refreshLayout;
    /**
     * Presenter层接口实现
     */
    protected TabContract.TabView presenter;
    /**
     * 消息列表数据适配器
     */
    private MessageHistoryAdapter listAdapter;
    /**
     * 消息列表分页包装适配器，用于添加加载更多布局
     */
    private FooterWrapperAdapter wrapperAdapter;
    /**
     * 消息加载加载更多布局视图
     */
    private ListFootLoadView footView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_messagehistory_activity);
        initView();
        loadData();
    }

    /**
     * Creates a new presenter on every call and starts it with the spinner already showing;
     * onResult is what turns the spinner off. Subclasses replace this method and can assign their
     * own presenter because the field is protected.
     */
    public void loadData() {
        refreshLayout.setRefreshing(true);
        presenter = new MessageHistoryPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        pageControl.getNbBar().getViewHolder().rightImages[0].setImageResource(R.mipmap.img_setting_nav_btn);
        pageControl.getNbBar().getViewHolder().rightImages[0].setVisibility(View.VISIBLE);
        //外层RefreshLayout绑定
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        footView = new ListFootLoadView(getContext());
        FrameLayout flStatus = (FrameLayout) findViewById(R.id.fl_status);
        // The status page is laid over the list so empty results can be shown in flStatus. It is
        // registered on pageControl because onResult and onActivityResult reach it only through
        // pageControl.getStatusPage().
        ContentStatusPage contentStatusPage = new ContentStatusPage(pageControl, flStatus, recyclerView);
        flStatus.addView(contentStatusPage.getView());
        pageControl.setStatusPage(contentStatusPage);


        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {//已停止滚动
                // The check runs only when scrolling comes to rest, so it fires once per stop and
                // not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//当前最后一个可见的Item位置
                    int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();//根据位置寻找到相应的View
                    View lastVisibleItemView = ((LinearLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(lastVisiblePosition);
                    // Comparing the view itself works because this same footView instance is the
                    // footer added in onResult. presenter is null until loadData runs, so this
                    // relies on loadData having been called.
                    if (lastVisibleItemView == footView) {//加载更多布局已显示，加载下一页数据
                        presenter.showEmptyView();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {//dx为x轴滚动距离，dy为y轴滚动距离
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The spinner is stopped here only when presenter.isEmpty() returns false; otherwise it stays
     * on until the next onResult clears it.
     */
    @Override
    public void onRefresh() {
        //重新加载数据
        if (!presenter.isEmpty()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onNbRight(View v, int group) {
        // Only group 0 of the right nav buttons is handled, and it calls presenter.onLoadMore().
        if (group == 0) {
            presenter.onLoadMore();
        }
    }

    @Override
    public void onResult(boolean isRefresh, boolean hasMore, List<Map<String, Object>> data, int type) {
        // Results can arrive after the host activity is gone or finishing, and returning early
        // keeps the views from being touched then.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        hideLoading();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (recyclerView == null || footView == null) {
            return;
        }
        // When a page is appended rather than refreshed and the footer is showing, the list
        // scrolls up by the footer's height so the footer moves out of view; for example, a
        // 120-pixel footer gives scrollBy(0, -120).
        if (!isRefresh && data.size() > 0 && wrapperAdapter != null && wrapperAdapter.getFooterCount() > 0) {
            recyclerView.scrollBy(0, -footView.getHeight());//中间立即停止
        }
        // The adapters are built only on the first result and keep that first data list. Later
        // results do not pass their list in, so new rows appear only through changes to the list
        // the adapter already holds, followed by the notify below.
        if (listAdapter == null) {
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(llm);
            listAdapter = new MessageHistoryAdapter(getContext(), data, type);
            listAdapter.setOnItemClickListener(this);
            listAdapter.setOnItemLongClickListener(this);
            wrapperAdapter = new FooterWrapperAdapter<>(listAdapter);
            recyclerView.setAdapter(wrapperAdapter);
        }
        if (wrapperAdapter != null) {
            // The footer is added at most once, guarded by the footer count. It is removed when
            // the presenter reports no more pages, after which the scroll listener can no longer
            // find it.
            if (hasMore) {//有更多加载
                if (wrapperAdapter.getFooterCount() <= 0) {
                    wrapperAdapter.addFooterView(footView);
                }
            } else {//无更多加载
                wrapperAdapter.removeFooterView();
            }
            //刷新
            wrapperAdapter.notifyDataSetChanged();
        }
        // Type 1 selects the no-unread message; any other type selects the general no-history
        // message.
        if (data.isEmpty()) {
            if (type == 1) {
                pageControl.getStatusPage().showStatus(R.mipmap.img_data_empty_bg, getContext().getString(R.string.msg_no_unread_history));
            } else {
                pageControl.getStatusPage().showStatus(R.mipmap.img_data_empty_bg, getContext().getString(R.string.msg_no_history));
            }
        } else {
            pageControl.getStatusPage().hideStatus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK reloads through the presenter and then immediately shows
        // the empty status with the no-history message; a later onResult with data hides it again.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            presenter.onReload();
            if (wrapperAdapter != null) {
                wrapperAdapter.notifyDataSetChanged();
            }
            pageControl.getStatusPage().showStatus(R.mipmap.img_data_empty_bg, getContext().getString(R.string.msg_no_history));
        }
    }

    /**
     * A click passes the row position to presenter.setSelectedTab and a long click passes it to
     * presenter.setTabCount; both do nothing once the activity is finishing.
     */
    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        if (getActivity().isFinishing()) {
            return;
        }
        presenter.setSelectedTab(position);
    }

    @Override
    public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {
        if (getActivity().isFinishing()) {
            return;
        }
        presenter.setTabCount(position);
    }

    @Override
    public void onDestroy() {
        // presenter is still null if the fragment is destroyed before loadData ran.
        if (presenter != null) {
            presenter.hideEmptyView();
        }
        super.onDestroy();
    }
}
