/*
 * Settings screen whose content is a set of grouped rows. onCreate sets the layout and title, then
 * starts a SettingsPresenter, which delivers the groups to showGroups. showGroups hands them
 * straight back to presenter.addGroups together with llContainer, so the presenter builds the rows
 * inside that container.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.contract.GroupTreeContract;
import com.quaralia.app.presenter.SettingsPresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.List;
import java.util.Map;

/**
 * 设置
 */
public class SettingActivity extends FrmBaseActivity implements GroupTreeContract.IView {

    /**
     * 设置面板总视图
     */
    @BindView(R.id.ll_container)
    LinearLayout llContainer;

    private GroupTreeContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setLayout(R.layout.wpl_setting_activity);
        initView();
        presenter = new SettingsPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void showGroups(List<List<Map<String, String>>> groups) {
        // Each inner list is one group and each row is a string map; the activity does not read
        // them itself.
        presenter.addGroups(llContainer, groups);
    }

    public void initView() {
        setTitle(getString(R.string.set_title));
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    public static void go(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }
}
