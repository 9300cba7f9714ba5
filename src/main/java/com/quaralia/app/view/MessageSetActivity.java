/*
 * Shows two switches for one message category plus two actions, all forwarded to
 * MsgSettingPresenter, which reports the current settings back through onSaveResult. Switch
 * changes and taps on the two text rows become presenter calls, and onDestroy calls the
 * presenter's onReset. Callers start this page for a result and pass the category id in the typeid
 * extra.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.contract.ProfileContract;
import com.quaralia.app.presenter.MsgSettingPresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;

/**
 * 某一类消息的设置：置顶、免打扰、全部标为已读、清空消息
 */
public class MessageSetActivity extends FrmBaseActivity implements ProfileContract.ProfileCallback,
        SwitchButton.OnCheckedChangeListener {

    @BindView(R.id.sb_top)
    SwitchButton sbTop;
    @BindView(R.id.sb_nodisturb)
    SwitchButton sbNoDisturb;

    private ProfileContract.ProfileView presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_messageset_activity);
        setTitle(getString(R.string.msg_set_title));
        sbTop.setOnCheckedChangeListener(this);
        sbNoDisturb.setOnCheckedChangeListener(this);
        pageControl.onInitFinished();
        // The presenter gets the page control and this activity as its callback, then start() is
        // called.
        presenter = new MsgSettingPresenter(pageControl, this);
        presenter.start();
    }

    /**
     * @param isTop     是否置顶
     * @param noDisturb 是否免打扰
     */
    @Override
    public void onSaveResult(boolean isTop, boolean noDisturb) {
        // Sets both switches from the state the presenter reports.
        sbTop.setChecked(isTop);
        sbNoDisturb.setChecked(noDisturb);
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // The top switch goes to setSaveEnabled and the do-not-disturb switch to setEditable, each
        // with the new checked state.
        if (view == sbTop) {
            presenter.setSaveEnabled(isChecked);
        } else if (view == sbNoDisturb) {
            presenter.setEditable(isChecked);
        }
    }

    @OnClick({R.id.tv_readall, R.id.tv_clearmsg})
    public void onClick(View view) {
        // The read-all row calls onCancel; the clear-messages row calls onSubmit.
        if (view.getId() == R.id.tv_readall) {
            presenter.onCancel();
        } else if (view.getId() == R.id.tv_clearmsg) {
            presenter.onSubmit();
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onReset();
        }
        super.onDestroy();
    }

    public static void go(Fragment fragment, String typeId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), MessageSetActivity.class);
        // The category id goes in the typeid extra, and the result comes back to the given
        // fragment under requestCode.
        intent.putExtra("typeid", typeId);
        fragment.startActivityForResult(intent, requestCode);
    }
}
