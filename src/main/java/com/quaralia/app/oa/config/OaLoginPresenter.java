/*
 * Drives the login screen's views: it remembers or clears the last account, validates the typed
 * account and password, hands them to a LoginContract.Presenter, and after login starts one of the
 * main screens. Setup is split across calls that must all run before the views are used. init
 * stores the activity, auto-login flag and callback; bindViews stores every view; attach supplies
 * the click handler, login presenter and page control. Only then do initViewState and
 * initListeners touch the views. The static enterMain and enterApp need only an ActivityControl
 * and finish the login activity.
 */
package com.quaralia.app.oa.config;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.bjm.view.BJM_MainActivity;
import com.quaralia.app.contract.LoginContract;
import com.quaralia.app.oa.weight.LogoFrameView;
import com.quaralia.app.oa.weight.WaveView;
import com.quaralia.app.oa.weight.loginbtn.LoginButton;
import com.quaralia.app.view.ConfigActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToSession;
import com.quaralia.core.util.common.AvatarUtils;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogHelper;

/**
 * 登录页（OA_LoginActivity）的界面逻辑，以及登录后进入主界面
 */
public class OaLoginPresenter {

    /**
     * 主界面已启动（推送跳转据此直接打开页面）
     */
    public static boolean isRunning = false;

    /**
     * Callbacks supplied by the hosting screen; onResume calls checkStoragePermission before
     * tryAutoLogin.
     */
    public interface LoginCallback {
        void tryAutoLogin();

        void checkStoragePermission();
    }

    public boolean autoLogin;
    public boolean initDone;
    /**
     * Last logged-in account. When non-empty, initViewState shows the remembered user card and
     * login submits this value instead of the typed one.
     */
    public String loginId;
    /**
     * Avatar taps so far; the tenth tap opens the config page, and the handler given to attach
     * resets it to zero.
     */
    public int clickCount;

    private Activity activity;
    private LoginCallback callback;
    private ActivityControl control;
    private Handler clickHandler;
    private LoginContract.Presenter presenter;

    private RelativeLayout content;
    private EditText etLoginid;
    private EditText etPwd;
    private ImageView ivHead;
    private ImageView ivShowPwd;
    private LoginButton btnLogin;
    private ImageView ivInit;
    private RelativeLayout rlName;
    private RelativeLayout rlInput;
    private RelativeLayout rlPsd;
    private FrameLayout flTopImg;
    private LogoFrameView ivLogo;
    private TextView tvSupport;
    private TextView tvChangeUser;
    private LinearLayout llUserInfo;
    private TextView tvUserName;
    private FrameLayout ivClear;
    private WaveView waveView;
    private LinearLayout ivLogoNormal;

    public OaLoginPresenter() {
    }

