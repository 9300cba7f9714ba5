/*
 * Message list fragment for a single message type. It reuses the parent's list handling but
 * installs a MessageTypePresenter, hides the nav bar and listens on the default EventBus. The
 * parent's onActivityCreated calls the overridden loadData, so the presenter exists before
 * onResume sets tab position 1 and refreshes. Registration on EventBus in onActivityCreated is
 * paired with unregistration in onDestroyView.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.presenter.MessageTypePresenter;
import com.quaralia.core.receiver.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息模块 消息 数据展示界面
 */
public class MessageTypeFragment extends MessageHistoryFragment {

    /**
     * The values are stored as fragment arguments under "type", "typename" and "typeid", so they
     * survive the fragment being recreated.
     */
    public static MessageTypeFragment newInstance(int type, String typeName, String typeId) {
        MessageTypeFragment messageTypeFragment = new MessageTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("typename", typeName);
        bundle.putString("typeid", typeId);
        messageTypeFragment.setArguments(bundle);
        return messageTypeFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering after super means loadData has already created the presenter that the event
        // handler calls.
        EventBus.getDefault().register(this);
        (pageControl.getNbBar()).hide();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.setTabPosition(1);
        presenter.onRefresh();
    }

    @Override
    public void loadData() {
        refreshLayout.setRefreshing(true);
        presenter = new MessageTypePresenter(pageControl, this);
        presenter.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        //刷新消息列表
        if (16640 == event.type) {
            // String.valueOf turns a missing "init" entry into "null", which does not equal "1".
            // Only an explicit init of "1" resets the tab position before the refresh.
            if (event.extras != null && TextUtils.equals("1", String.valueOf(event.extras.get("init")))) {
                presenter.setTabPosition(1);
            }
            presenter.onRefresh();
        }
        //关闭当前界面
        if (18432 == event.type) {
            pageControl.getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }
}
