/*
 * Shows the app icon, name and version, then asks UpdateChecker in the background whether a newer
 * version exists and fills in the update tip. Tapping the update row runs a check with forced
 * display, a toast when nothing is new, and progress, unless a check is already running. onDestroy
 * releases the checker and sets it to null, which the first callback tests before it touches the
 * tip.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.bean.UpdateBean;
import com.quaralia.app.route.UpdateChecker;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonObject;

/**
 * 关于：应用名称、版本，检查更新
 */
public class AboutActivity extends FrmBaseActivity implements View.OnClickListener {

    private TextView tvUpdateTip;
    private UpdateChecker updateChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_about_activity);
        setTitle(getString(R.string.about_title));

        ((ImageView) findViewById(R.id.iv_logo)).setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        ((TextView) findViewById(R.id.tv_appname)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.tv_version)).setText("V" + ClipboardUtil.getVersionName(this));
        tvUpdateTip = (TextView) findViewById(R.id.tv_update_tip);
        findViewById(R.id.rl_update).setOnClickListener(this);

        updateChecker = new UpdateChecker(pageControl);
        // A failure leaves the tip with the text from the layout.
        updateChecker.requestUpdate(new ResponseCallback<UpdateBean>() {
            @Override
            public void onResponse(UpdateBean response) {
                // The response can arrive after onDestroy; a null checker means the page is gone.
                if (updateChecker != null) {
                    tvUpdateTip.setText(getString(updateChecker.hasNewVersion() ? R.string.about_hasnew : R.string.about_noupdate));
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_update) {
            // Ignored while a check is running, so repeated taps do not start parallel checks.
            if (!updateChecker.isChecking()) {
                updateChecker.setForceShow(true);
                updateChecker.setToastIfNoUpdate(true);
                updateChecker.setShowProgress(true);
                updateChecker.checkUpdate();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (updateChecker != null) {
            updateChecker.release();
            updateChecker = null;
        }
        super.onDestroy();
    }

    public static void go(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }
}
