/*
 * Security settings screen. It shows the login id and a password row right away, and builds the
 * gesture, fingerprint and face-login rows only when the SecuritySettingPresenter calls their show
 * methods. Each show method looks up its views the first time it runs, then sets the switch state.
 * onClick compares the clicked view against these fields and forwards to the matching presenter
 * action. Results from launched screens reach presenter.onResult only when they come back with
 * RESULT_OK.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contract.MainTabContract;
import com.quaralia.app.presenter.SecuritySettingPresenter;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;

/**
 * 安全设置
 */
public class SecuritySettingActivity extends FrmBaseActivity implements MainTabContract.IView, View.OnClickListener {

    /**
     * 修改登录密码
     */
    private RelativeLayout pwdLayout;
    /**
     * 重置手势密码
     */
    private RelativeLayout resetPatternLayout;
    /**
     * 手势密码设置
     */
    private View lockPatternButton;
    /**
     * 指纹认证布局
     */
    private LinearLayout fingerprintLayout;
    /**
     * 指纹认证
     */
    private View lockFingerButton;
    /**
     * 手势密码开关
     */
    private SwitchButton lockPatternSwitch;
    /**
     * 指纹要求开关
     */
    private SwitchButton lockFingerSwitch;
    /**
     * 刷脸要求开关
     */
    private SwitchButton faceLoginSwitch;

    /**
     * Like the other optional row views, these stay null until the matching show method runs.
     */
    private View faceLoginButton;
    private LinearLayout faceLoginLayout;

    private MainTabContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_securityset_activity);
        initView();
        presenter = new SecuritySettingPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        setTitle(getString(R.string.set_account_save));
        //登录账号
        String loginId = UserSession.getInstance().getUserInfo().optString("loginid");
        TextView tvLoginId = (TextView) findViewById(R.id.tv_loginid);
        tvLoginId.setText(loginId);
        //修改密码布局
        pwdLayout = (RelativeLayout) findViewById(R.id.rl_pwd);
        pwdLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views that were never looked up are still null and can never equal the clicked view, so
        // rows the presenter never showed fall through every branch.
        if (view == pwdLayout) {
            presenter.modifyPassword();
        } else if (view == resetPatternLayout) {
            presenter.changeGesture();
        } else if (view == lockPatternButton) {
            // The gesture toggle sends the switch's current checked state. The finger toggle sends
            // nothing and leaves the state to the presenter.
            presenter.switchGestureLock(lockPatternSwitch.isChecked());
        } else if (view == lockFingerButton) {
            presenter.switchFingerLock();
        } else if (view == faceLoginButton) {
            presenter.switchFaceLogin(faceLoginSwitch.isChecked());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped here, so the presenter only receives RESULT_OK
        // data.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        presenter.onResult(requestCode, data);
    }

    @Override
    public void showFaceLogin(boolean requireFaceLogin) {
        // faceLoginLayout serves as the already-looked-up flag. The click listener is set again on
        // every call and replaces the previous one.
        if (faceLoginLayout == null) {
            faceLoginButton = findViewById(R.id.tb_facelogin_btn);
            faceLoginLayout = (LinearLayout) findViewById(R.id.ll_facelogin);
            faceLoginSwitch = (SwitchButton) findViewById(R.id.tb_facelogin);
        }
         faceLoginLayout.setVisibility(View.VISIBLE);
        faceLoginButton.setOnClickListener(this);
        faceLoginSwitch.setChecked(requireFaceLogin);
    }

    @Override
    public void showFingerLock(boolean requiredFinger) {
        //指纹登录点击 功能区,默认隐藏
        if (fingerprintLayout == null) {
            lockFingerButton = findViewById(R.id.tb_lockfinger_btn);
            fingerprintLayout = (LinearLayout) findViewById(R.id.ll_lockfinger);
            lockFingerSwitch = (SwitchButton) findViewById(R.id.tb_lockfinger);
        }
        // The fingerprint block is set GONE on every call, so the switch state set below is kept
        // but not shown.
        fingerprintLayout.setVisibility(View.GONE);
        lockFingerButton.setOnClickListener(this);
        lockFingerSwitch.setChecked(requiredFinger);
    }

    @Override
    public void showGestureLock(boolean requiredPattern) {
        // resetPatternLayout marks whether the gesture views were found. Unlike the face and
        // finger rows, its click listeners are attached only on the first call.
        if (resetPatternLayout == null) {
            lockPatternButton = findViewById(R.id.tb_lockpattern_btn);
            resetPatternLayout = (RelativeLayout) findViewById(R.id.rl_resetlockpattern);
            lockPatternSwitch = (SwitchButton) findViewById(R.id.tb_lockpattern);
            //绑定手势密码开关点击事件
            lockPatternButton.setOnClickListener(this);
            //重置手势密码布局
            resetPatternLayout.setOnClickListener(this);
        }
        lockPatternSwitch.setChecked(requiredPattern);
        // The reset row is visible only while a gesture password is required.
        resetPatternLayout.setVisibility(requiredPattern ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    public static void go(Context context) {
        context.startActivity(new Intent(context, SecuritySettingActivity.class));
    }
}
