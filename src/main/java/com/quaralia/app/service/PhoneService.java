/*
 * Shows or hides a floating caller-info window from start intents. phoneState 1 shows the info
 * extra; any other value, including the default 0, hides it and stops the service.
 */
package com.quaralia.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quaralia.app.widget.FloatToast;

/**
 * 来电显示：来电时（phoneState 1）浮窗显示来电人信息（info），挂断后（phoneState 0）关闭浮窗
 */
public class PhoneService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getIntExtra("phoneState", 0) == 1) {
                FloatToast.show(this, intent.getStringExtra("info"));
            } else {
                FloatToast.hide(this);
                stopSelf();
            }
        }
        // The system does not recreate the service after killing it unless start intents are
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Hides the window whenever the service is destroyed, including when the system stops it.
        FloatToast.hide(this);
        super.onDestroy();
    }
}
