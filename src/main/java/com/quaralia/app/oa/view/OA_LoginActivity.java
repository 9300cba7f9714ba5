/*
 * Login screen that decides in onCreate whether to close at once when it is relaunched into a
 * running task, and otherwise builds its two helpers: OaLoginPresenter for view state and flags,
 * and LoginPresenter (loginDataHelper) for the login data work. After the layout is set, the bound
 * views go to OaLoginPresenter together with a handler and loginDataHelper, then InitPresenter and
 * loginDataHelper are started in that order. Clicks are routed to the presenters. Their callbacks
 * through the three implemented interfaces move the user on to the main screen, a share screen, a
 * lock screen or a device check, or they close this screen.
 */
package com.quaralia.app.oa.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.contract.CacheContract;
import com.quaralia.app.contract.LoginContract;
import com.quaralia.app.oa.config.OaConstants;
import com.quaralia.app.oa.config.OaLoginPresenter;
import com.quaralia.app.oa.config.OaViewHelper;
import com.quaralia.app.oa.login.LoginPresenter;
import com.quaralia.app.oa.weight.LogoFrameView;
import com.quaralia.app.oa.weight.WaveView;
import com.quaralia.app.oa.weight.loginbtn.LoginButton;
import com.quaralia.app.presenter.InitPresenter;
import com.quaralia.app.view.DeviceCheckActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToSession;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockfinger.helper.FingerLockUtil;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.helper.GestureLockUtil;
import com.quaralia.ui.widget.dialog.DialogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes callbacks from cache loading, from the login data helper and from OaLoginPresenter, so
 * most navigation out of the screen starts in the overrides below.
 */
