/*
 * Shows the organisation contact list: a horizontal breadcrumb of parent units above a vertical
 * list of items. OrgPresenterImpl loads the data and reports back through the ItemCallback
 * methods. Item clicks, pull-to-refresh and EventBus messages all feed back into the presenter.
 * The swipe-refresh spinner doubles as a busy flag: it is switched on before each request and
 * cleared in onLoading, and clicks and back handling are ignored while it spins. onDestroy
 * unregisters from EventBus and drops the adapters.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.ContactListAdapter;
import com.quaralia.app.adapter.ParentOuAdapter;
import com.quaralia.app.contract.ItemContract;
import com.quaralia.app.presenter.ContactDetailPresenter;
import com.quaralia.app.presenter.OrgPresenterImpl;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.app.oa.config.OaConstants;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.baseactivity.control.ContentStatusPage;
import com.quaralia.ui.widget.recyclerview.ScrollListener;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.ItemLongClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通讯录主界面
 */
public class ContactFragment extends FrmBaseFragment implements SwipeRefreshLayout.OnRefreshListener, ItemContract.ItemCallback, ItemClickListener{

    
    @BindView(R.id.rv_parentou)
    RecyclerView orientationRv;

    /**
     * Adapter for the breadcrumb row. It is created on the first non-empty breadcrumb list and
     * reused afterwards.
     */
    public ParentOuAdapter orientationAdapter;

    @BindView(R.id.seq_line)
    View seqLine;
    
    @BindView(R.id.rv_list)
    RecyclerView verticalRv;

    /**
     * verticalAdapter and listAdapter both display in verticalRv; whichever was last set on it is
     * the one shown.
     */
    public ContactListAdapter verticalAdapter;

    public ContactListAdapter listAdapter;

    SwipeRefreshLayout refreshLayout;


    public ItemContract.ItemView presenter;

    /**
     * Makes the first daily-refresh event reload even when today's date is already stored.
     */
    private boolean firstLoad = true;

