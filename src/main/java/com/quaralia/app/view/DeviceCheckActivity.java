/*
 * Verifies a new device with a code the user types or scans, then finishes the login. When the
 * code view reports complete input, the code is submitted to AppApi.addReliableDevice for the
 * current user's guid. On success, loginByPlugin may hand the login to a plugin; otherwise the
 * session is marked logged in and MainActivity opens. Scanning needs the camera permission, which
 * scan checks and onRequestPermissionsResult rechecks; the scanner's result comes back through
 * onActivityResult into the code view.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.api.AppApi;
import com.quaralia.app.route.ModuleNavigator;
import com.quaralia.app.route.PageUrls;
import com.quaralia.app.widget.verifycode.VerifyCodeView;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 设备验证
 */
public class DeviceCheckActivity extends FrmBaseActivity {

    @BindView(R.id.verifycode)
    VerifyCodeView verifyCodeView;
    /**
     * Navigation helper used to launch the scanner and open the hint page; created once in
     * onCreate.
     */
    private ModuleNavigator deviceHelper;

    /**
     * The login id and password from the launching intent are read again only by loginByPlugin.
     */
    private String loginId;
    private String password;
    private String userGuid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_checkdev_activity);
        setTitle(getString(R.string.device_hint_code));

        if (deviceHelper == null) {
            deviceHelper = new ModuleNavigator(pageControl);
        }
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        loginId = intent.getStringExtra("loginid");
        password = intent.getStringExtra("");
        // The user guid is read from the current session rather than from the intent.
        userGuid = UserSession.getInstance().getUserInfo().optString("userguid");

        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onComplete() {
                // A completed but empty entry submits nothing, and partial input is ignored.
                if (!TextUtils.isEmpty(verifyCodeView.getEditContent())) {
                    submitVerifyCode(verifyCodeView.getEditContent());
                }
            }

            @Override
            public void onIncomplete() {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_OK, such as a cancelled scan, leaves the code view
        // unchanged.
        if (resultCode == RESULT_OK) {
            String result = data.getStringExtra(ScanCaptureActivity.EXTRA_SCAN_RESULT);
            if (!TextUtils.isEmpty(result)) {
                // Commas are stripped from the scanned text before it fills the code boxes.
                String replace = result.replace(",", "");
                verifyCodeView.setCode(DeviceCheckActivity.this, replace);
            }
        }
    }

    @OnClick(R.id.btn_scan)
    public void scan() {
        // Without camera permission this only requests it. Once the permission is granted, the
        // scan starts from onRequestPermissionsResult.
        if (!PermissionUtil.hasPermissions(this.getContext(), PermissionUtil.PERMISSIONS_CAMERA)) {
            PermissionUtil.requestPermissions(this.getContext(), PermissionUtil.PERMISSIONS_CAMERA, PermissionUtil.REQUEST_PERMISSION_CODE);
        } else {
            deviceHelper.startScan();
        }
    }

    @OnClick(R.id.btn_hint)
    public void getVerifyCodeHint() {
        String url;
        //7.2版本以上使用新的界面
        if (UserSession.getInstance().getPlatformVersion().compareTo("7.2") >= 0) {
            // The version check is a plain string comparison; for example, "7.3" against "7.2" is
            // positive. The new page's address is the platform URL cut right after its first
            // EMP7_cs segment, plus the guide path. Older platforms read a configured URL instead,
            // and an empty result opens nothing.
            url = UserSession.getInstance().getPlatformUrl();
            url = url.substring(0, url.indexOf("EMP7_cs") + "EMP7_cs".length()) + PageUrls.equipmentsGuideUrl;

        } else {
            url = ConfigStore.getConfigValue("deviceverification-page-url");
        }
        if (!TextUtils.isEmpty(url)) {
            deviceHelper.openPage(url, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.REQUEST_PERMISSION_CODE) {
            try {
                // Denial shows a dialog whose two buttons both finish this activity. The confirm
                // button first opens the app settings page.
                if (PermissionUtil.hasPermissions(this.getContext(), PermissionUtil.PERMISSIONS_CAMERA)) {
                    deviceHelper.startScan();
                } else {
                    DialogHelper.showConfirmDialog(this.getContext(), getString(R.string.permission_camera), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            PermissionUtil.openAppSettings(DeviceCheckActivity.this.getActivity());
                            DeviceCheckActivity.this.finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeviceCheckActivity.this.finish();
                        }
                    });
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the permission or dialog calls is only logged.
                e.printStackTrace();
            }
        }
    }

    private void submitVerifyCode(String verifyCode) {
        // The loading indicator stays up on success when a plugin takes over the login; the plugin
        // callbacks hide it.
        showLoading();
        Call<ResponseBody> req = AppApi.addReliableDevice(userGuid, verifyCode);
        new SimpleRequest(req, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                ToastUtil.show(pageControl.getContext(), getString(R.string.device_add_success));
                // When loginByPlugin returns true, the plugin callbacks finish the flow, so
                // nothing more happens here.
                if (!loginByPlugin()) {
                    hideLoading();
                    UserSession.getInstance().setLogin(true);
                    MainActivity.go(pageControl.getContext(), true);
                    DeviceCheckActivity.this.finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, @Nullable JsonObject data) {
                hideLoading();
                // A failure without a message only hides the loader. With a message, a dialog
                // appears whose confirm button clears the entered code for another try.
                if (!TextUtils.isEmpty(errorMsg)) {
                    DialogHelper.showDialog(pageControl.getContext(), getString(R.string.device_verify_code_error), "", false, getString(R.string.confirm), "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            verifyCodeView.setCode(getActivity(), "");
                        }
                    }, null);
                }
            }
        }).call();
    }

    private boolean loginByPlugin() {
        String pluginId;
        if (UserSession.getInstance().isFeatureEnabled("ccim")) {
            pluginId = "";
        } else if (UserSession.getInstance().isFeatureEnabled("")) {
            pluginId = "";
        } else {
            pluginId = "";
        }
        // With a plugin id, the plugin's serverOperation is invoked with method login and the
        // stored credentials, and true is returned at once. The outcome arrives later through the
        // callback.
        if (!TextUtils.isEmpty(pluginId)) {
            Map<String, String> map = new HashMap<>();
            map.put("method", "login");
            map.put("loginid", loginId);
            map.put("password", password);
            PluginRegistry.getInstance().invokeActionWithData(this, pluginId, "provider", "serverOperation", map, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {
                    hideLoading();
                    UserSession.getInstance().setLogin(true);
                    MainActivity.go(pageControl.getContext(), true);
                    DeviceCheckActivity.this.finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }

                @Override
                public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject result) {
                    // A plugin login failure shows its message, or a default text when the message
                    // is empty, and sends the user back to LoginActivity.
                    hideLoading();
                    toast(TextUtils.isEmpty(errorMsg) ? getString(R.string.login_fail) : errorMsg);
                    LoginActivity.go(getActivity());
                    finish();
                }
            });
            return true;
        }
        return false;
    }

    public static void start(Activity activity, String loginId, String password) {
        Intent intent = new Intent(activity, DeviceCheckActivity.class);
        intent.putExtra("loginid", loginId);
        intent.putExtra("", password);
        activity.startActivity(intent);
    }
}