public class OA_LoginActivity extends FrmBaseActivity implements CacheContract.CacheCallback,
        LoginContract.LoginView, OaLoginPresenter.LoginCallback {

    @BindView(R.id.et_loginid)
    EditText etLoginid;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.iv_showpwd)
    ImageView ivShowPwd;
    @BindView(R.id.btn_login)
    LoginButton btnLogin;
    @BindView(R.id.iv_init)
    ImageView ivInit;
    @BindView(R.id.rl_name)
    RelativeLayout rlName;
    @BindView(R.id.ll_login_pwd)
    RelativeLayout rlInput;
    @BindView(R.id.rl_psd)
    RelativeLayout rlPsd;
    @BindView(R.id.ll_head)
    FrameLayout flTopImg;
    @BindView(R.id.iv_logo)
    LogoFrameView ivLogo;
    @BindView(R.id.iv_logo_normal)
    LinearLayout ivLogo_normal;
    @BindView(R.id.tv_bottom_hint)
    TextView tvSupport;
    @BindView(R.id.tv_changeuser)
    TextView tvChangeUser;
    @BindView(R.id.ll_userhead)
    LinearLayout llUserInfo;
    @BindView(R.id.tv_username)
    TextView tvUserName;
    @BindView(R.id.fl_clear)
    FrameLayout ivClear;
    @BindView(R.id.waveView)
    WaveView waveView;
    @BindView(R.id.content)
    RelativeLayout rlContent;

    /**
     * Reads and writes the presenter's public fields autoLogin, initDone, loginId and clickCount
     * directly, so those fields are shared state between this activity and the presenter.
     */
    private OaLoginPresenter loginPresenter;
    /**
     * Created in onCreate and passed into presenter calls. It is released and set to null in
     * onDestroy.
     */
    private LoginContract.Presenter loginDataHelper;

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        // 判断是否从桌面启动程序，如果不是则判断Activity是否已经在运行，如果
        // 是则结束该Activity，由于正常启动FLAG_ACTIVITY_BROUGHT_TO_FRONT为0，因此
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT可以同时应对这两种情况
        boolean checkQuit = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
                || (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(getIntent().getAction()));
        // When the application reports it needs a restart, the early finish is cancelled so the
        // full login setup runs again.
        if (checkQuit && (AppContext.getInstance().needsRestart())) {
            checkQuit = false;
        }
        // 判断是否忽略当前Activity
        super.onCreate(savedInstanceState);
        if (checkQuit) {
            finish();
            return;
        }

        loginPresenter = new OaLoginPresenter();
        // Receives the current login flag and this activity as its LoginCallback. setPageControl
        // follows immediately, before any layout or view work.
        loginPresenter.init(this, UserSession.getInstance().isLogin(), OA_LoginActivity.this);
        loginPresenter.setPageControl(pageControl);
        setLayout(R.layout.activity_login);

        // 登陆功能管理类（initViews 要用到）
        loginDataHelper = new LoginPresenter(pageControl, OA_LoginActivity.this);
        initViews();
        // The placeholder view's height becomes the top bar height plus the status bar height. For
        // example, a 48 px bar and a 24 px status bar give 72 px.
        int rootViewStatusHeight = OaViewHelper.getTopBarHeight(pageControl.getNbBar());
        int topStatusheight = rootViewStatusHeight + ActivityUtil.getStatusBarHeight(pageControl.getActivity());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivInit.getLayoutParams();
        // The params object is changed in place during onCreate, before the first layout pass, so
        // that pass picks up the new height.
        params.height = topStatusheight;

        // 初始化我们所需要的信息
        InitPresenter initPresenter = new InitPresenter(pageControl, this);
        // InitPresenter starts before loginDataHelper, so initialisation work is kicked off first.
        initPresenter.start();

        loginDataHelper.start();
    }

    /**
     * Only requests made with OaConstants.permissionRequestCode are handled. Only the storage
     * permission is re-checked here, even though the request asked for
     * OaConstants.requiredPermissions.
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == OaConstants.permissionRequestCode) {
            try {
                if (!PermissionUtil.hasPermissions(getContext(), PermissionUtil.PERMISSION_STORAGE)) {
                    // 用户未授权时，提示并引导跳转到设置
                    DialogHelper.showPermissionDialog(getContext(), getString(R.string.permission_storage),
                            new DialogInterface.OnClickListener() {
                                // Both dialog buttons finish the activity. The positive one opens
                                // the app settings page first.
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    PermissionUtil.openAppSettings(getActivity());
                                    finish();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enters the app only when both autoLogin and initDone are true, so calling this early does
     * nothing.
     */
    @Override public void tryAutoLogin() {
        if (loginPresenter.autoLogin && loginPresenter.initDone) {
            OaLoginPresenter.enterApp(pageControl, true);
        }
    }

    /**
     * A permission request here returns its answer in onRequestPermissionsResult. The login-page
     * check runs whatever the permission state is, but only while initDone is false.
     */
    @Override public void checkStoragePermission() {
        // 权限不满足时申请，申请结果在onRequestPermissionsResult()中处理
        if (!PermissionUtil.hasPermissions(getContext(), OaConstants.requiredPermissions)) {
            PermissionUtil.requestPermissions(getContext(), OaConstants.requiredPermissions, OaConstants.permissionRequestCode);
        }
        if (!loginPresenter.initDone) {
            OaViewHelper.checkLoginPage(pageControl);
        }
    }

    /**
     * Must run after setLayout and after loginDataHelper exists. bindViews has to come before
     * initViewState and initListeners, which work on the bound views, and attach hands the handler
     * and loginDataHelper to the presenter last.
     */
    public void initViews() {
        loginPresenter.loginId = UserSession.getInstance().getUserInfo().optString("loginid");
        loginPresenter.bindViews(rlContent,
                etLoginid,
                etPwd,
                ivHead,
                ivShowPwd,
                btnLogin,
                ivInit,
                rlName,
                rlInput,
                rlPsd,
                flTopImg,
                ivLogo,
                tvSupport,
                tvChangeUser,
                llUserInfo,
                tvUserName,
                ivClear,
                waveView,
                ivLogo_normal
        );
        loginPresenter.initViewState();
        OaViewHelper.setInputIcon(this, etLoginid, R.drawable.img_name_btn);
        OaViewHelper.setInputIcon(this, etPwd, R.drawable.img_lock_btn);
        loginPresenter.initListeners();
        loginPresenter.attach(handler, loginDataHelper, pageControl);
    }

    /**
     * FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
     */
    @Override public void setScreenShotEnable() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override protected void onResume() {
        super.onResume();
        loginPresenter.onResume();
    }

    /**
     * Compares the clicked view with the bound fields by identity. The clear button wipes both the
     * visible input and the stored login info.
     */
    @OnClick({ R.id.btn_login, R.id.fl_clear, R.id.iv_showpwd, R.id.tv_changeuser })
    public void onClick(View view) {
        if (view == btnLogin) {
            loginPresenter.login(pageControl, loginDataHelper);
        } else if (view == ivClear) {
            loginPresenter.clearInput(loginDataHelper);
            loginDataHelper.clearLoginInfo();
        } else if (view == ivShowPwd) {
            loginPresenter.togglePwdVisible();
        } else if (view == tvChangeUser) {
            loginPresenter.changeUser(loginDataHelper);

        }
    }

    @Override public void onClearEnd() {
    }

    /**
     * Lock screens take priority: finger lock first, then gesture lock, otherwise direct
     * navigation. In each branch the target is SendToActivity when SendToSession holds a file
     * path, and MainActivity otherwise.
     */
    @Override public void onClearStart() {
        if (FingerLockUtil.isFingerLockEnabled()) {
            if (SendToSession.getInstance().hasFilePath()) {
                FingerLoginActivity.go(this, SendToActivity.class);
            } else {
                FingerLoginActivity.go(this, MainActivity.class);
            }
        } else if (GestureLockUtil.isEnabled()) {
            if (SendToSession.getInstance().hasFilePath()) {
                GestureLoginActivity.go(this, SendToActivity.class);
            } else {
                GestureLoginActivity.go(this, MainActivity.class);
            }
        } else {
            if (SendToSession.getInstance().hasFilePath()) {
                // Returns before finish(), so in this one branch the login screen stays open and
                // the fade transition is skipped.
                SendToActivity.go(this.getActivity());
                return;
            } else {
                MainActivity.go(getContext(), false);
            }
        }
        finish();
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The confirm dialog cannot be cancelled, and confirming it closes the login screen. The null
     * argument means there is no second button listener.
     */
    @Override public void onCacheLoaded(String msg) {
        DialogHelper.showConfirmDialog(this, getString(R.string.warn), msg, false, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        }, null);
    }

    /**
     * Opens the given URL through the plugin path "ejs.provider.openNewPage" under the key
     * "pageurl", then closes this screen.
     */
    @Override public void onCacheError(String url) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageurl", url);
        PluginRegistry.getInstance().invokeByPath(this, "ejs.provider.openNewPage", map, null);
        finish();
    }

    /**
     * Hides the keyboard from the login id field if it has focus, otherwise from the password
     * field. It then records the login and stops both button animations before entering the app.
     */
    @Override public void onLoginSuccess() {
        ActivityUtil
                .hideSoftInput(etLoginid.hasFocus() ? etLoginid : etPwd);
        //记录登录成功
        UserSession.getInstance().setLogin(true);
        btnLogin.getProgressBar().stop();
        btnLogin.getAnimatorBack().cancel();
        OaLoginPresenter.enterApp(pageControl, true);
    }

    /**
     * Passes the trimmed login id and password to the device check screen and closes this one.
     */
    @Override public void onCheckFail() {
        hideLoading();
        DeviceCheckActivity.start(this, etLoginid.getText().toString().trim(), etPwd.getText().toString().trim());
        finish();
    }

    /**
     * Nothing is scheduled if the activity is already finishing. Otherwise the toast and the
     * button reset wait 1000 ms. TextUtils.isEmpty treats both null and "" as empty, so either
     * falls back to the generic login_fail text.
     */
    @Override
    public void onLoginFail(final String errorMessage) {
        if (!isFinishing()) {
            btnLogin.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast(TextUtils.isEmpty(errorMessage) ? getString(R.string.login_fail) : errorMessage);
                    btnLogin.reset();
                }
            }, 1000);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, with a single confirm button and no listeners.
     */
    @Override public void onLoginMoreFail() {
        hideLoading();
        DialogHelper
                .showDialog(pageControl.getActivity(), getString(R.string.login_more_fail), null, false, getString(R.string.confirm),
                        "", null, null);
    }

    /**
     * Pending share data is dropped only when the user is not logged in and this screen was opened
     * with the "sendto_sendfileurl" extra.
     */
    @Override protected void onDestroy() {
        //当没有登录且是插件分享过来的 退出登录页面 清空缓存
        if (!UserSession.getInstance().isLogin() && getIntent().hasExtra("sendto_sendfileurl")) {
            SendToSession.getInstance().clear();
        }
        //这里是做防止回调的，如果存在回调的话，我们就把它置空
        if (loginDataHelper != null) {
            loginDataHelper.onDestroy();
            loginDataHelper = null;
        }
        super.onDestroy();
    }

    @Override public void showLastLoginId(final String loginid) {
    }

    /**
     * Starts this screen with a plain intent that carries no extras or flags.
     */
    public static void go(Context base) {
        Intent intent = new Intent(base, OA_LoginActivity.class);
        base.startActivity(intent);
    }

    /**
     * Built while the activity is constructed, so it is tied to that thread's looper. Every
     * message, whatever it holds, resets the presenter's clickCount to 0, and the handler reaches
     * the presenter through attach in initViews.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loginPresenter.clickCount = 0;
        }
    };
}
