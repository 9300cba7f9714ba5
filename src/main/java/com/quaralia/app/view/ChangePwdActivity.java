/*
 * Validates a password-change form and submits it through the contact plugin's serverOperation
 * path with method editPwd. onClick checks, in order, that the old password is present, the new
 * one is present, the confirmation matches and the configured complexity pattern holds; it stops
 * at the first rule that fails and shows a toast. submit() shows loading and sends both passwords
 * with the encrypttype string. On success it stores the new password in the user session and
 * closes the page.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quaralia.app.R;
import com.quaralia.app.oa.config.OaConstants;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改登录密码：原密码、新密码、确认新密码，经通讯录插件（editPwd）提交
 */
public class ChangePwdActivity extends FrmBaseActivity implements View.OnClickListener {

    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etConfirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_changepwd_activity);
        setTitle(getString(R.string.user_change_pwd));
        etOldPwd = (EditText) findViewById(R.id.et_oldpwd);
        etNewPwd = (EditText) findViewById(R.id.et_newpwd);
        etConfirmPwd = (EditText) findViewById(R.id.et_confirmpwd);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Values are trimmed, so a field of only spaces counts as empty and surrounding spaces are
        // never sent.
        String oldPwd = etOldPwd.getText().toString().trim();
        String newPwd = etNewPwd.getText().toString().trim();
        String confirmPwd = etConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            toast(getString(R.string.user_oldpwd_empty));
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            toast(getString(R.string.user_newpwd_empty));
            return;
        }
        // An empty confirmation fails here, since the new password is already known to be
        // non-empty.
        if (!newPwd.equals(confirmPwd)) {
            toast(getString(R.string.user_pwd_different));
            return;
        }
        // 平台配置的密码复杂度（正则）
        String complex = ConfigStore.getConfigValue(OaConstants.complexPasswordKey);
        // String.matches needs the whole password to match the pattern; a missing or empty pattern
        // skips the check.
        if (!TextUtils.isEmpty(complex) && !newPwd.matches(complex)) {
            toast(getString(R.string.user_pwd_simple));
            return;
        }
        submit(oldPwd, newPwd);
    }

    private void submit(String oldPwd, final String newPwd) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("method", "editPwd");
        params.put("oldpwd", oldPwd);
        params.put("newpwd", newPwd);
        params.put("encrypttype", getString(R.string.encrypttype));
        PluginRegistry.getInstance().invokeByPath(this, "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                hideLoading();
                // The session copy changes only after the server accepts the change.
                UserSession.getInstance().setUserPwd(newPwd);
                toast(getString(R.string.user_change_success));
                finish();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                hideLoading();
                // The server's message is used when present; the generic failure text covers a
                // null or empty message.
                toast(TextUtils.isEmpty(errorMsg) ? getString(R.string.user_change_fail) : errorMsg);
            }
        });
    }

    public static void go(Context context) {
        context.startActivity(new Intent(context, ChangePwdActivity.class));
    }
}
