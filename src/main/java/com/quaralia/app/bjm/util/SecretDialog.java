/*
 * Shows a modal consent page and records the user's choice in ConfigStore under "secretagree". The
 * window is sized to four fifths of the host screen, and it cannot be dismissed by touching
 * outside it or pressing back. The page is loaded from the configured "secret_url", or from a
 * bundled asset when that value is empty. Confirming stores "1", which BJM_ChooseActivity checks
 * before showing the dialog again. Cancelling stores "0" and closes the host activity.
 */
package com.quaralia.app.bjm.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.quaralia.app.R;
import com.quaralia.core.config.ConfigStore;

public class SecretDialog extends Dialog {

    /**
     * The context is kept so it can be cast to Activity for the display size and for finishing; it
     * must be an Activity or the casts throw.
     */
    private Context context;

    public SecretDialog(@NonNull Context context) {
        super(context, R.style.SecretDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.ztb_secretdialog);

        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Integer math multiplies first, so a 1080 by 1920 display gives 864 by 1536.
        lp.width = display.getWidth() * 4/5;
        lp.height = display.getHeight() * 4/5;
        getWindow().setAttributes(lp);
        // The dialog cannot be closed by an outside tap or by back, so only the two buttons can
        // close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        WebView wv = (WebView) findViewById(R.id.wv_secret);
        // A non-empty configured URL takes priority; otherwise the page shipped in the app's
        // assets is shown.
        if(!ConfigStore.getConfigValue("secret_url").equals("")) {
            wv.loadUrl(ConfigStore.getConfigValue("secret_url"));
        } else {
            wv.loadUrl("file:///android_asset/secret.html");
        }

        Button commit = (Button) findViewById(R.id.bt_commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SecretDialog.this.dismiss();
                // Storing "1" stops BJM_ChooseActivity.onCreate from showing this dialog on later
                // launches.
                ConfigStore.setConfigValue("secretagree", "1");
            }
        });

        Button cancel = (Button) findViewById(R.id.bt_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SecretDialog.this.dismiss();
                // "0" is not "1", so the dialog appears again next time, and finishing the host
                // activity leaves the screen.
                ConfigStore.setConfigValue("secretagree", "0");
                ((Activity) context).finish();
            }
        });

    }
}
