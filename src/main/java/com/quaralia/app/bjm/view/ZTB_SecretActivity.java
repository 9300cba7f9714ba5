/*
 * Shows a privacy statement in a WebView, loading the configured secret_url page or, when that
 * value is empty, the bundled secret.html asset. It hides the commit and cancel buttons that the
 * shared dialog layout contains.
 */
package com.quaralia.app.bjm.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.quaralia.app.R;
import com.quaralia.app.bjm.util.PageUrlConfig;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

public class ZTB_SecretActivity extends FrmBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.ztb_secretdialog);
        setTitle("隐私权限声明");
        WebView webView = (WebView) findViewById(R.id.wv_secret);
        if (!ConfigStore.getConfigValue("secret_url").equals("")) {
            webView.loadUrl(ConfigStore.getConfigValue(PageUrlConfig.secret_url));
        } else
            webView.loadUrl("file:///android_asset/secret.html");
        ((Button) findViewById(R.id.bt_commit)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.bt_cancel)).setVisibility(View.GONE);
    }
}
