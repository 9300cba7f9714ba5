/*
 * An abstract list page: subclasses supply the adapter, the request and the response type. This
 * class wires the swipe-menu list, pull-to-refresh, paging at the bottom and a footer loading
 * view. loadData builds a request and hands it to DefaultListDataSource, which calls back
 * onRefreshFinished and onDataChanged. The page index is shared state: it is reset to 1 on refresh
 * or search and advanced when the bottom is reached with the current pages full. onDataChanged
 * compares the item count with pageSize × pageIndex to show or drop the footer. Clicks, long
 * clicks and menu clicks go to empty hooks meant for overriding.
 */
package com.quaralia.ui.component.template.listview;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.NavBarControl;
import com.quaralia.ui.widget.ListFootLoadView;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * SwipeMenuListView的封装的列表页面，一般加载数据为一个List。
 */
public abstract class FrmListActivity extends FrmBaseActivity implements
                                                              AbsListView.OnScrollListener,
                                                              AdapterView.OnItemClickListener,
                                                              AdapterView.OnItemLongClickListener, SwipeMenuCreator,
                                                              ListStateListener {

    public SwipeMenuListView listView;
    public SwipeRefreshLayout refreshLayout;
    public BaseAdapter adapter;

    public NavBarControl listHelper;
    public ListDataSource dataSource;

    public ListFootLoadView footView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up its views.
        setLayout(R.layout.frm_list_activity);

        initViews();
        initListeners();

        // 主动读取数据
        loadData(true);
    }

    public void initViews() {
        listView = (SwipeMenuListView) findViewById(R.id.lv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        listHelper = new NavBarControl(pageControl);
        footView = new ListFootLoadView(getActivity());

        // The data source exists before createAdapter runs, so a subclass can build its adapter
        // over dataSource.getItems().
        dataSource = new DefaultListDataSource(pageControl, this);

        adapter = createAdapter();
        // A subclass returning null stops the page here with a NullPointerException.
        if (adapter == null) {
            throw new NullPointerException("adapter in not init");
        }
        // 设置适配器时临时添加FootView，设置完成后再移除
        if (dataSource.getItems() != null) {
            listView.addFooterView(footView);
            listView.setAdapter(adapter);
            listView.removeFooterView(footView);
        }

        // create() adds no menu items itself; it only calls onSwipeMenuCreated(true).
        listView.setMenuCreator(this);
    }

    public void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                FrmListActivity.this.onMenuItemClick(position,
                                                     menu,
                                                     index);
                return true;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh drops any search keyword and restarts at page 1 without the
                // progress dialog.
                dataSource.setKeyword("");
                dataSource.setPageIndex(1);
                loadData(false);
            }
        });
    }

    @Override
    public void onDataChanged() {
        if (adapter != null) {
            // 如果列表加载完毕，则移除footView
            if (dataSource.getItems().size() < (dataSource.getPageSize() * dataSource.getPageIndex())) {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footView);
                }
            } else if (listView.getFooterViewsCount() < 1) {
                listView.addFooterView(footView);
            }

            // The adapter is attached only the first time there is none; after that it is just
            // notified.
            if (listView.getAdapter() != null) {
                adapter.notifyDataSetChanged();
            } else {
                listView.setAdapter(adapter);
            }

            // 第一页加载结束以后，让列表重新回到顶部
            if (dataSource.getPageIndex() == 1) {
                listView.setSelection(0);
            }
        }
    }

    /**
     * 数据已变化（如本地数据），刷新列表
     */
    public void notifyDataSetChanged() {
        onDataChanged();
    }

    public void setRefreshEnabled(boolean enable) {
        refreshLayout.setEnabled(enable);
    }

    @Override
    public void onRefreshFinished() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * 创建适配器，由子类必须传入
     */
    public abstract BaseAdapter createAdapter();

    public abstract Type getResponseType();

    public abstract Call<ResponseBody> createRequest();

    public void onSwipeMenuCreated(boolean needSwipe) {
    }

    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
    }

    @Override
    public void create(SwipeMenu menu) {
        onSwipeMenuCreated(true);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        onListItemLongClick(view,
                            position);
        // Returning true consumes the long press, so it is not also delivered as a normal click.
        return true;
    }

    public void onListItemLongClick(View view, int position) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onListItemClick(view,
                        position);
    }

    public void onListItemClick(View view, int position) {
    }

    @Override
    public void onNbSearch(String key) {
        // A search trims the key, restarts at page 1 and shows progress.
        dataSource.setKeyword(key.trim());
        dataSource.setPageIndex(1);
        loadData(true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 判断视图是否滚动到底部
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            // 当前页已加载满时读取下一页
            if (view.getCount() >= (dataSource.getPageSize() * dataSource.getPageIndex())) {
                // The index is advanced before loading, so appendItems appends rather than
                // replacing page 1.
                dataSource.setPageIndex(dataSource.getPageIndex() + 1);
                loadData(false);
            }
        }
    }

    /**
     * 加载数据时执行的方法
     */
    public void loadData(boolean showProgress) {
        // The request and type are fetched anew on each load; a null request makes requestData
        // return without any callback.
        dataSource.requestData(createRequest(),
                               getResponseType(),
                               showProgress);
    }
}
