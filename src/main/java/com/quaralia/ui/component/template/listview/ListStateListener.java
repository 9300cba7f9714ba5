package com.quaralia.ui.component.template.listview;

/**
 * 用于监听listView的状态，常用于列表的内容变化或者刷新结束
 */
public interface ListStateListener {
    /**
     * 列表的内容发生了变化
     */
    void onDataChanged();

    /**
     * 下拉刷新结束
     */
    void onRefreshFinished();
}