    /**
     * 登录成功后进入开标主界面（有待分享的文件时先去分享）
     */
    public static void enterMain(ActivityControl control, boolean fromLogin) {
        Activity activity = control.getActivity();
        // A file waiting to be shared takes precedence over the main screen, here and in enterApp
        // alike.
        if (SendToSession.getInstance().hasFilePath()) {
            SendToActivity.go(activity);
        } else {
            BJM_MainActivity.go(activity, fromLogin);
        }
        // The fade is set right after starting the next activity and finishing this one, so it
        // applies to that switch.
        activity.finish();
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * 登录成功后进入办公主界面（有待分享的文件时先去分享）
     */
    public static void enterApp(ActivityControl control, boolean fromLogin) {
        Activity activity = control.getActivity();
        if (SendToSession.getInstance().hasFilePath()) {
            SendToActivity.go(activity);
        } else {
            MainActivity.go(activity, fromLogin);
        }
        activity.finish();
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * @param isLogin 已登录时自动进入
     */
    public void init(Activity activity, boolean isLogin, LoginCallback callback) {
        // Only stores references and touches no view, so this may run before bindViews.
        this.activity = activity;
        this.autoLogin = isLogin;
        this.callback = callback;
    }

    public void setPageControl(ActivityControl control) {
        // attach also sets this field, so whichever of the two runs last decides which control the
        // Enter-key login uses.
        this.control = control;
    }

    /**
     * Every later view method uses these fields without null checks, so this must run before
     * initViewState, initListeners, login, clearInput, togglePwdVisible or changeUser.
     */
    public void bindViews(RelativeLayout content, EditText etLoginid, EditText etPwd, ImageView ivHead, ImageView ivShowPwd,
                          LoginButton btnLogin, ImageView ivInit, RelativeLayout rlName, RelativeLayout rlInput,
                          RelativeLayout rlPsd, FrameLayout flTopImg, LogoFrameView ivLogo, TextView tvSupport,
                          TextView tvChangeUser, LinearLayout llUserInfo, TextView tvUserName, FrameLayout ivClear,
                          WaveView waveView, LinearLayout ivLogoNormal) {
        this.content = content;
        this.etLoginid = etLoginid;
        this.etPwd = etPwd;
        this.ivHead = ivHead;
        this.ivShowPwd = ivShowPwd;
        this.btnLogin = btnLogin;
        this.ivInit = ivInit;
        this.rlName = rlName;
        this.rlInput = rlInput;
        this.rlPsd = rlPsd;
        this.flTopImg = flTopImg;
        this.ivLogo = ivLogo;
        this.tvSupport = tvSupport;
        this.tvChangeUser = tvChangeUser;
        this.llUserInfo = llUserInfo;
        this.tvUserName = tvUserName;
        this.ivClear = ivClear;
        this.waveView = waveView;
        this.ivLogoNormal = ivLogoNormal;
    }

    /**
     * 有上次登录的帐号时显示其头像和姓名（可切换用户），否则显示帐号输入框
     */
    public void initViewState() {
        // A remembered account hides the account input row. Its text is still filled with loginId,
        // though login reads loginId directly while the row is hidden.
        if (!TextUtils.isEmpty(loginId)) {
            String name = UserSession.getInstance().getUserInfo().optString("displayname");
            llUserInfo.setVisibility(View.VISIBLE);
            tvChangeUser.setVisibility(View.VISIBLE);
            rlName.setVisibility(View.GONE);
            // Falls back to the account id when the session has no display name; for example, an
            // empty displayname shows loginId as the name.
            tvUserName.setText(TextUtils.isEmpty(name) ? loginId : name);
            AvatarUtils.showAvatar(ivHead, null, name, UserSession.getInstance().getUserPhotoUrl());
            etLoginid.setText(loginId);
            // Focus goes straight to the password because the account is already known.
            etPwd.requestFocus();
        } else {
            llUserInfo.setVisibility(View.GONE);
            tvChangeUser.setVisibility(View.GONE);
            rlName.setVisibility(View.VISIBLE);
            ivHead.setImageResource(R.mipmap.img_head_default_bg);
            etLoginid.setText("");
        }
        // The clear button mirrors whether the account field has text, matching what the text
        // watcher does on later edits.
        ivClear.setVisibility(TextUtils.isEmpty(etLoginid.getText()) ? View.GONE : View.VISIBLE);
        // The password is emptied in both branches, so a reshown screen never keeps a typed
        // password.
        etPwd.setText("");
    }

    public void initListeners() {
        etLoginid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ivClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Logs in on the keyboard's Go action or on the key-down of a hardware Enter.
                // Checking ACTION_DOWN stops the key-up of the same press from submitting a second
                // time.
                if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    login(control, presenter);
                }
                // Returning true consumes every editor action, including ones that do not log in.
                return true;
            }
        });
        // 连续点击头像10次进入配置页面
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickHandler != null) {
                    // Each tap cancels the pending reset and schedules a new one a second later,
                    // so only an unbroken run of quick taps keeps counting. With no handler, the
                    // count is never reset.
                    clickHandler.removeMessages(0);
                    clickHandler.sendEmptyMessageDelayed(0, 1000);
                }
                // The check runs before the increment, so counts 0 to 8 fall through and the tenth
                // tap, seeing 9, opens the config page. Later taps push the count past 9 and do
                // nothing until it is reset.
                if (clickCount == 9) {
                    ConfigActivity.go(activity);
                }
                clickCount++;
            }
        });
    }

    /**
     * @param handler 1秒内无点击时清零头像点击次数
     */
    public void attach(Handler handler, LoginContract.Presenter presenter, ActivityControl control) {
        this.clickHandler = handler;
        this.presenter = presenter;
        this.control = control;
    }

    public void onResume() {
        if (callback != null) {
            // Storage permission is checked before the auto-login attempt on every resume.
            callback.checkStoragePermission();
            callback.tryAutoLogin();
        }
    }

    public void login(ActivityControl control, LoginContract.Presenter presenter) {
        // A running login animation blocks a second submit from repeated taps or Enter presses.
        if (presenter == null || btnLogin.isLoading()) {
            return;
        }
        // The typed text is used when the input row is shown or no account is remembered;
        // otherwise the remembered id is used. For example, loginId "u1" with the row hidden
        // submits "u1" whatever the hidden field holds.
        String account = rlName.getVisibility() == View.VISIBLE || TextUtils.isEmpty(loginId)
                ? etLoginid.getText().toString().trim() : loginId;
        // Both values are trimmed, so whitespace-only input counts as empty and gets the matching
        // toast.
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            control.toast(activity.getString(R.string.login_id_empty));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            control.toast(activity.getString(R.string.login_pwd_empty));
            return;
        }
        // A false result from checkMoreFail blocks the attempt for this account and shows a dialog
        // with only a confirm button.
        if (!presenter.checkMoreFail(account)) {
            DialogHelper.showDialog(activity, activity.getString(R.string.login_more_fail), null, false,
                    activity.getString(R.string.confirm), "", null, null);
            return;
        }
        // The button enters its loading state before the request, which is what lets the isLoading
        // guard above stop repeat submits.
        if (!presenter.isLogining()) {
            btnLogin.startLoading();
            presenter.startLogin(account, pwd, null);
        }
    }

    public void clearInput(LoginContract.Presenter presenter) {
        etLoginid.setText("");
        etPwd.setText("");
        ivClear.setVisibility(View.GONE);
        etLoginid.requestFocus();
    }

    public void togglePwdVisible() {
        // Only the exact visible-password type counts as shown; any other type, including the
        // initial one, switches to visible.
        if (etPwd.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShowPwd.setImageResource(R.drawable.img_open_eyes);
        } else {
            // Hiding restores a text class plus password variation, so the next toggle sees a type
            // other than visible-password and shows it again.
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivShowPwd.setImageResource(R.drawable.img_close_eyes);
        }
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        Editable text = etPwd.getText();
        Selection.setSelection(text, text.length());
    }

    /**
     * 切换用户：清除上次登录的帐号，显示帐号输入框
     */
    public void changeUser(LoginContract.Presenter presenter) {
        // Emptying loginId first makes initViewState take its no-account branch, which shows the
        // input row and clears both fields.
        loginId = "";
        if (presenter != null) {
            presenter.clearLoginInfo();
        }
        initViewState();
        etLoginid.requestFocus();
    }
}
