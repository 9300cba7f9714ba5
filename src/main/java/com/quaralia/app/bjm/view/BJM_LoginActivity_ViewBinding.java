/*
 * Binds the login activity's annotated view fields to views in a given root and wires the
 * back-link click to backBztLogin. The constructors fill every field through required lookups, and
 * unbind undoes this by nulling the fields and removing the click listener.
 */
package com.quaralia.app.bjm.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.NbTextView;

public class BJM_LoginActivity_ViewBinding implements Unbinder {
    private BJM_LoginActivity target;

    private View backBztLoginView;

    @UiThread
    public BJM_LoginActivity_ViewBinding(BJM_LoginActivity target) {
        // Uses the activity window's decor view as the root, so the layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BJM_LoginActivity_ViewBinding(final BJM_LoginActivity target, View source) {
        this.target = target;

        // Each required lookup fails with an exception when the id is missing or the view has a
        // different type, naming the field in the message.
        target.etLoginid = Utils.findRequiredViewAsType(source, R.id.et_loginid, "field 'etLoginid'", EditText.class);
        target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
        target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tvHead'", TextView.class);
        target.ivClear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'ivClear'", ImageView.class);
        target.ivShowPwd = Utils.findRequiredViewAsType(source, R.id.iv_showpwd, "field 'ivShowPwd'", ImageView.class);
        target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
        target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
        target.cbRemberpwd = Utils.findRequiredViewAsType(source, R.id.cb_remberpwd, "field 'cbRemberpwd'", CheckBox.class);
        target.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", NbTextView.class);
        target.llLoginPwd = Utils.findRequiredViewAsType(source, R.id.ll_login_pwd, "field 'llLoginPwd'", RelativeLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_bcak_bztlogin, "method 'backBztLogin'");
        // The view is kept so unbind can detach its listener.
        backBztLoginView = view;
        // The debouncing listener ignores a click that arrives right after another, so rapid taps
        // call backBztLogin once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backBztLogin();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        BJM_LoginActivity target = this.target;
        // A second unbind call throws, because the first call cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.etLoginid = null;
        target.etPwd = null;
        target.tvHead = null;
        target.ivClear = null;
        target.ivShowPwd = null;
        target.btnLogin = null;
        target.ivHead = null;
        target.cbRemberpwd = null;
        target.tvMore = null;
        target.llLoginPwd = null;

        // Dropping the listener releases its reference to the activity.
        backBztLoginView.setOnClickListener(null);
        backBztLoginView = null;

    }
}
