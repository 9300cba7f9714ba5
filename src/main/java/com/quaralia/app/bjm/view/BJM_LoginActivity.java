/*
 * Shows a password login screen and passes the entered credentials to a LoginContract presenter,
 * which reports back through the LoginView callbacks. The activity owns the presenter from
 * onCreate to onDestroy. onClickLogin checks the inputs, asks the presenter whether too many
 * failures block this id, then joins the id with the fixed type constants into one star-separated
 * user name before starting the login. The success, failure and device-check callbacks hide the
 * loading indicator and then route the user to sharing, the main screen, a toast, a dialog or the
 * device check screen.
 */
package com.quaralia.app.bjm.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.contract.LoginContract;
import com.quaralia.app.presenter.LoginPresenter;
import com.quaralia.app.view.DeviceCheckActivity;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToSession;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.NbTextView;
import com.quaralia.ui.widget.dialog.DialogHelper;

import java.util.HashMap;
import java.util.Map;

public class BJM_LoginActivity extends FrmBaseActivity implements View.OnClickListener, LoginContract.LoginView {

    /**
     * Separator placed between the login id and each fixed type constant in the composed user
     * name.
     */
    final static public String SPECIAL_SPLITCHAR_STAR = "★";
    @BindView(R.id.et_loginid)
    EditText etLoginid;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.tv_head)
    TextView tvHead;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    @BindView(R.id.iv_showpwd)
    ImageView ivShowPwd;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.cb_remberpwd)
    CheckBox cbRemberpwd;
    @BindView(R.id.tv_more)
    NbTextView tvMore;
    @BindView(R.id.ll_login_pwd)
    RelativeLayout llLoginPwd;

    /**
     * These three values form the trailing parts of the composed user name, and BJM_UserType is
     * also sent as the "usertype" extra.
     */
    public static final String BJM_UserType = "TB";
    public static final String BJM_LoginType = "password";
    public static final String BJM_PlatformType = "EBZB";

    private LoginContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.setFitStatusBar(false);
        pageControl.hideNbBar();
        pageControl.getNbBar().hide();
        // initView dereferences the bound view fields, so it runs after the layout is set.
        setLayout(R.layout.bjm_loginactivity);
        initView();
        presenter = new LoginPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {

        btnLogin.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        ivShowPwd.setOnClickListener(this);
        // 设置默认密码框是隐藏密码的
        etPwd.setInputType(129);

        // 给输入用户ID输入框添加事件监听
        etLoginid.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 判断是否需要显示清空按钮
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

        // Both the GO action and an Enter key-down submit, and every editor action is consumed
        // because true is always returned.
        etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    onClickLogin();
                }
                return true;
            }
        });
    }

    /**
     * 点击事件集合
     */
    @Override
    public void onClick(View v) {
        // Views are matched by identity against the bound fields, so only these three views
        // trigger any action.
        if (v == btnLogin) {
            onClickLogin();
        } else if (v == ivClear) {
            onClearInput();
        } else if (v == ivShowPwd) {
            onClickShowPwd();
        }
    }

    @Override
    public void showLastLoginId(String loginId) {
    }

    @Override
    public void setScreenShotEnable() {
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    public void onLoginSuccess() {
        hideLoading();
        // The keyboard is hidden from whichever field is focused, falling back to the password
        // field.
        ActivityUtil.hideSoftInput(etLoginid.hasFocus() ? etLoginid : etPwd);

        UserSession.getInstance().setLogin(true);

        // A pending file to share takes priority over opening the main screen.
        if (SendToSession.getInstance().hasFilePath()) {
            SendToActivity.go(getActivity());
            return;
        }
        BJM_MainActivity.go(getContext(), true);
    }

    @Override
    public void onLoginMoreFail() {
        hideLoading();
        DialogHelper.showDialog(pageControl.getContext(), getString(R.string.login_more_fail), null, false, getString(R.string.confirm), "", null, null);
    }

    @Override
    public void onLoginFail(String msg) {
        hideLoading();
        // The login button is made clickable again so the user can retry, and the toast is skipped
        // while the activity is finishing.
        btnLogin.setClickable(true);
        if (!isFinishing()) {
            toast(TextUtils.isEmpty(msg) ? getString(R.string.login_fail) : msg);
        }
    }

    @Override
    public void onCheckFail() {
        hideLoading();
        // The device check screen receives the id trimmed and lower-cased and the password
        // trimmed, and this screen then closes.
        DeviceCheckActivity.start(this, etLoginid.getText().toString().trim().toLowerCase(), etPwd.getText().toString().trim());
        finish();
    }

    public void onClickLogin() {
        Map<String, String> extraData = new HashMap<>();
        extraData.put("usertype", BJM_UserType);

        String loginId = etLoginid.getText().toString();
        String password = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(loginId)) {
            toast(getString(R.string.login_id_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toast(getString(R.string.login_pwd_empty));
            return;
        }

        // A false result from checkMoreFail blocks the attempt and shows the too-many-failures
        // dialog instead.
        if (presenter.checkMoreFail(loginId)) {
            // Loading is shown even when a login is already running, but isLogining prevents a
            // second startLogin.
            showLoading(getString(R.string.login_ing));
            if (!presenter.isLogining()) {
                // For an id of user01 this yields "user01★password★TB★EBZB".
                String oauth2username = loginId + SPECIAL_SPLITCHAR_STAR + BJM_LoginType + SPECIAL_SPLITCHAR_STAR + BJM_UserType + SPECIAL_SPLITCHAR_STAR + BJM_PlatformType;
                presenter.startLogin(oauth2username, password, extraData);
            }
        } else {
            onLoginMoreFail();
        }
    }

    /**
     * 设置密码显示隐藏
     */
    public void onClickShowPwd() {
        // Toggles between a visible password type and the masked text-password type, switching the
        // eye icon to match.
        if (etPwd.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShowPwd.setImageResource(R.drawable.img_open_eyes);

        } else {
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivShowPwd.setImageResource(R.drawable.img_close_eyes);
        }
        Editable e = etPwd.getText();
        // Puts the cursor back at the end of the text after the input type change.
        Selection.setSelection(e, e.length());
    }
    private void onClearInput() {
        // Clears the id, password and header text, returns focus to the id field and tells the
        // presenter to drop its stored login info.
        ivClear.setVisibility(View.GONE);
        tvHead.setText("");
        etLoginid.setText("");
        etPwd.setText("");
        etLoginid.requestFocus();
        presenter.clearLoginInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the activity was opened to share a file and no login happened, the pending share is
        // cleared so it is not handled later.
        if(!UserSession.getInstance().isLogin() && getIntent().hasExtra("sendto_sendfileurl")){
            SendToSession.getInstance().clear();
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    public static void go(Context context) {
        go(context, false);
    }

    /**
     * Starts the login screen with the needCheckUpdate flag stored as an intent extra.
     */
    public static void go(Context context, boolean needCheckUpdate) {
        Intent intent = new Intent(context, BJM_LoginActivity.class);
        intent.putExtra("needCheckUpdate", needCheckUpdate);
        context.startActivity(intent);
    }

    @OnClick(R.id.tv_bcak_bztlogin)
    public void backBztLogin() {
        finish();
    }
}
