/*
 * Sets up the application process. On start it either hands push setup to a plugin class, or it
 * starts crash handling, a shared download engine, a signing check and a call-state listener. The
 * overridden PluginApplication callbacks react to foreground switches, entering the background and
 * logout. They clear web data, show a lock screen after idleness and tell enabled plugins to drop
 * tokens or push registrations. showLockScreenIfIdle is static, so it can be called with any
 * context and timestamp.
 */
package com.quaralia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quaralia.app.bjm.view.BJM_ChooseActivity;
import com.quaralia.app.crash.CrashHandler;
import com.quaralia.app.oa.config.OaConstants;
import com.quaralia.app.oa.view.OA_LoginActivity;
import com.quaralia.app.presenter.CallStateListener;
import com.quaralia.app.view.ChangePwdActivity;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.OkHttpConnection;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.SslHelper;
import com.quaralia.core.util.device.NotificationHelper;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.reflect.ReflectUtil;
import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockfinger.helper.FingerLockUtil;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.helper.GestureLockUtil;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.connection.DownloadConnection;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AppApplication extends PluginApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // When no push service is present, only the plugin push setup runs, and every later step
        // in onCreate is skipped, including the signature check.
        if (!hasPushService()) {
            initNoticePush();
            return;
        }

        CrashHandler.getInstance().init();

        // Each download connection gets its own OkHttp client with a 20 s connect timeout, a 30 s
        // read timeout, and the socket factory, trust manager and hostname verifier from
        // SslHelper.
        DownloadConnection.Factory factory = new DownloadConnection.Factory() {
            @Override
            public DownloadConnection create(String url) throws IOException {
                OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

                builder.connectTimeout(20L, TimeUnit.SECONDS);
                builder.readTimeout(30L, TimeUnit.SECONDS);
                builder.sslSocketFactory(SslHelper.getSslSocketFactory(), SslHelper.getTrustManager()).hostnameVerifier(SslHelper.getHostnameVerifier());

                return new OkHttpConnection(builder.build(), url);
            }
        };
        // Installed as the OkDownload singleton, so later downloads through OkDownload use this
        // factory.
        OkDownload.setSingletonInstance(new OkDownload.Builder(this).connectionFactory(factory).build());

        if ("release".equals("release")) {
            // Exit when the signing certificate does not match the expected one
            if (!TextUtils.equals(getString(R.string.jks_md5).toLowerCase(), ClipboardUtil.getSignatureMd5(this).toLowerCase())) {
                // Both digests are lower-cased before comparing, so a resource value written in
                // upper-case hex still matches.
                System.exit(0);
            }
        } else {
            SimpleRequest.NEED_LOG = true;
        }
        // Registered last, after the signature check has had its chance to end the process.
        CallStateListener.register(this);

    }

    @Override
    public void onActivityStateChanged(Activity activity, boolean isForegound) {
        super.onActivityStateChanged(activity, isForegound);

        // Web data is cleared on every foreground or background switch, not only when leaving.
        ClipboardUtil.clearWebData(activity);
        if (!isForegound) {
            if (UserSession.getInstance().isLogin()) {
                // The lock screen is considered only when an activity goes to the background while
                // a user is logged in.
                showLockScreenIfIdle(activity, getLastActiveTime());
            }
        }
    }

    @Override
    public void onEnterBackground() {
        super.onEnterBackground();
        // Only below API level 21, a notification warns when the app is sent to the background
        // from the login or change-password screen; tapping it uses the app's launch intent.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            Activity activity = getCurrentActivity();
            if (activity instanceof OA_LoginActivity || activity instanceof ChangePwdActivity) {
                NotificationHelper notificationHelper = new NotificationHelper(this);
                notificationHelper.setTicker2(getString(R.string.warn_background));
                notificationHelper.setContent(getString(R.string.warn_background));
                notificationHelper.setIntent(ClipboardUtil.getLaunchIntent(this));
                notificationHelper.show(0, "2");
            }
        }
    }

    @Override
    public void onLogout(final Context context) {
        // A stored push token is erased only when it ends with the Android suffix; other values
        // are kept.
        if (ConfigStore.getConfigValue(OaConstants.pushTokenHwKey).endsWith(OaConstants.androidSuffix)) {
            ConfigStore.setConfigValue(OaConstants.pushTokenHwKey, "");
        }
        // The SSO token is cancelled before the base logout runs.
        if (UserSession.getInstance().isFeatureEnabled("sso")) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("method", "cancelToken");
            PluginRegistry.getInstance().invokeByPath(context, "sso.provider.serverOperation", param, null);
        }

        super.onLogout(context);

        ClipboardUtil.clearWebData(context);
        BJM_ChooseActivity.go(context);

        // At most one messaging plugin is told to log out, picked in the order qim, fastmsg, ccim;
        // if none is enabled the call is skipped.
        String paths = null;
        if (UserSession.getInstance().isFeatureEnabled("qim")) {
            paths = "qim";
        } else if (UserSession.getInstance().isFeatureEnabled("fastmsg")) {
            paths = "fastmsg";
        } else if (UserSession.getInstance().isFeatureEnabled("ccim")) {
            paths = "ccim";
        }

        if (paths != null) {
            Map<String, String> paramst = new HashMap<String, String>();
            paramst.put("method", "logout");
            PluginRegistry.getInstance().invokeActionWithData(context, paths, "provider", "serverOperation", paramst, null);
        }

        if (UserSession.getInstance().isFeatureEnabled("message")) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("method", "unRegisterMqttPush");
            PluginRegistry.getInstance().invokeByPath(context, "message.provider.serverOperation", param, null);
        }
    }

    public static void showLockScreenIfIdle(Context context, long lastActiveTime) {
        // Finger lock takes precedence; the gesture lock applies only when finger lock is off and
        // its setting equals "1". Both need more than 30000 ms since lastActiveTime: 31 s idle
        // shows the lock, exactly 30 s does not.
        if (FingerLockUtil.isFingerLockEnabled()) {
            if (System.currentTimeMillis() - lastActiveTime > 1000 * 30) {
                FingerLoginActivity.go(context);
            }
        } else {
            if ("1".equals(ConfigStore.getConfigValue(GestureLockUtil.getSettingKey()))) {
                if (System.currentTimeMillis() - lastActiveTime > 1000 * 30) {
                    GestureLoginActivity.go(context);
                }
            }
        }

    }

    private void initNoticePush() {
        String pluginName = "com.quaralia.ccim.plugin.ApplicationLogic";
        // The plugin method is looked up by class name at runtime and receives this application as
        // its single Application argument.
        ReflectUtil.invokeMethod(pluginName, "initNoticePushManage", new Class[]{Application.class}, new Object[]{this});
    }

    /**
     * Finishes every open activity except the main one.
     */
    public void goHome() {
        for (Activity activity : getActivities()) {
            // Activities are matched by class-name string, so only that exact name is kept; null
            // entries and ones already finishing are skipped.
            if (activity != null && !activity.isFinishing() && !activity.getComponentName().getClassName().equals("com.quaralia.app.bjm.view.BJM_MainActivity")) {
                activity.finish();
            }
        }
    }


}
