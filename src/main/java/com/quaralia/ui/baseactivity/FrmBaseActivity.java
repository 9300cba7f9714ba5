/*
 * A base activity that hands page layout, title, nav bar, loading indicator and toasts to a
 * BasePageController created in onCreate. It also forwards lifecycle, permission-result and
 * activity-start events to that controller. onCreate hides the action bar, blocks screenshots
 * unless the enable_shot_screen resource is "1", and restarts the app when AppContext asks for it.
 * The nav bar callbacks are empty hooks, except back, which finishes. Subclasses must call
 * super.onCreate before setLayout, setTitle or getNbViewHolder, because these use pageControl
 * without a null check.
 */
package com.quaralia.ui.baseactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.baseactivity.control.BasePageController;
import com.quaralia.ui.baseactivity.control.BottomControl;

/**
 * 基础Activity实现类
 */

public abstract class FrmBaseActivity extends AppCompatActivity implements
        BottomControl.Callback
{
    /**
     * Null until onCreate has run; the loading, toast, context and lifecycle wrappers check for
     * this.
     */
    @SuppressWarnings("WeakerAccess")
    public ActivityControl pageControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.hide();
        }
        // Runs before the controller builds its views, so the secure flag applies to the first
        // frame that is drawn.
        setScreenShotEnable();
        pageControl = new BasePageController(this, this);
        pageControl.initView(LayoutInflater.from(this), null);
        pageControl.setEnableSlidClose(enableSlidClose());
        // Checked after the controller is set up, so restartApp and finish run on an initialized
        // page.
        if (AppContext.getInstance().needsRestart()) {
            restartApp();
        }
    }

    /**
     * 设置是否能截屏
     */
    public void setScreenShotEnable() {
        String enable = getString(R.string.enable_shot_screen);
        // Only the exact string "1" allows screenshots; any other value, including an empty one,
        // sets FLAG_SECURE.
        if (!TextUtils.equals(enable, "1")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 重启app
     */
    public void restartApp() {
        ClipboardUtil.restartApp(this);
        // super.finish skips this class's finish override, so pageControl.finish is not called on
        // the restart path.
        super.finish();
    }

    /**
     * 是否有侧滑返回
     */
    protected boolean enableSlidClose() {
        // Subclasses return false to turn off swipe-to-close; the value is read once in onCreate.
        return true;
    }

    @SuppressWarnings("SameParameterValue")
    public void setLayout(int id) {
        pageControl.setLayout(id);
    }

    /**
     * 设置加载布局
     *
     * @param view 布局
     */

    public void setLayout(View view) {
        pageControl.setLayout(view);
    }

    /**
     * 设置title
     *
     * @param title 标题名称
     */

    public void setTitle(String title) {
        pageControl.setTitle(title);
    }

    /**
     * 设置title
     *
     * @param stringId 标题资源id
     */

    @Override
    public void setTitle(@StringRes int stringId) {
        pageControl.setTitle(getString(stringId));
    }

    /**
     * 获取导航栏
     *
     * @return 顶部导航栏视图
     */

    public BottomControl.NbViewHolder getNbViewHolder() {
        return pageControl.getNbBar().getViewHolder();
    }

    /**
     * 显示加载动画
     */

    public void showLoading() {
        if (pageControl != null) {
            pageControl.showLoading();
        }
    }

    /**
     * 显示加载动画
     *
     * @param message 动画显示内容
     */

    public void showLoading(String message) {
        if (pageControl != null) {
            pageControl.showLoading(message);
        }
    }

    /**
     * 关闭加载
     */

    public void hideLoading() {
        if (pageControl != null) {
            pageControl.hideLoading();
        }
    }

    /**
     * use Toast to show something.
     */
    public void toast(String text) {
        if (pageControl != null) {
            pageControl.toast(text);
        }
    }

    /**
     * get the context to use in the activity
     */
    public Context getContext() {
        if (pageControl != null) {
            return pageControl.getContext();
        }
        else {
            // Returns null if called before onCreate has created the controller.
            return null;
        }
    }

    /**
     * get the activity's context to use
     */
    public Activity getActivity() {
        return this;
    }

    //导航栏
    @Override
    public void onNbLeft(View backView) {

    }

    @Override
    public void onNbTitle(View titleView) {

    }

    @Override
    public void onNbRight(View rightView, int rightId) {

    }

    @Override
    public void onNbSearch(String keyword) {

    }

    @Override
    public void onNbSearchClear() {

    }

    @Override
    public void onNbBack() {
        // Calls the overridden finish below, which also notifies the controller.
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (pageControl != null) {
            pageControl.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The loading indicator is hidden before the controller is destroyed, while the controller
        // still exists.
        hideLoading();
        if (pageControl != null) {
            pageControl.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        if (pageControl != null) {
            pageControl.onStop();
        }
        super.onStop();
    }

    @Override
    public void finish() {
        // The system finish runs first, then the controller is told.
        super.finish();
        if (pageControl != null) {
            pageControl.finish();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (pageControl != null) {
            pageControl.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void startActivityForResult(Intent intent, int requestCode,
                                       @Nullable Bundle options) {
        super.startActivityForResult(intent,requestCode,options);
        if (pageControl != null) {
            // The controller is notified after the start request has been handed to the system.
            pageControl.onStartActivity();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any non-default font scale is reset. For example, a system scale of 1.3 is replaced with
        // 1.0. After the first reset the scale reads 1, so later calls skip the update.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return res;
    }
}
