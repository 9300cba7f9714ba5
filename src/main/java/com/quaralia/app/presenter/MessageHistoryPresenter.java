/*
 * Presents one category's message history. The fragment arguments give the type id, title and
 * numeric type that build the HistoryMsgList model. Every load runs through showEmptyView, which
 * the loading flag keeps to one request at a time, and results reach the view through onDataLoaded
 * along with the model's hasMore, items and count. Tapping an item opens the activity class named
 * in its pushinfo, or else an http page through the plugin registry. A long press offers a delete
 * that goes through model.loadTab.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contact.HistoryMsgList;
import com.quaralia.app.contract.TabContract;
import com.quaralia.app.view.MessageSetActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHistoryPresenter implements TabContract.TabView {
    protected TabContract.TabCallback view;
    protected TabContract.TabModel    model;
    protected ActivityControl control;

    /**
     * true while a loadTabs request is in flight; showEmptyView returns early while it is set.
     */
    protected Boolean loading = false; // 是否在请求消息列表
    /**
     * Set on a tap and reset to -1 by initPage.
     */
    private int selectedIndex = -1; // 最新选择了第几条
    protected     String      typeId;
    protected     String      typeName;

    public MessageHistoryPresenter(ActivityControl control, TabContract.TabCallback view) {
        this.control = control;
        this.view = view;
        // The fragment must have been given arguments. A missing "type" defaults to -1.
        Bundle args = control.getFragment().getArguments();
        typeId = args.getString("typeid");
        typeName = args.getString("typename");
        model = new HistoryMsgList(control.getContext(), typeId, args.getInt("type", -1));
    }

    @Override
    public void start() {
        initPage();
    }

    @Override
    public void hideEmptyView() {
        // After this runs, onDataLoaded and the other guarded calls do nothing, so late network
        // results are dropped.
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }

    public void initPage() {
        // The filter is reapplied and the list reloaded on every initPage.
        model.setFilter(typeId);
        if (control != null) {
            control.setTitle(typeName);
        }
        selectedIndex = -1;
        onRefresh(); // 每次都获取最新数据
    }

    @Override
    public void onRefresh() {
        // Delegates to showEmptyView, which performs the actual load under the loading guard.
        showEmptyView();
        // 加载数据
    }

    /**
     * 打开消息设置界面
     */
    @Override
    public void onLoadMore() {
        if (control != null) {
            // Passes the model's title and the value 1 to the settings activity.
            MessageSetActivity.go(control.getFragment(), model.getTitle(), 1);
        }
    }

    /**
     * 选择其中一件
     *
     * @param position 索引位置
     */
    @Override
    public void setSelectedTab(int position) {
        // 获取数据
        if (position < model.getItems().size()) {
            // Only positions below the current item count are handled; any other tap is ignored.
            selectedIndex = position;
            // pushinfo must be a Map, otherwise the tap opens nothing.
            Object pushInfo = model.getItems().get(position).get("pushinfo");
            if (pushInfo instanceof Map) {
                String action = "";
                String url = "";
                Map<?, ?> tmp = (Map<?, ?>) pushInfo;
                // androidenter wins when both keys are present; url is used only when the action
                // string is empty.
                if (tmp.containsKey("androidenter")) {
                    action = tmp.get("androidenter").toString();
                }
                if (tmp.containsKey("url")) {
                    url = tmp.get("url").toString();
                }
                if (!TextUtils.isEmpty(action)) {

                    try {
                        // action must be a fully qualified class name. If the class cannot be
                        // found, the stack trace is printed and nothing opens.
                        Class cls = Class.forName(action);
                        if (cls != null && control != null) {
                            Intent i = new Intent(control.getContext(), cls);
                            Object pushParams = tmp.get("params");
                            // params may be a Map, where each entry becomes a string extra and
                            // null values stay null, or a List of {name, value} maps, where
                            // entries without a name are skipped.
                            if (pushParams instanceof Map) {
                                Map<?, ?> paramMap = (Map<?, ?>) pushParams;
                                for (Object key : paramMap.keySet()) {
                                    Object value = paramMap.get(key);
                                    i.putExtra((String) key, value != null ? value.toString() : null);
                                }
                            } else if (pushParams instanceof List) {
                                List<?> paramList = (List<?>) pushParams;
                                for (Object o : paramList) {
                                    if (o instanceof Map) {
                                        Map<?, ?> paramMap = (Map<?, ?>) o;

                                        if (paramMap.get("name") != null) {
                                            // An entry with a name must also have a non-null
                                            // value, because toString is called on it.
                                            i.putExtra(paramMap.get("name").toString(), paramMap.get("value").toString());
                                        }
                                    }
                                }
                            }
                            control.getContext().startActivity(i);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(url) && url.startsWith("http") && control != null) {
                    Map<String, String> paraMap = new HashMap<>();
                    paraMap.put("pageurl", url);
                    PluginRegistry.getInstance().invokeByPath(control.getContext(), "ejs.provider.openNewPage", paraMap, null);
                }
            }
        }
    }

    /**
     * 长按弹出删除选项。
     *
     * @param position 索引位置
     */
    @Override
    public void setTabCount(final int position) {

        // control must be non-null here, since the dialog is built without a check. The dialog has
        // one item, so which == 0 is the delete choice.
        DialogHelper.showListDialog(control.getContext(), new String[]{control.getContext().getString(R.string.delete)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (control != null) {
                        control.showLoading();
                    }
                    // On success the loader is hidden and the list is pushed again. On failure
                    // only a toast is shown and the view is not told.
                    model.loadTab(position, new ResponseCallback() {
                        @Override
                        public void onResponse(Object Object) {
                            if (control != null) {
                                control.hideLoading();
                            }
                            onDataLoaded(true);
                        }

                        @Override
                        public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject response) {
                            if (control != null) {
                                control.hideLoading();
                                control.toast(errorMsg);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 清空目前的所有数据
     */
    @Override
    public void onReload() {
        // Only clears the model cache; the view is not refreshed.
        model.clearCache();
    }

    /**
     * 从第一页重新加载
     *
     * @return 总是 true
     */
    @Override
    public boolean isEmpty() {
        // Resets paging to page 1 before reloading, so the next result replaces the list from the
        // start.
        model.setPage(1);
        showEmptyView();
        return true;
    }

    @Override
    public void showEmptyView() {
        if (loading) {
            return;
        }
        loading = true;
        // Both paths clear loading before reporting, so the next request can run. A failure still
        // calls onDataLoaded(false) so that the view can stop its progress state.
        model.loadTabs(new ResponseCallback() {
            @Override
            public void onResponse(Object Object) {
                loading = false;
                onDataLoaded(true);
            }

            @Override
            public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject response) {
                loading = false;
                if (control != null) {
                    control.toast(errorMsg);
                }
                onDataLoaded(false);
            }
        });
    }

    /**
     * 数据加载完毕
     *
     * @param suc 是否加载成功
     */

    public void onDataLoaded(boolean suc) {
        // Results are delivered only while both the view and control are set, and the loading
        // indicator is hidden first.
        if (view != null && control != null) {
            control.hideLoading();
            view.onResult(suc, model.hasMore(), model.getItems(), model.getTabCount());
        }
    }

    /**
     * 设置当前页码
     *
     * @param curPager 页码
     */
    @Override
    public void setTabPosition(int curPager) {
        // Only stores the page number; the next load uses it.
        model.setPage(curPager);
    }
}
