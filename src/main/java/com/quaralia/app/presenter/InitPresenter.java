/*
 * Drives the startup screen. It clears the model's cache, loads remote configuration and decides
 * when to hand control to the view through CacheCallback. A Handler serves as a timer: message 0
 * fires 3 s after start, message 1 fires 20 s after that, and message 2 retries the config load 2
 * s after a failure. At each timer step the install-package SHA-1 is checked first, then the
 * model's state; the first condition that matches calls the view and cancels pending messages.
 * refreshCache drops the Handler and references when the screen goes away, and several callbacks
 * test pageControl for null after that.
 */
package com.quaralia.app.presenter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.CacheContract;
import com.quaralia.app.contact.InitModel;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class InitPresenter implements CacheContract.CacheView {
    private ActivityControl pageControl;
    private CacheContract.CacheCallback loginView;
    private CacheContract.CacheModel model;
    /**
     * Set once a final result has been sent to the view. It stops further config retries in
     * onFailure.
     */
    private boolean isDone = false;
    /**
     * Last error text for the view. It is filled by a config failure or a hash mismatch.
     */
    private String errorMessage;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // At the 3 s mark: if the hash fails, or no startup condition has handled
                // navigation yet, the final check is scheduled 20 s later. A failing hash skips
                // checkStartupState because of short-circuit evaluation.
                if (!isApkHashValid() || checkStartupState()) {
                    handler.sendEmptyMessageDelayed(1, 20000);
                }
            } else if (msg.what == 1) {
                // Final check, about 23 s after start. If it is still unresolved, the view gets
                // errorMessage, or the init_exit string when that is empty.
                if (!isApkHashValid() || checkStartupState()) {
                    isDone = true;
                    if (loginView != null && pageControl != null) {
                        loginView.onCacheLoaded(TextUtils.isEmpty(errorMessage) ? pageControl.getContext().getString(R.string.init_exit) : errorMessage);
                    }
                }
            } else if (msg.what == 2) {
                // Retry of the config load that a failure scheduled.
                loadAppConfig();
            }
        }
    };

    public InitPresenter(ActivityControl activityControl, CacheContract.CacheCallback loginView) {
        this.pageControl = activityControl;
        this.loginView = loginView;
        this.model = new InitModel(activityControl);
    }

    @Override
    public void start() {
        // A false version check has already reported to the view, so startup stops here.
        if (!checkVersion() || pageControl == null) {
            return;
        }
        model.clearCache(pageControl.getContext());
        //加载配置接口
        loadAppConfig();
        //启动退出定时器
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Compares strings by character, not by number. "7.3.9.j" and "7.3.0" first differ at index 4,
     * where '9' is after '0', so the result is positive and the check passes.
     */
    public boolean checkVersion() {
        String version = "7.3.9.j";
        if (version.compareTo("7.3.0") < 0) {
            errorMessage = "请升级core组件版本至7.3.0或以上";
            if (loginView != null) {
                loginView.onCacheLoaded(errorMessage);
            }

            return false;
        }
        return true;
    }

    // 释放 Handler 及界面引用
    @Override
    public void refreshCache() {
        // removeCallbacksAndMessages(null) clears every pending message of any kind before the
        // Handler is dropped.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (loginView != null) {
            loginView = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
    }

    /**
     * 加载远程应用各项配置
     */
    private void loadAppConfig() {
        // On success this acts only when the hash fails: it reports the error and cancels the
        // timers. Otherwise the timer messages decide.
        model.loadCacheSize(pageControl.getContext(), new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                if (pageControl == null) {
                    return;
                }
                if (!isApkHashValid()) {
                    isDone = true;
                    if (loginView != null && pageControl != null) {
                        handler.removeCallbacksAndMessages(null);
                        loginView.onCacheLoaded(errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                errorMessage = errorMsg;
                // Retries every 2 s while the activity is alive and no final result has been sent.
                if (pageControl != null && !pageControl.getActivity().isFinishing() && !isDone) {
                    handler.sendEmptyMessageDelayed(2, 2000);
                }
            }
        });
    }

    /**
     * 检查启动状态，需要跳转时返回 false
     */
    private boolean checkStartupState() {
        // 清理缓存逻辑
        if (model.isCacheEnabled() && loginView != null) {
            // Conditions are tested in order: cache flag, then cache key, then an initialised user
            // session. Each one calls the view, cancels the timers and returns false. The method
            // returns true only when nothing matched or the view is gone.
            loginView.onClearStart();
            handler.removeCallbacksAndMessages(null);
            return false;
        }

        if (!TextUtils.isEmpty(model.getCacheKey()) && loginView != null) {
            loginView.onCacheError(model.getCacheKey());
            handler.removeCallbacksAndMessages(null);
            return false;
        }

        //回调，自动登录
        if (UserSession.getInstance().isInitialized() && loginView != null) {
            loginView.onClearEnd();
            handler.removeCallbacksAndMessages(null);
            return false;
        }
        return true;
    }

    /**
     * 校验安装包哈希
     */
    private boolean isApkHashValid() {
        // The check runs only when the string resource is exactly "1"; any other value passes.
        if (!"1".equals(pageControl.getActivity().getString(R.string.app_checkhash_enable))) {
            return true;
        }

        // 仅 release 构建校验
        if (!"release".equals("release")) {
            return true;
        }
        // The configured value is tested with contains, so it may hold several accepted hashes.
        String hash = ConfigStore.getConfigValue("app-apk-hash");
        String sha1 = computeApkSha1(pageControl.getActivity());
        if (hash.contains(sha1)) {
            return true;
        } else {
            errorMessage = pageControl.getActivity().getString(R.string.warn_hash_wrong);
            return false;
        }
    }

    private String computeApkSha1(Context context) {
        MessageDigest digest;
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            return "";
        }
        FileInputStream fInputStream = null;
        try {
            digest = MessageDigest.getInstance("SHA-1");
            // Reads the APK in 1 KiB chunks into SHA-1; read returns -1 at end of file, which ends
            // the loop.
            byte[] b = new byte[1024];
            fInputStream = new FileInputStream(new File(apkPath));
            int len = 0;
            while ((len = fInputStream.read(b)) > 0) {
                digest.update(b, 0, len);
            }
            // Signum 1 makes the digest a positive number. toString(16) drops leading zeros, so
            // the hex text can be shorter than 40 characters.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            return bigInt.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fInputStream != null) {
                try {
                    fInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any exception in reading or hashing gives an empty string.
        return "";
    }

    private String getApkPath(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // publicSourceDir is the path of the installed package file. An unknown package name
            // gives an empty string.
            return info.applicationInfo.publicSourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

}
