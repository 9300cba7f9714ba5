/*
 * Shows one row per message type, each with a switch, and sends every switch change to the
 * presenter. The presenter is created and asked to refresh in onCreate, and it answers through
 * showGroups, which rebuilds the rows. Each switch carries its row index as a tag, so
 * onCheckedChanged can tell the presenter which type changed. The presenter is released and
 * dropped in onDestroy; after that, switch changes are ignored.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.contract.ContactListContract;
import com.quaralia.app.presenter.EnablePresenter;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;

import java.util.List;
import java.util.Map;

/**
 * 消息提醒设置：每种消息类型一个提醒开关（关闭即免打扰）
 */
public class NotificationSettingActivity extends FrmBaseActivity implements SwitchButton.OnCheckedChangeListener,
        ContactListContract.View2 {

    @BindView(R.id.ll_msgtypes)
    LinearLayout llMsgTypes;

    private ContactListContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_notification_setting_activity);
        setTitle(getString(R.string.set_notification));
        presenter = new EnablePresenter(this, pageControl);
        presenter.refresh();
    }

    @Override
    public void showGroups(List<Map<String, Object>> groups) {
        // Rows are cleared first so a repeated call replaces the list instead of appending to it;
        // a null list leaves it empty.
        llMsgTypes.removeAllViews();
        if (groups == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < groups.size(); i++) {
            Map<String, Object> group = groups.get(i);
            View item = inflater.inflate(R.layout.wpl_notification_item, llMsgTypes, false);
            ((TextView) item.findViewById(R.id.tv_typename)).setText(String.valueOf(group.get("typename")));
            SwitchButton switchButton = (SwitchButton) item.findViewById(R.id.switch_type);
            // The switch is on when isenable is absent or parses to anything but 1, e.g. isenable
            // 1 gives off and 0 gives on. The state is set before the listener is attached, so
            // filling the rows never calls the presenter.
            switchButton.setChecked(!group.containsKey("isenable") || ParseUtil.toInt(group.get("isenable")) != 1);
            switchButton.setTag(i);
            switchButton.setOnCheckedChangeListener(this);
            llMsgTypes.addView(item);
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        if (view.getTag() instanceof Integer && presenter != null) {
            presenter.load(isChecked, (Integer) view.getTag());
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }
}
