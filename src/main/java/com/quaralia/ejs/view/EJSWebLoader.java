/*
 * Activity that shows one EJS page. onCreate hides the nav bar, restores the EJSBean from saved
 * state or the launching intent, attaches an EJSWebFragment to the base content area and listens
 * for connectivity changes. Back presses, permission results, activity results and network changes
 * are forwarded to the fragment's WebloaderControl. The bean is saved with the instance state so a
 * recreated activity loads the same page, and the static go methods launch it from a bean or a
 * URL.
 */
package com.quaralia.ejs.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.quaralia.core.receiver.FrmBroadcastReceiver;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.control.WebloaderControl;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * EJS 页面
 */
public class EJSWebLoader extends FrmBaseActivity implements FrmBroadcastReceiver.OnReceiveListener {
    public EJSBean bean;
    public EJSWebFragment fragment;
    public FrmBroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.getNbBar().hide();
        initEJSBean(savedInstanceState);
        addFragment(R.id.baseContent);
        registerNetChangeReceiver();
    }


    public void initEJSBean(Bundle saveInstanceState) {
        // Saved state takes priority over the intent extra, so after recreation the stored bean is
        // used.
        if (saveInstanceState != null && saveInstanceState.containsKey("bean")) {
            bean = (EJSBean) saveInstanceState.getSerializable("bean");
        } else {
            if (getIntent().hasExtra("bean")) {
                bean = (EJSBean) getIntent().getSerializableExtra("bean");
            }
        }
        // Without a bean there is no page to build, so the user is told and the activity closes.
        if (bean == null) {
            toast(getString(R.string.status_data_error));
            finish();
        }
    }

    public void addFragment(int itemResid) {
        // After recreation the fragment manager has already restored the fragment into this
        // container, so it is reused instead of adding a second one.
        if (getSupportFragmentManager().findFragmentById(itemResid) instanceof EJSWebFragment) {
            fragment = (EJSWebFragment) getSupportFragmentManager().findFragmentById(itemResid);
            return;
        }
        fragment = EJSWebFragment.newInstance(bean);
        getSupportFragmentManager().beginTransaction()
                .add(itemResid, fragment).commit();
    }

    //网络状态改变广播
    public void registerNetChangeReceiver() {
        // The null check stops a repeated call from registering a second receiver.
        if (broadcastReceiver == null) {
            broadcastReceiver = new FrmBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        if (pageControl != null)
            pageControl = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same "bean" key that initEJSBean and onRestoreInstanceState read back.
        if (bean != null) {
            outState.putSerializable("bean", bean);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("bean")) {
            bean = (EJSBean) savedInstanceState.getSerializable("bean");
        }
    }

    @Override
    public void onBackPressed() {
        WebloaderControl ejsViewController = fragment.getWebloaderControl();
        if (ejsViewController != null) {
            // if back handler process the back event, do not call super.
            if (ejsViewController.eventDispatcher.hasEvent("OnClickBack")) {
                ejsViewController.eventDispatcher.onClickBack();
            } else {
                ejsViewController.goBack(false);
            }
        }
        else {
            // With no loader control, the base class's nav-bar back handling runs.
            super.onNbBack();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Only connectivity changes are handled; any other action is ignored.
        if (action == null)
            return;
        //网络状态改变
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            if (fragment == null)
                return;
            WebloaderControl ejsViewController = fragment.getWebloaderControl();
            if (ejsViewController != null && ejsViewController.eventDispatcher.hasEvent("OnNetChanged")) {
                Map<String, Object> params = new HashMap<String, Object>();
                // The page receives the current network type under the netWorkType key.
                params.put("netWorkType", ActivityUtil.getNetworkType(context));
                ejsViewController.eventDispatcher.onNetChanged(params);
            }
        }
    }

    /**
     * 请求权限的回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fragment.getWebloaderControl().handlePermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * 页面返回结果的回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Masking keeps the low 16 bits, dropping any fragment index the support library packs
        // above them: 0x10005 becomes 5, the code the control itself issued.
        fragment.getWebloaderControl().handleActivityResult(requestCode & 0xFFFF, resultCode, data);
    }

    /**
     * 根据bean打开页面
     *
     * @param bean     EJSBean
     */
    public static void go(Context activity, EJSBean bean) {
        // The bean travels as a serializable extra under "bean", the key initEJSBean reads.
        Intent intent = new Intent(activity, EJSWebLoader.class);
        intent.putExtra("bean", bean);
        activity.startActivity(intent);
    }

    /**
     * 根据url打开页面
     *
     * @param url      H5地址
     */
    public static void go(Context activity, String url) {
        // Wraps the URL in a new EJSBean with no other settings.
        go(activity, new EJSBean(url));
    }
}
