/*
 * Shows one page of the offline contact directory through an OrgUserSearchPresenter, which is
 * started and then put in its empty state. Taps on an orientationAdapter row, or on a list row
 * whose view type is not 1, send that row's map to the presenter. A list row of view type 1 opens
 * ContactDetailActivity. A MessageEvent of type 16641 puts the page back in its empty state.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quaralia.app.adapter.ContactListAdapter;
import com.quaralia.app.presenter.OrgUserSearchPresenter;
import com.quaralia.core.receiver.MessageEvent;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactListFragment extends ContactFragment {
    /**
     * Builds a page with two arguments: the fixed pageStyle value and the caller's type, which
     * OfflineContactFragment passes as 0 or 1.
     */
    public static ContactListFragment newInstance2(int type) {
        ContactListFragment f = new ContactListFragment();
        Bundle b = new Bundle();
        b.putInt("pageStyle", 0xFFFFFFFF);
        b.putInt("type", type);
        f.setArguments(b);
        return f;
    }

    @Override
    public void initPresenter() {
        presenter = new OrgUserSearchPresenter(pageControl, this);
        presenter.start();
        presenter.showEmpty();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveOffLineMsg(MessageEvent messageEvent) {
        // 16641 is the event type that OfflineContactFragment posts after a successful
        // organization sync.
        if (16641 == messageEvent.type) {
            presenter.showEmpty();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // The refresh indicator also acts as a busy flag: each load below turns it on, so taps
        // during a load are dropped.
        if (refreshLayout.isRefreshing()) {
            return;
        }
        if (adapter == orientationAdapter) {
            Map<String, String> positionMap = orientationAdapter.getItem(position);
            if (positionMap != null) {
                refreshLayout.setRefreshing(true);
                presenter.showItem(positionMap);
            }
        } else {
            ContactListAdapter a = (ContactListAdapter) adapter;
            Map<String, String> item = a.getItem(position);
            int itemViewType = a.getItemViewType(position);
            if (itemViewType == 1) {
                ContactDetailActivity.go(getContext(), item.get("userguid"), null, 1);
            } else {
                if (item != null) {
                    refreshLayout.setRefreshing(true);
                    presenter.showItem(item);
                }
            }
        }
    }
}
