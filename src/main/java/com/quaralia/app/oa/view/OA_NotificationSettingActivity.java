/*
 * Adds a "classic" switch row to the inherited notification settings screen. The row is made
 * visible in onCreate, the switch starts from the stored OaConstants.classicKey value, and every
 * toggle stores "1" or "0" in ConfigStore immediately.
 */
package com.quaralia.app.oa.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.oa.config.OaConstants;
import com.quaralia.app.view.NotificationSettingActivity;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.ui.widget.SwitchButton;

public class OA_NotificationSettingActivity extends NotificationSettingActivity {

    @BindView(R.id.layout_classic)
    RelativeLayout layout_classic;

    @BindView(R.id.switch_classic)
    SwitchButton switchClassic;
    /**
     * Overwritten in onCreate with the stored value.
     */
    private String classicValue = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout_classic.setVisibility(View.VISIBLE);
        classicValue = ConfigStore.getConfigValue(OaConstants.classicKey);
        // Checked only when the stored value is exactly "1". Any other value shows the switch off.
        switchClassic.setChecked(classicValue.equals("1"));

        switchClassic.setOnCheckedChangeListener(this);
        // Writes on every change, so the stored value always follows the switch position.
        switchClassic.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton v, boolean isChecked) {
                if (isChecked) {
                    ConfigStore.setConfigValue(OaConstants.classicKey, "1");
                } else {
                    ConfigStore.setConfigValue(OaConstants.classicKey, "0");
                }
            }
        });
    }


    public static void go(Context base) {
        Intent intent = new Intent(base, OA_NotificationSettingActivity.class);
        base.startActivity(intent);
    }
}
