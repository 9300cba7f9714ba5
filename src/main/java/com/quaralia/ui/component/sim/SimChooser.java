/*
 * Sends text after making sure the phone permission is granted, letting the user pick a SIM on
 * dual-SIM devices.
 */
package com.quaralia.ui.component.sim;

import android.content.Context;
import android.content.DialogInterface;

import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.dialog.DialogHelper;

/**
 * sim卡选择器
 */

public class SimChooser {
    public static void chooseSimAndSend(final Context context, final String text) {
        // Without the permission it only requests it and returns, so nothing is sent on this call.
        if (!PermissionUtil.hasPermissions(context, PermissionUtil.PERMISSIONS_PHONE)) {
            //没有权限
            PermissionUtil.requestPermissions(context, PermissionUtil.PERMISSIONS_PHONE, PermissionUtil.REQUEST_PHONE);
            return;
        }
        if (ActivityUtil.isDualSim(context)) {//双卡手机进行选择
            String[] simNames = ActivityUtil.getSimNames(context);
            // With no SIM names available, it falls back to the plain send path instead of showing
            // an empty dialog.
            if (simNames == null) {
                ActivityUtil.send(context, text);
            } else {
                DialogHelper.showListDialog(context, context.getString(R.string.pick_sim), true, simNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped list index is passed on as the SIM index.
                        ActivityUtil.sendBySim(context, which, text);
                    }
                });
            }
        } else {
            ActivityUtil.send(context, text);
        }
    }
}
