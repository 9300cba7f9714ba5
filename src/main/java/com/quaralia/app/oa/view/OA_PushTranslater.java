/*
 * Entry screen for a link or push intent. It stores the URI's OaConstants.urlKey and
 * androidEnterKey query parameters in ConfigStore. If OaLoginPresenter.isRunning is set, it hands
 * control to OaPushManager and finishes. Otherwise it starts the launcher activity named by the
 * manifest meta-data "launcer_act" and "packName" keys.
 */
package com.quaralia.app.oa.view;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quaralia.app.oa.config.OaConstants;
import com.quaralia.app.oa.config.OaLoginPresenter;
import com.quaralia.app.oa.config.OaPushManager;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.BasePageController;
import com.quaralia.ui.widget.toast.ToastUtil;

public class OA_PushTranslater extends FrmBaseActivity {

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remains null when the intent carries no URI.
        String jsonString = null;
        Uri uri = this.getIntent().getData();
        if (uri != null) {
            // With a URI present, a missing parameter is stored as "" rather than null. The same
            // rule applies to androidEnter below.
            jsonString = "";
            if (uri.getQueryParameter(OaConstants.urlKey) != null) {
                jsonString = uri.getQueryParameter(OaConstants.urlKey);
            }
            String androidEnter = "";
            if (uri.getQueryParameter(OaConstants.androidEnterKey) != null) {
                androidEnter = uri.getQueryParameter(OaConstants.androidEnterKey);
            }
            ConfigStore.setConfigValue(OaConstants.pageUrlKey, jsonString);
            ConfigStore.setConfigValue(OaConstants.androidEnterKey, androidEnter);
        }

        // A static flag on the presenter decides between handling the push in place and
        // cold-starting the app.
        if (OaLoginPresenter.isRunning) {
            OaPushManager.getInstance().handlePush((BasePageController) pageControl);
            finish();
        } else {
            // Writes the same value as above again, or null when there was no URI.
            ConfigStore.setConfigValue(OaConstants.pageUrlKey, jsonString);

            // 通过meta-data中配置的启动页打开应用
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Any exception here, such as missing package info, null metaData or a missing key
            // that fails on toString, ends in the catch. In that case no activity is started.
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                String launch_act = info.metaData.get("launcer_act").toString();
                String launch_pack = info.metaData.get("packName").toString();
                launchIntent.setComponent(new ComponentName(launch_pack, launch_act));
                startActivity(launchIntent);
            } catch (Exception e) {
                ToastUtil.show(this,
                        "");
            }
        }
    }
}
