/*
 * Shows the signed-in user's settings screen: display name, the "ouname" value and an avatar from
 * UserSession, plus rows that open a configured web page, start a scan, clear caches or show the
 * about screen, and an exit button that logs out after confirmation. The four rows share the
 * one-argument onViewClicked switch, while the exit button has its own no-argument handler. A scan
 * starts only when checkLocationPre returns true. Its result arrives in onActivityResult, which
 * creates the ModuleNavigator on first use, and onDestroy releases it.
 */
package com.quaralia.app.bjm.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.bjm.util.PageUrlConfig;
import com.quaralia.app.oa.config.OaPushManager;
import com.quaralia.app.push.PushManager;
import com.quaralia.app.route.ModuleNavigator;
import com.quaralia.app.view.AboutActivity;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.core.util.common.AvatarUtils;
import com.quaralia.core.util.common.FileUtil;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class BJM_SettingActivity extends FrmBaseActivity {

    @BindView(R.id.bt_exit)
    Button btExit;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_ou)
    TextView tvOu;
    @BindView(R.id.iv_xxwh)
    ImageView ivXxwh;
    @BindView(R.id.iv_san)
    ImageView ivSan;
    @BindView(R.id.iv_qchc)
    ImageView ivQchc;
    @BindView(R.id.rl_xxwh)
    RelativeLayout rlXxwh;
    @BindView(R.id.rl_sys)
    RelativeLayout rlSys;
    @BindView(R.id.rl_qchc)
    RelativeLayout rlQchc;
    @BindView(R.id.rl_aboutus)
    RelativeLayout rlAboutus;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_head)
    TextView tvHead;
    /**
     * Null until the first successful scan result, then reused for later results; onDestroy
     * releases it and sets it back to null.
     */
    private ModuleNavigator openModuleUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.bjm_settingactivity);

        tvName.setText(UserSession.getInstance().getUserInfo().optString("displayname"));
        tvOu.setText(UserSession.getInstance().getUserInfo().optString("ouname"));
        pageControl.getNbBar().setTitle("账户设置");
        AvatarUtils.applyAvatar(ivHead, tvHead, UserSession.getInstance().getUserInfo().optString("displayname"), UserSession.getInstance().getUserPhotoUrl(), 0, 0);

    }

    /**
     * Nothing is torn down until the user confirms; the trailing null leaves the other dialog
     * choice with no action of its own.
     */
    @OnClick(R.id.bt_exit)
    public void onViewClicked() {
        DialogHelper.showConfirmDialog(pageControl.getContext(), pageControl.getContext().getString(R.string.prompt), pageControl.getContext().getString(R.string.user_quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OaPushManager.getInstance().updateUser(pageControl.getActivity(), "");
                // The user guid is read and used to unregister push before AppContext.logout runs,
                // so the unregister names the user whose session is ending.
                String userguid = UserSession.getInstance().getUserInfo().optString("userguid");
                PushManager.getInstance().with(pageControl.getActivity().getApplicationContext()).unregister(userguid);
                AppContext.getInstance().logout(pageControl.getContext());
            }
        }, null);
    }

    /**
     * The clicked view's id picks the branch; an id other than these four matches no case and does
     * nothing.
     */
    @OnClick({R.id.rl_xxwh, R.id.rl_sys, R.id.rl_qchc, R.id.rl_aboutus})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_xxwh:
                // The URL comes from ConfigStore under the key PageUrlConfig.xxwh_url, so
                // configuration alone decides which page opens.
                EJSWebLoader.go(getActivity(), ConfigStore.getConfigValue(PageUrlConfig.xxwh_url));
                break;
            case R.id.rl_sys:
                // When checkLocationPre returns false it has already shown a toast and either
                // requested permission or opened the location settings, so this click ends without
                // scanning.
                if (checkLocationPre())
                    scan();
                break;
            case R.id.rl_qchc:

                // Both sizes are measured before the dialog so its prompt can show them. The first
                // is the image loader's disk cache folder. The second sums the app cache directory
                // and PathUtil's temp file size before formatting, so a 3 MB cache directory and 1
                // MB of temp files appear as one 4 MB figure.
                String imageCachedSize = FileUtil.formatSize(FileUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory()));
                String tempFileSize = FileUtil.formatSize(FileUtil.getFolderSize(new File(pageControl.getContext().getCacheDir().getAbsolutePath())) + PathUtil.getTempFileSize());
                DialogHelper.showConfirmDialog(pageControl.getContext(), pageControl.getContext().getString(R.string.set_clear_cache), String.format(pageControl.getContext().getString(R.string.set_clear_cache_prompt), imageCachedSize, tempFileSize), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm action clears anything: image memory and disk caches,
                        // temp files, the app cache directory and two webview database files by
                        // name; Context.deleteDatabase returns false rather than failing when a
                        // named database does not exist.
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                        PathUtil.clearTempFiles();
                        FileUtil.deleteFile(new File(pageControl.getContext().getCacheDir().getAbsolutePath()));
                        pageControl.getContext().deleteDatabase("webview.db");
                        pageControl.getContext().deleteDatabase("webviewCache.db");
                        pageControl.toast(pageControl.getContext().getString(R.string.set_clear_cache_success));
                    }
                }, null);
                break;
            case R.id.rl_aboutus:
                AboutActivity.go(getActivity());
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the scan request code is handled; the scanned text comes from the
        // result intent's EXTRA_SCAN_RESULT extra.
        if (requestCode == ScanCaptureActivity.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String sresult = data.getStringExtra(ScanCaptureActivity.EXTRA_SCAN_RESULT);
                if (openModuleUtil == null) {
                    openModuleUtil = new ModuleNavigator(pageControl);
                }
                openModuleUtil.handleQrResult(sresult);
            }
        }
    }

    public void scan() {
        // The fragment is preferred when pageControl has one, otherwise the activity launches the
        // scanner; with neither, nothing happens.
        if (pageControl.getFragment() != null) {
            ScanCaptureActivity.go(pageControl.getFragment());
        } else if (pageControl.getActivity() != null) {
            ScanCaptureActivity.go(pageControl.getActivity());
        }
    }

    /**
     * 判断GPS和定位权限是否开启
     */
    public boolean checkLocationPre() {
        // Coarse and fine location are checked together. If PermissionUtil reports them not
        // granted, a toast is shown, a permission request is issued and false is returned before
        // GPS is looked at.
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        boolean locationPermission = PermissionUtil.hasPermissions(getContext(), permissions);
        if (!locationPermission) {
            ToastUtil.show(getActivity(), "权限未开启！");
            PermissionUtil.requestPermissions(getContext(), permissions, 22);
            return false;
        }

        LocationManager locationManager = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Only the GPS provider counts here; when it is off, the system location settings screen
        // is opened and false is returned, so no scan starts from this tap.
        if (!isGPSEnabled) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            ToastUtil.show(getActivity(), "权限未开启！");
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The navigator is released and the field nulled before the base class is torn down.
        if (openModuleUtil != null) {
            openModuleUtil.release();
            openModuleUtil = null;
        }
        super.onDestroy();
    }
}
