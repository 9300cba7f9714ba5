/*
 * Shows the personal page: a header with the user's avatar, name and title, plus charts that
 * SettingPresenterImpl loads and draws into llContainer. The presenter is made in
 * onActivityCreated after the header is set up, and it reports back through onDataLoaded and
 * onSelectionChanged. tvHead's tag holds the avatar URL last shown, so an EventBus 4098 message
 * redraws the avatar only when the session's URL differs. QR scan results go to a ModuleNavigator
 * built on first use.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.contract.ChartContract;
import com.quaralia.app.presenter.SettingPresenterImpl;
import com.quaralia.app.route.ModuleNavigator;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.common.AvatarUtils;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.quaralia.ui.component.scan.ScanCaptureActivity;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainSettingFragment extends FrmBaseFragment implements ChartContract.ChartCallback {
    @BindView(R.id.ll_container)
    LinearLayout llContainer;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_head)
    TextView tvHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_user)
    RelativeLayout rlUser;
    
    private ChartContract.ChartView presenter;
    private ModuleNavigator scanHandler;

    public static MainSettingFragment newInstance() {
        MainSettingFragment fragment = new MainSettingFragment();
        Bundle args = new Bundle();
        // The page is given -1 under "pageStyle".
        args.putInt("pageStyle", -1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_personal_fragment);
        EventBus.getDefault()
                .register(this);
        initHeader();
        presenter = new SettingPresenterImpl(pageControl, this);
        presenter.start();
    }

    /**
     * 初始化我的模块的顶部
     */
    public void initHeader() {
        setTitle(getString(R.string.set_title));
        // The tag starts empty so the 4098 handler can call toString before any avatar has been
        // set.
        tvHead.setTag("");
        // Tapping the user row opens PersonalInfoActivity.
        rlUser.setOnClickListener(v -> PersonalInfoActivity.go(getContext()));

        // In immersive mode, the status bar height is added to the row's top padding, e.g. 20 + 60
        // gives 80 px, so the row clears the status bar.
        if (pageControl.isImmersive()) {
            int padding = pageControl.getStatusBarHeight();
            rlUser.setPadding(rlUser.getPaddingLeft(), rlUser.getPaddingTop() + padding, rlUser.getPaddingRight(),
                    rlUser.getPaddingBottom());
        }
        // The page's own background image is hidden when the bar already shows its background
        // view.
        if (pageControl.getNbBar() != null && pageControl.getNbBar().getViewHolder().nbBg.getVisibility() == View.VISIBLE) {
            findViewById(R.id.iv_bg).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectionChanged(String name, String title, String imgPath) {
        tvName.setText(name);
        tvTitle.setText(title);
        // The saved URL is compared in onReceiveMsg to decide whether to redraw.
        tvHead.setTag(imgPath);
        AvatarUtils.applyAvatar(ivHead, tvHead, name, imgPath, 0xFFFFFFFF, 0);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault()
                .unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (pageControl != null) {
            pageControl = null;
        }
        if (presenter != null) {
            presenter.refreshChart();
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onActivityCreated, and the presenter null check keeps it away from
        // unbound views. Name and title come from the session's displayname and ouname fields,
        // with its photo URL.
        if (isVisibleToUser && presenter != null) {
            // 展示当前用户的头像，名称
            this.onSelectionChanged(UserSession.getInstance()
                    .getUserInfo()
                    .optString("displayname"), UserSession.getInstance()
                    .getUserInfo()
                    .optString("ouname"), UserSession.getInstance()
                    .getUserPhotoUrl());
        }
    }

    @Override
    public void onDataLoaded(List<List<Map<String, String>>> data) {
        // The presenter draws the charts into llContainer.
        presenter.showChart(llContainer, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        if (4097 == event.type) {
            if (event.extras != null && event.extras.get("fragment") == this) {
                // For this fragment, the page always asks for a non-dark status bar font.
                pageControl.setStatusBarDarkFont(false);
            }
        }
        else if (4098 == event.type) {
            String oldAvatarUrl = tvHead.getTag()
                    .toString();
            String curAvatarUrl = UserSession.getInstance()
                    .getUserPhotoUrl();
            // The avatar is redrawn only when the URL changed, reusing the name currently shown.
            if (!TextUtils.equals(oldAvatarUrl, curAvatarUrl)) {
                AvatarUtils.applyAvatar(ivHead, tvHead, tvName.getText()
                        .toString(), curAvatarUrl, 0xFFFFFFFF, 0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ScanCaptureActivity.requestCode && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra(ScanCaptureActivity.EXTRA_SCAN_RESULT);
            // Created on the first scan result and kept for later ones.
            if (scanHandler == null) {
                scanHandler = new ModuleNavigator(pageControl);
            }
            scanHandler.handleQrResult(result);
        }
    }
}
