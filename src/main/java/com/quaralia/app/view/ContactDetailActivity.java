/*
 * Shows one contact's detail page, whose header and menu list are filled by a
 * ContactDetailPresenter that reports back through the side-menu callbacks. onCreate sets the
 * layout, title and watermark before it creates and starts the presenter, so the bound views exist
 * when the presenter calls back. The system back key does not close the page directly; it goes
 * through onNbBack, which toggles the menu. The static go methods build the launching intent.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.contract.SideMenuContract;
import com.quaralia.app.presenter.ContactDetailPresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.FrmFrameLayout;
import com.quaralia.ui.widget.WatermarkDrawable;

public class ContactDetailActivity extends FrmBaseActivity implements SideMenuContract.SideMenuCallback {

    @BindView(R.id.ll_infocontainer)
    LinearLayout llInfocontainer;
    @BindView(R.id.ll_menucontainer)
    LinearLayout llMenucontainer;

    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_head)
    TextView tvHead;
    @BindView(R.id.tv_name)
    DrawableText tvName;

    @BindView(R.id.contact_nbRoot)
    RelativeLayout nbRoot;
    @BindView(R.id.ll_head)
    LinearLayout llHead;

    @BindView(R.id.infoWater)
    FrmFrameLayout infoWater;

    //侧边栏menu/detail页面Presenter
    private SideMenuContract.SideMenuView presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_contact_detail_activity);
        setTitle(getString(R.string.contact_title));
        setWaterBackground();
        presenter = new ContactDetailPresenter(pageControl, this);
        presenter.start();
    }

    /**
     * Puts a watermark drawable behind the info area and then adjusts the header for an immersive
     * status bar. It reads bound views, so it must run after setLayout.
     */
    public void setWaterBackground() {
        WatermarkDrawable drawable = new WatermarkDrawable(getContext(), "");
        infoWater.setBackground(drawable);
        applyStatusBarPadding();
    }

    @OnClick(R.id.iv_back)
    public void clickBack() {
        pageControl.getNbCallback().onNbBack();
    }

    @Override
    public void onMenuOpened() {

        // An opened menu fills the name, avatar image, avatar text and info container; a closed
        // menu rebuilds the menu rows.
        presenter.bindHeader(tvName, ivHead, tvHead, llInfocontainer);
    }

    @Override
    public void onMenuClosed() {
        presenter.showMenus(llMenucontainer);
    }

    @Override
    public void onNbBack() {
        this.presenter.toggleMenu();
    }

    @Override
    public void onBackPressed() {
        // The back key does not finish the activity here; it asks the presenter to toggle the menu
        // instead.
        onNbBack();
    }

    //沉浸式状态栏时，为标题区域补上状态栏的高度
    private void applyStatusBarPadding() {
        if (pageControl.isImmersive()) {
            nbRoot.setPadding(nbRoot.getPaddingLeft(),
                    nbRoot.getPaddingTop() + pageControl.getStatusBarHeight(),
                    nbRoot.getPaddingRight(),
                    nbRoot.getPaddingBottom());
            // The padding above already makes room for the bar, so the page turns off the
            // framework's status bar fitting.
            pageControl.setFitStatusBar(false);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llHead.getLayoutParams();
            // The header grows by the same status bar height. For example, a 48px header with a
            // 24px bar becomes 72px.
            layoutParams.height += pageControl.getStatusBarHeight();
            llHead.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onDestroy() {
        // Guards against destruction before onCreate assigned the presenter.
        if (presenter != null) {
            presenter.onDestroy();
        }

        super.onDestroy();
    }

    /**
     * These overloads fill in defaults: no sequence id and an isOffline of 0. Every launch also
     * sets pageStyle to -1.
     */
    public static void go(Context context, String userGuid) {
        go(context, userGuid, null);
    }

    public static void go(Context context, String userGuid, String sequenceId) {
        go(context, userGuid, sequenceId, 0);
    }

    public static void go(Context context, String userGuid, String sequenceId, int isOffline) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("userguid", userGuid);
        intent.putExtra("sequenceid", sequenceId);
        intent.putExtra("isOffline", isOffline);
        intent.putExtra("pageStyle",-1);
        context.startActivity(intent);
    }


}
