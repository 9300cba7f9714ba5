/*
 * Login screen that reads an account and password, checks them locally and hands them to
 * LoginPresenter, which reports back through the LoginContract.LoginView methods: success,
 * failure, too many failures or a failed device check. onCreate calls setLayout before
 * setListeners because the listeners use the bound view fields. It creates and starts the
 * presenter last, so callbacks such as showLastLoginId find the views ready. Ten quick taps on the
 * avatar open ConfigActivity; loginClickCount and clickResetHandler share that count.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.contract.LoginContract;
import com.quaralia.app.presenter.LoginPresenter;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToSession;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.util.common.AvatarUtils;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.dialog.DialogHelper;

public class LoginActivity extends FrmBaseActivity implements View.OnClickListener, LoginContract.LoginView {

    /**
     * Number of avatar taps in the current burst; clickResetHandler sets it back to 0 once a
     * second passes with no tap.
     */
    private int loginClickCount = 0;

    @BindView(R.id.et_loginid)
    EditText etLoginid;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_head)
    TextView tvHead;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.iv_showpwd)
    ImageView ivShowPwd;
    @BindView(R.id.btn_login)
    Button btnLogin;

    /**
     * Created in onCreate; onDestroy checks it for null before releasing it.
     */
    private LoginContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.setStatusBarVisible(false);
        pageControl.setTitleVisible(false);
        pageControl.getNbBar().hide();
        setLayout(R.layout.wpl_login_activity);
        setListeners();
        presenter = new LoginPresenter(pageControl, this);
        presenter.start();
    }

    public void setListeners() {
        btnLogin.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        ivShowPwd.setOnClickListener(this);
        // Starts the password field masked; togglePwdVisibility switches between this type and the
        // visible-password type.
        etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etLoginid.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the account field has text, so it disappears
                // again after clearInput empties the field.
                if (!TextUtils.isEmpty(s)) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the avatar and name appear only when the typed account equals the
                // "loginid" stored in UserSession. An empty or different account resets to the
                // default image and a blank name.
                if (hasFocus) {
                    String loginId = etLoginid.getText().toString();
                    if ("".equals(loginId) || !TextUtils.equals(loginId,
                            UserSession.getInstance().getUserInfo().optString("loginid"))) {
                        tvHead.setText("");
                        ivHead.setImageResource(R.mipmap.img_head_default_bg);
                    } else {
                        AvatarUtils.showAvatar(ivHead, tvHead, UserSession.getInstance().getUserInfo().optString(
                                "displayname"), UserSession.getInstance().getUserPhotoUrl());
                    }
                }
            }
        });
        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the action code or a matching key event triggers login. The listener
                // returns true for every event, so the field never handles an editor action
                // itself.
                if (actionId == 2 || null != event && 66 == event.getKeyCode() && event.getAction() == 0) {
                    login();
                }
                return true;
            }
        });

        // 连续点击头像10次进入配置页面
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap cancels the pending reset and schedules a new one a second later, so
                // the count lasts only while taps come less than a second apart. Example: ten taps
                // 0.5 s apart see counts 0 to 9, and the tenth opens the config page; a 1.2 s
                // pause resets the count to 0.
                clickResetHandler.removeMessages(0);
                clickResetHandler.sendEmptyMessageDelayed(0, 1000);
                if (loginClickCount == 9) {
                    ConfigActivity.go(getContext());
                }
                loginClickCount++;
            }
        });
    }

    @Override
    public void setScreenShotEnable() {
        //禁止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onClick(View v) {
        if (v == btnLogin) {
            login();
        } else if (v == ivClear) {
            clearInput();
        } else if (v == ivShowPwd) {
            togglePwdVisibility();
        }
    }

    /*
        有上次登录的帐号时填入帐号并显示头像、名字。
    */
    @Override
    public void showLastLoginId(String loginId) {
        // With a saved account, focus moves to the password field and the avatar uses the
        // session's display name and photo URL.
        if (!TextUtils.isEmpty(loginId)) {
            etLoginid.setText(loginId);
            etPwd.requestFocus();
            AvatarUtils.showAvatar(ivHead, tvHead, UserSession.getInstance().getUserInfo().optString(
                    "displayname"), UserSession.getInstance().getUserPhotoUrl());
        } else {
            ivHead.setImageResource(R.mipmap.img_head_default_bg);
        }
    }

    @Override
    public void onLoginSuccess() {
        hideLoading();
        // Hides the keyboard from whichever field holds focus.
        ActivityUtil.hideSoftInput(etLoginid.hasFocus() ? etLoginid : etPwd);
        UserSession.getInstance().setLogin(true);
        // A file shared in from another app takes priority, so the user goes to SendToActivity
        // instead of MainActivity.
        if (SendToSession.getInstance().hasFilePath()) {
            SendToActivity.go(getActivity());
            return;
        }
        MainActivity.go(getContext(), true);
    }

    @Override
    public void onLoginMoreFail() {
        hideLoading();
        DialogHelper.showDialog(pageControl.getActivity(),
                getString(R.string.login_more_fail), null, false, getString(
                        R.string.confirm), "", null, null);
    }

    @Override
    public void onLoginFail(String msg) {
        hideLoading();
        // Re-enables the login button. The toast falls back to the generic login_fail text when
        // msg is null or empty, and it is skipped if the activity is already finishing.
        btnLogin.setClickable(true);
        if (!isFinishing()) {
            toast(TextUtils.isEmpty(msg) ? getString(R.string.login_fail) : msg);
        }
    }

    /*
    验证参数有效性后，进行登录操作。
     */
    public void login() {
        //账号统一小写
        String account = etLoginid.getText().toString().trim().toLowerCase();
        // The password is trimmed too. An empty account or password stops here with a toast and no
        // presenter call.
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            toast(getString(R.string.login_id_empty));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            toast(getString(R.string.login_pwd_empty));
            return;
        }
        // If checkMoreFail returns false, the too-many-failures dialog is shown instead. If it
        // returns true while a login is already running, the loading indicator is shown again and
        // no second request starts.
        if (presenter.checkMoreFail(account)) {
            showLoading(getString(R.string.login_ing));
            if (presenter.isLogining()) {
                return;
            }
            presenter.startLogin(account, pwd, null);
            return;
        }
        onLoginMoreFail();
    }

    public void togglePwdVisibility() {
        // The masked type set in setListeners never equals the visible-password type alone, so the
        // first tap reveals the password.
        if (etPwd.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShowPwd.setImageResource(R.mipmap.img_open_eyes_btn);
        } else {
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivShowPwd.setImageResource(R.mipmap.img_close_eyes_btn);
        }
        Editable edit = etPwd.getText();
        // Puts the cursor back at the end of the text after the input type changes.
        Selection.setSelection(edit, edit.length());
    }

    private void clearInput() {
        ivClear.setVisibility(View.GONE);
        tvHead.setText("");
        etLoginid.setText("");
        etPwd.setText("");
        etLoginid.requestFocus();
        ivHead.setImageResource(R.mipmap.img_head_default_bg);
        //清除登录参数
        presenter.clearLoginInfo();
    }

    @Override
    public void onCheckFail() {
        hideLoading();
        // Passes the same trimmed, lower-case account and trimmed password that login() used, then
        // finishes this screen so the device check takes over.
        DeviceCheckActivity.start(this, etLoginid.getText().toString().trim().toLowerCase(), etPwd.getText().toString().trim());
        finish();
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // A file handed over from another app is dropped when the screen closes without a login,
        // so SendToSession no longer holds it.
        if (!UserSession.getInstance().isLogin()) {
            //未登录成功时，清除从其他应用发送过来的文件信息
            if (getIntent().hasExtra("sendto_sendfileurl")) {
                SendToSession.getInstance().clear();
            }
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    public static void go(Context context) {
        go(context, false);
    }

    public static void go(Context context, boolean needCheckForceUpdate) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("needCheckUpdate", needCheckForceUpdate);
        context.startActivity(intent);
    }

    /**
     * Bound to the looper of the thread that constructs the activity. Any message resets the tap
     * count, and only the delayed message 0 is ever sent.
     */
    private Handler clickResetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loginClickCount = 0;
        }
    };
}
