/*
 * Settings screen for the incoming-call feature and for organization sync. A switch stores "1" or
 * "0" under the coming-call config key and registers CallStateListener. Turning the switch on
 * first needs overlay permission, which on API 23 and above may send the user to the system
 * settings screen and finish in onActivityResult. The user toggles the switch only through
 * clickSwtich, which requires a shown sync time and phone permissions. synOrg asks for
 * confirmation, invokes the contact plugin's synOrganization method and then shows the sync time
 * read back from config.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.presenter.CallStateListener;
import com.quaralia.core.config.AppSettings;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.DateUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ComingCallSettingActivity extends FrmBaseActivity {
    @BindView(R.id.tb)
    SwitchButton tbOpenFile;
    @BindView(R.id.tv_syn_time)
    TextView tvSynTime;
    /**
     * Mirrors the stored setting. The switch listener compares against it, so setChecked calls
     * that match the stored state do nothing.
     */
    private boolean fileOpenEnabled;
    private String lastSynTime;

    public static void go(Context context) {
        Intent intent = new Intent(context, ComingCallSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_comingcallset_activity);
        initView();
    }

    public void initView() {
        setTitle(getString(R.string.coming_call_title));
        // Only an exact "1" counts as enabled; a missing or any other value shows the switch off.
        fileOpenEnabled = TextUtils.equals("1", ConfigStore.getConfigValue(AppSettings.getComingCallKey()));
        tbOpenFile.setChecked(fileOpenEnabled);
        tbOpenFile.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                if (isChecked == fileOpenEnabled) return;
                // If overlay permission is missing, the switch stays checked while fileOpenEnabled
                // stays false. onActivityResult then either saves the setting or unchecks the
                // switch.
                if (isChecked) {
                    if (checkOverlayPermission()) {
                        fileOpenEnabled = true;
                        ConfigStore.setConfigValue(AppSettings.getComingCallKey(), "1");
                        CallStateListener.register(pageControl.getContext());
                    }
                } else {
                    fileOpenEnabled = false;
                    ConfigStore.setConfigValue(AppSettings.getComingCallKey(), "0");
                    CallStateListener.register(pageControl.getContext());
                }
            }
        });
        String lastSynTimeStr = ConfigStore.getConfigValue("key_lastSynTime");
        if (!TextUtils.isEmpty(lastSynTimeStr)) {
            // The stored time is parsed and reformatted with the same 24-hour pattern before
            // display; an empty stored value leaves the label blank.
            lastSynTime = DateUtil.format3(DateUtil.parse(lastSynTimeStr, DateUtil.dateTimeFormat24h), DateUtil.dateTimeFormat24h);
            tvSynTime.setText(lastSynTime);
        }


    }

    @OnClick(R.id.tb_btn)
    public void clickSwtich() {
        // An empty label means no sync has been recorded, so the toggle is refused and a prompt is
        // shown.
        if (TextUtils.isEmpty(tvSynTime.getText().toString())) {
            toast(getString(R.string.coming_call_no_syn));
            return;
        }
        if (!PermissionUtil.hasPermissions(pageControl.getContext(), PermissionUtil.PERMISSIONS_PHONE)) {
            // Without phone permissions, the tap only requests them; the user must tap again after
            // granting them to toggle the switch.
            PermissionUtil.requestPermissions(pageControl.getContext(), PermissionUtil.PERMISSIONS_PHONE, PermissionUtil.REQUEST_PHONE);
        } else {
            // Flipping the switch fires the listener above, and that listener does the saving and
            // registration.
            tbOpenFile.setChecked(!tbOpenFile.isChecked());
        }
    }

    @OnClick(R.id.rl_syn_org)
    public void synOrg() {

        DialogHelper.showConfirmDialog(pageControl.getContext(), pageControl.getContext().getString(R.string.prompt), pageControl.getContext().getString(R.string.org_syn_now), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The loading indicator is hidden on both the success path and the failure path.
                showLoading(getString(R.string.org_issyning));
                Map<String, String> params = new HashMap<>();
                params.put("method", "synOrganization");
                PluginRegistry.getInstance().invokeByPath(pageControl.getContext(), "contact.provider.serverOperation", params, new ResponseCallback() {
                    @Override
                    public void onResponse(Object obj) {
                        JsonObject data = (JsonObject) obj;
                        handleResponse(data);

                    }

                    public void handleResponse(JsonObject data) {
                        hideLoading();
                        toast(getString(R.string.org_syn_success));
                        // The label is refreshed from key_lastSynTime in config, not from the
                        // response data.
                        String lastSynTimeStr = ConfigStore.getConfigValue("key_lastSynTime");
                        lastSynTime = DateUtil.format3(DateUtil.parse(lastSynTimeStr, DateUtil.dateTimeFormat24h), DateUtil.dateTimeFormat24h);
                        tvSynTime.setText(lastSynTime);
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject errorData) {
                        hideLoading();
                        // The plugin's failure message is shown when present; otherwise a generic
                        // sync-failed string is shown.
                        toast(TextUtils.isEmpty(msg) ? getString(R.string.org_syn_fail) : msg);
                    }
                });
            }
        }, null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 matches the startActivityForResult call in checkOverlayPermission.
        if (requestCode == 0 && Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(this)) {
                fileOpenEnabled = true;
                ConfigStore.setConfigValue(AppSettings.getComingCallKey(), "1");
                CallStateListener.register(this);
            } else {
                // Unchecking fires the listener with false, which equals fileOpenEnabled, so the
                // listener returns early without saving.
                tbOpenFile.setChecked(false);
            }
        }
    }

    public boolean checkOverlayPermission() {
        // Below API 23, overlay drawing needs no runtime grant, so true is returned directly. On
        // API 23 and above, false means the settings screen was opened and the answer arrives in
        // onActivityResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                toast(getString(R.string.coming_call_permission));
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                startActivityForResult(intent, 0);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

}
