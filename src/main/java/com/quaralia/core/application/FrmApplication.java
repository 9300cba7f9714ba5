/*
 * Serves as the process-wide Application. It exposes a static instance and registers lifecycle
 * callbacks that track the open activities, the resumed activity, and how many activities are
 * started. The started count drives onActivityStateChanged and onEnterBackground, which subclasses
 * can override. logout, reLogin and quit all finish activities from a snapshot of the tracked
 * list.
 */
package com.quaralia.core.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.quaralia.core.util.misc.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 框架Application：保存全局实例，跟踪Activity栈与前后台状态
 */
public class FrmApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the Application is created.
     */
    private static FrmApplication instance;

    private final List<Activity> activities = new ArrayList<>();
    private Activity currentActivity;
    /**
     * Number of activities between onStart and onStop; a value of zero means the app is in the
     * background.
     */
    private int startedCount;
    /**
     * Starts at process launch and is reset each time the app goes to the background.
     */
    private long lastActiveTime;
    /**
     * Set when the first activity of the process is recreated from saved state rather than
     * launched via ACTION_MAIN.
     */
    private boolean restoredBySystem;

    public static FrmApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        lastActiveTime = System.currentTimeMillis();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // An empty list means this is the first activity in the process. Saved state
                // together with a non-MAIN intent means the system restored a task after killing
                // the process.
                if (activities.isEmpty() && savedInstanceState != null
                        && !Intent.ACTION_MAIN.equals(activity.getIntent().getAction())) {
                    restoredBySystem = true;
                }
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Captured before incrementing: false when this activity brings the app from
                // background to foreground, true when another activity was already started.
                boolean isForeground = startedCount > 0;
                startedCount++;
                onActivityStateChanged(activity, isForeground);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                // Clamped to zero so an unmatched stop cannot leave a negative count that would
                // delay the next foreground detection.
                if (startedCount <= 0) {
                    startedCount = 0;
                    onEnterBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
                // Cleared only if the destroyed activity is still the current one, so a newer
                // resumed activity is kept.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
        // The image loader is initialised only in the main process.
        if (shouldInitialize()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                    .imageDownloader(new BaseImageDownloader(this)).build());
        }
    }

    /**
     * 是否在主进程中，仅主进程初始化插件
     */
    public boolean shouldInitialize() {
        String process = Application.getProcessName();
        // A null process name is treated as the main process, so initialisation still happens.
        return process == null || process.equals(getPackageName());
    }

    /**
     * 主进程承载推送服务
     */
    public boolean hasPushService() {
        return shouldInitialize();
    }

    /**
     * @param isForeground 此Activity启动前应用是否已在前台
     */
    public void onActivityStateChanged(Activity activity, boolean isForeground) {
    }

    /**
     * 应用进入后台；lastActiveTime 为进入后台（或进程启动）的时间
     */
    public void onEnterBackground() {
        lastActiveTime = System.currentTimeMillis();
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public List<Activity> getActivities() {
        // Returns a copy, so callers can finish activities while iterating without the destroy
        // callback changing the list under them.
        return new ArrayList<>(activities);
    }

    /**
     * 进程被系统回收后从非启动页恢复时需要重启应用
     */
    public boolean needsRestart() {
        return restoredBySystem;
    }

    /**
     * 注销登录
     */
    public void logout(Context context) {
        onLogout(context);
    }

    /**
     * 重新登录
     */
    public void reLogin(Context context) {
        // Re-login currently does the same as logout: it clears the session and finishes every
        // page.
        logout(context);
    }

    /**
     * 清除登录状态并关闭已打开的页面
     */
    public void onLogout(Context context) {
        UserSession.getInstance().clearLoginState();
        // Iterates a snapshot; each finish later triggers onActivityDestroyed, which removes the
        // activity from the live list.
        for (Activity activity : getActivities()) {
            activity.finish();
        }
    }

    /**
     * 退出应用：关闭所有页面
     */
    public void quit(Context context) {
        for (Activity activity : getActivities()) {
            activity.finish();
        }
    }
}
