/*
 * Lets the user pick people from chat groups shown in an expandable list, with groups as parents
 * and user maps as children. A ChatListPresenter loads the data and calls back onItemsLoaded.
 * Child checks feed the ChooseBottomBar, and select-all marks every adapter item in the
 * SelectionManager singleton. From onCreate to onDestroy the activity stays registered on the
 * EventBus and turns message events into presenter calls: showTitle, showItem, removeItem or
 * refresh. In single-select mode the bottom bar is hidden and a child check confirms at once.
 */
package com.quaralia.app.widget.chooseperson;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.contract.ListContract;
import com.quaralia.app.presenter.ChatListPresenter;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.ContentStatusPage;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择群组，多选
 */

public class ChooseChatGroupActvity extends FrmBaseActivity implements ListContract.ListCallback, ChooseBottomBar.OnSelectAllListener, ChoosePersonGroupAdapter.OnChildCheckListener {
    @BindView(R.id.elv)
    ExpandableListView elv;
    @BindView(R.id.fl_status)
    FrameLayout flStatus;
    private ChoosePersonGroupAdapter adapter;
    private ChooseBottomBar bottomActionBar;
    private ListContract.ListView2 presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.wpl_choose_chatgroup_activity);
        setTitle(R.string.choose_person_tab_group);
        EventBus.getDefault().register(this);

        // initView installs the status page in pageControl and creates the bottom bar before the
        // presenter is created and started.
        initView();
        presenter = new ChatListPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        pageControl.initPageStatus();
        //列表状态页
        ContentStatusPage contentStatusPage = new ContentStatusPage(pageControl, flStatus, elv);
        flStatus.addView(contentStatusPage.getView());
        pageControl.setStatusPage(contentStatusPage);
        bottomActionBar = new ChooseBottomBar(pageControl, findViewById(R.id.bottom_action_bar), this);
        // The bar is hidden in single-select mode; onChildCheck confirms as soon as one child is
        // checked.
        if (SelectionManager.getInstance().singleSelect) {
            bottomActionBar.rootView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter stays null until the first onItemsLoaded. bottomActionBar already exists,
        // because initView runs in onCreate.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        bottomActionBar.updateConfirmButton();
    }

    //<editor-fold desc="ListView callback">

    @Override
    public void stopRefreshing() {

    }

    @Override
    public void onItemsLoaded(@NonNull List<Map<String, String>> users, List<List<Map<String, String>>> childs) {
        // The adapter is built from the first lists received. Later calls do not hand their lists
        // to it; they only re-attach it if the list view holds another adapter, then notify it.
        if (adapter == null) {
            adapter = new ChoosePersonGroupAdapter(getContext(), users, childs);
            adapter.setCheckBoxVisible(true);
            adapter.setOnChildCheckListener(this);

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


    //</editor-fold>


    //<editor-fold desc="EventBus callback">

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent messageEvent) {
        // Types 8194 and 8195 carry an id extra and an optional type extra. Both go to showTitle,
        // with an empty string when type is absent.
        if (8194 == messageEvent.type || 8195 == messageEvent.type) {
            String userguid = messageEvent.extras.get("id").toString();
            String orgguid = messageEvent.extras.containsKey("type") ? messageEvent.extras.get("type").toString() : "";
            presenter.showTitle(userguid, orgguid);
        } else if (8197 == messageEvent.type || 8198 == messageEvent.type) {
            // The info extra is used only when it is a Map; anything else is ignored.
            if (messageEvent.extras.get("info") instanceof Map<?, ?>) {
                presenter.showItem((Map<String, String>) messageEvent.extras.get("info"));
            }
        } else if (8196 == messageEvent.type) {
            if (messageEvent.extras.get("info") instanceof Map<?, ?>) {
                presenter.removeItem((Map<String, String>) messageEvent.extras.get("info"));
            }
        } else if (8448 == messageEvent.type) {
            // A missing action becomes an empty string, so only the getAllGroupsDone action
            // triggers a reload.
            String action = messageEvent.extras.get("action") == null ? "" : messageEvent.extras.get("action").toString();
            if ("com.qim.im.getAllGroupsDone".equals(action)) {
                presenter.refresh();
            }
        }
    }

    //</editor-fold>

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.clearItems();
        }
        super.onDestroy();
    }


    public static void go(Activity activity, int requestCode) {
        Intent i = new Intent(activity, ChooseChatGroupActvity.class);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public void onSelectAllChanged(boolean isSelectAll) {
        // Select-all covers every item adapter.getAllItems returns. With no adapter yet, only the
        // confirm button is refreshed.
        if (isSelectAll) {
            if (adapter != null) {
                SelectionManager.getInstance().selectAll(adapter.getAllItems());
            }
        } else {
            if (adapter != null) {
                SelectionManager.getInstance().unselectAll(adapter.getAllItems());
            }
        }

        bottomActionBar.updateConfirmButton();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onChildCheck(int groupPosition, int childPosition, boolean isChecked) {
        // The checked user goes to the bar through selectSequence. In single-select mode a
        // simulated click on the confirm button ends the choice right away.
        Map<String, String> user = adapter.getChildItem(groupPosition, childPosition);
        bottomActionBar.selectSequence(user, isChecked);
        if (SelectionManager.getInstance().singleSelect) {
            bottomActionBar.onClick(bottomActionBar.confirmButton);
        }
    }

}
