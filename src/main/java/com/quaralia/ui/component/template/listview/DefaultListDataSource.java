/*
 * Holds a paged list in memory and loads pages over the network into it. requestData wraps the
 * call in a SimpleRequest parsed as a list of the given type. On success it ends the refresh,
 * merges the items and then reports a data change; on failure it ends the refresh and shows a
 * toast. appendItems replaces the list on page 1 and extends it on later pages, so callers set
 * pageIndex before requesting.
 */
package com.quaralia.ui.component.template.listview;

import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 默认的列表数据源，一般使用List来储存数据
 *
 */
public class DefaultListDataSource implements ListDataSource {

    /**
     * One list instance for the object's whole life; getItems hands it out directly, so holders
     * see later changes.
     */
    private List items;
    /**
     * Pages count from 1, and page 1 is what makes appendItems reset the list.
     */
    private int pageIndex = 1;
    /**
     * Fixed at 20, as there is no setter.
     */
    private int pageSize = 20;
    private String keyword;

    private ListStateListener listener;
    private ActivityControl pageControl;

    public DefaultListDataSource(ActivityControl pageControl, ListStateListener listener) {
        items = new ArrayList();
        this.pageControl = pageControl;
        this.listener = listener;
    }

    @Override
    public List getItems() {
        return items;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public void appendItems(List newItems) {
        // A null result leaves the list as it is. With 5 old items and 3 new, page 1 gives 3 items
        // and page 2 gives 8.
        if (newItems != null) {
            // 如果是第一页，则先清空原来的数据
            if (pageIndex == 1) {
                items.clear();
            }
            items.addAll(newItems);
        }
    }

    @Override
    public void setData(List newItems) {
        // Passing this same list is skipped, since clearing it first would empty the source before
        // addAll copies it.
        if (items != newItems) {
            items.clear();
            items.addAll(newItems);
        }
    }

    @Override
    public void requestData(Call<ResponseBody> request, Type type, boolean showProgress) {
        // A null call is ignored, and no listener callback fires.
        if (request == null) {
            return;
        }

        new SimpleRequest(pageControl.getContext(), request, new ResponseCallback<List>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(List obj) {
                handleItems(obj);
            }

            public void handleItems(List lists) {
                // Items are merged before onDataChanged, so listeners read the updated list.
                listener.onRefreshFinished();
                appendItems(lists);
                listener.onDataChanged();
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject response) {
                listener.onRefreshFinished();
                // With no error text, a non-null response shows the data-error message; a null one
                // shows the server-error message.
                if (TextUtils.isEmpty(errorDesc)) {
                    pageControl.toast(response != null ?
                                      pageControl.getActivity().getString(R.string.status_data_error) : pageControl.getActivity()
                                                                                                                   .getString(R.string.status_server_error));
                } else {
                    pageControl.toast(errorDesc);
                }
            }
        }).setListType(type)
          .call();
    }

}