    /**
     * The type goes into the fragment arguments alongside a pageStyle of -1.
     */
    public static ContactFragment newInstance(int type) {
        
        ContactFragment fragment = new ContactFragment();
        
        Bundle bundle = new Bundle();
        bundle.putInt("pageStyle",-1);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        
        return fragment;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_contact_fragment);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
    }
    
    public void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        pageControl.hideNbBar();
        refreshLayout.setOnRefreshListener(this);
        verticalRv.addOnScrollListener(new ScrollListener());
        FrameLayout fl_status = (FrameLayout) findViewById(R.id.fl_status);
        ContentStatusPage contentStatusPage = new ContentStatusPage(pageControl, fl_status, verticalRv);
        fl_status.addView(contentStatusPage.getView());
        pageControl.setStatusPage(contentStatusPage);
        // The spinner is on before the first load, so taps are ignored until onLoading turns it
        // off.
        refreshLayout.setRefreshing(true);
        
        
        // The presenter is created last because its callbacks use the views and the refresh layout
        // set up above.
        initPresenter();
    }

    public void initPresenter() {
        presenter = new OrgPresenterImpl(pageControl, this);
        presenter.start();
    }

    @Override
    public void onItemsAndGroupsLoaded(@NonNull List<Map<String, String>> orientationitems,
                                       @NonNull List<Map<String, String>> organizationitems) {
        // The first list feeds the breadcrumb; a null or empty list hides it.
        onItemsRemoved(orientationitems);
        if (verticalAdapter == null) {
            verticalAdapter = createAdapter(organizationitems);
        } else {
            // On later loads the existing adapter is reused and only notified. It is put back on
            // verticalRv if listAdapter had replaced it, and the list then jumps to the top.
            if (verticalRv.getAdapter() != verticalAdapter) {
                verticalRv.setAdapter(verticalAdapter);
            }
            verticalAdapter.notifyDataSetChanged();
            verticalRv.scrollToPosition(0);
        }
    }

    @Override
    public void onItemsLoaded(@NonNull List<Map<String, String>> datas) {
        // A plain list hides the breadcrumb and its divider.
        orientationRv.setVisibility(View.GONE);
        seqLine.setVisibility(View.GONE);
        if (listAdapter == null) {
            listAdapter = createAdapter(datas);
            listAdapter.setOnItemLongClickListener(new ItemLongClickListener() {
                @Override
                public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {
                    // Skipped once the hosting activity is finishing; otherwise the pressed
                    // position goes to setCount.
                    if (ContactFragment.this.getActivity().isFinishing()) {
                        return;
                    }
                    ContactFragment.this.presenter.setCount(position);
                }
            });
        } else {
            if (verticalRv.getAdapter() != listAdapter) {
                verticalRv.setAdapter(listAdapter);
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // Taps are dropped while a load is in flight, as shown by the spinner.
        if (refreshLayout.isRefreshing()) {
            return;
        }
        if (adapter == orientationAdapter) {
            Map<String, String> map = orientationAdapter.getItem(position);
            if (map != null) {
                refreshLayout.setRefreshing(true);
                presenter.showItem(map);
            }
        } else {
            Map<String, String> map = ((ContactListAdapter) adapter).getItem(position);
            // View type 1 opens that person's detail page with the item's userguid. Any other type
            // is drilled into through showItem, with the spinner turned on first.
            if (adapter.getItemViewType(position) == 1) {
                ContactDetailActivity.go(getContext(), map.get("userguid"));
            } else {
                if (map != null) {
                    refreshLayout.setRefreshing(true);
                    presenter.showItem(map);
                }
            }
        }
    }

    @Override
    public void onLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent messageEvent) {
        // Reloads only when the stored day differs from today's yyyy-MM-dd string, or on the first
        // such event. The day is then stored, so later events on the same day do nothing.
        if (4098 == messageEvent.type) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            if (!date.equals(ConfigStore.getConfigValue(OaConstants.lastUserInfoTimeKey)) || firstLoad) {
                presenter.showEmpty();
                ConfigStore.setConfigValue(OaConstants.lastUserInfoTimeKey, date);
                firstLoad = false;
            }
        } else if (ContactDetailPresenter.defaultSize == messageEvent.type) {
            presenter.refresh();
        } else if (messageEvent.type == MainContactFragment.defaultTab ) {
            // Back navigation acts only when the presenter count is zero and nothing is loading.
            // With a breadcrumb of A, B, C, the last entry C is removed, B is reloaded, and
            // keyHandled is set true. With one entry or none, keyHandled is set false.
            if (presenter.getCount() == 0) {
                if (refreshLayout.isRefreshing())
                    return;
                if (orientationAdapter != null && orientationAdapter.getItemCount() > 1) {
                    List<Map<String, String>> list = orientationAdapter.getItems();
                    list.remove(list.size() - 1);
                    orientationAdapter.setItems(list);
                    orientationAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(true);
                    presenter.showItem(list.get(list.size() - 1));
                    MainContactFragment.keyHandled = true;
                } else {
                    MainContactFragment.keyHandled = false;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops events from arriving while fields are being nulled.
        EventBus.getDefault().unregister(this);
        if (verticalAdapter != null) {
            verticalAdapter = null;
        }
        if (orientationAdapter != null) {
            orientationAdapter = null;
        }
        if (listAdapter != null) {
            listAdapter = null;
        }
        if (refreshLayout != null) {
            refreshLayout = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
        if (presenter != null) {
            presenter.clearAll();
        }
        super.onDestroy();
    }

    @Override
    public void onItemsRemoved(List<Map<String, String>> datas) {
        if (datas == null || datas.isEmpty()) {
            orientationRv.setVisibility(View.GONE);
            seqLine.setVisibility(View.GONE);
            return;
        }
        orientationRv.setVisibility(View.VISIBLE);
        seqLine.setVisibility(View.VISIBLE);
        // The first non-empty list creates a horizontal LinearLayoutManager and an adapter, with
        // this fragment as the click listener. Later lists only notify the existing adapter and
        // scroll to the last crumb; for example, index 2 when it holds three items.
        if (orientationAdapter == null) {
            orientationAdapter = new ParentOuAdapter(getContext().getApplicationContext(), datas);
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            orientationAdapter.setOnItemClickListener(this);
            orientationRv.setLayoutManager(manager);
            orientationRv.setAdapter(orientationAdapter);
        } else {
            orientationAdapter.notifyDataSetChanged();
            orientationRv.smoothScrollToPosition(orientationAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh uses the same showEmpty call as the daily reload.
        presenter.showEmpty();
    }

    /**
     * Each call installs a new layout manager and puts the new adapter on verticalRv, so it shows
     * at once. The caller keeps the returned reference.
     */
    private ContactListAdapter createAdapter(List<Map<String, String>> datas) {
        ContactListAdapter listAdapter = new ContactListAdapter(getContext().getApplicationContext(), datas);
        listAdapter.setOnItemClickListener(this);
        LinearLayoutManager manager2 = new LinearLayoutManager(getContext());
        verticalRv.setLayoutManager(manager2);
        verticalRv.setAdapter(listAdapter);
        return listAdapter;
    }
}
