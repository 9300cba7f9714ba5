/*
 * Shows a two-level expandable list built from parent and child maps that ChatListPresenter
 * delivers through the ListCallback methods. It also has a pull-to-refresh spinner and a status
 * page laid over the list. onActivityCreated inflates the layout, subscribes to the default
 * EventBus and wires the listeners. It then starts the presenter with the spinner already on, and
 * the spinner stays on until stopRefreshing is called. Incoming MessageEvents are mapped by type
 * onto presenter calls that change titles or items. The EventBus subscription lasts from
 * onActivityCreated to onDestroyView, and the presenter's items are cleared in onDestroy.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.ChatGroupAdapter;
import com.quaralia.app.contract.ListContract;
import com.quaralia.app.presenter.ChatListPresenter;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.ContentStatusPage;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatGroupFragment extends FrmBaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener, ListContract.ListCallback {
    private ChatGroupAdapter adapter;
    private ListContract.ListView2 presenter;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.elv)
    ExpandableListView elv;
    @BindView(R.id.fl_status)
    FrameLayout flStatus;

    /**
     * Creates the fragment with a pageStyle argument of -1; no code in this class reads that
     * argument.
     */
    public static ChatGroupFragment newInstance() {
        ChatGroupFragment chatGroupFragment = new ChatGroupFragment();
        Bundle args = new Bundle();
        args.putInt("pageStyle", -1);
        chatGroupFragment.setArguments(args);
        return chatGroupFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_chatgroup_fragment);
        EventBus.getDefault().register(this);
        initViews();
        // Refreshing is switched on before start, so the spinner shows during the first load;
        // stopRefreshing switches it off.
        swipeRefreshLayout.setRefreshing(true);
        presenter = new ChatListPresenter(pageControl, this);
        presenter.start();
    }

    public void initViews() {
        pageControl.hideNbBar();
        elv.setOnChildClickListener(this);
        elv.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        ContentStatusPage viewHolder = new ContentStatusPage(pageControl, flStatus, elv);
        flStatus.addView(viewHolder.getView());
        pageControl.setStatusPage(viewHolder);
    }

    @Override
    public void onRefresh() {
        presenter.hideLoading();
    }

    @Override
    public void onItemsLoaded(@NonNull List<Map<String,String>> parentData, List<List<Map<String, String>>> childData) {
        // The first call builds the adapter from the given lists. Later calls do not use the
        // passed lists: they re-attach the adapter only if elv holds a different one, then call
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new ChatGroupAdapter(getContext(), parentData, childData);
            // elv is null once the view binding has been unbound, and in that case the adapter is
            // kept but not attached.
            if (elv != null) {
                elv.setAdapter(adapter);
            }
        } else {
            if (elv.getExpandableListAdapter() != adapter) {
                elv.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // Two event types carry an id and an optional type string; when type is absent, the title
        // passed on is empty.
        if (8194 == event.type || 8195 == event.type) {
            String jid = event.extras.get("id").toString();
            String title = event.extras.containsKey("type") ? event.extras.get("type").toString() : "";
            presenter.showTitle(jid, title);
        } else if (8197 == event.type || 8198 == event.type) {
            // The instanceof check skips events whose info is missing or is not a Map, so the raw
            // Map cast cannot fail.
            if (event.extras.get("info") instanceof Map) {
                presenter.showItem((Map) event.extras.get("info"));
            }
        } else if (8196 == event.type) {
            if (event.extras.get("info") instanceof Map) {
                presenter.removeItem((Map) event.extras.get("info"));
            }
        } else if (8448 == event.type) {
            // A missing action becomes an empty string, so only the exact getAllGroupsDone action
            // triggers a refresh.
            String action = event.extras.get("action") == null ? "" : event.extras.get("action").toString();
            if ("com.qim.im.getAllGroupsDone".equals(action)) {
                presenter.refresh();
            }
        }
    }

    @Override
    public void stopRefreshing() {
        // This can run after the view is gone, when unbinding has already nulled
        // swipeRefreshLayout.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the register call in onActivityCreated, so events stop
        // before the views are released.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (pageControl != null) {
            pageControl = null;
        }
        if (presenter != null) {
            presenter.clearItems();
        }
        super.onDestroy();
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Child clicks are ignored while the spinner is showing. Returning false leaves the click
        // unconsumed.
        if (!swipeRefreshLayout.isRefreshing()) {
            presenter.showPageRange(groupPosition, childPosition);
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstVisibleItemView = view.getChildAt(0);
        // Pull-to-refresh is enabled only when the list sits at its very top: firstVisibleItem is
        // 0 and there is either no child or a child whose top is 0. If the first child's top is
        // -12, or firstVisibleItem is 3, refresh is disabled, so a downward swipe scrolls the list
        // instead of refreshing.
        if (firstVisibleItem == 0 && (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0)) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }
}
