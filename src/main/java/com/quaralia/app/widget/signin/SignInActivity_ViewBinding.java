/*
 * Connects SignInActivity to its layout. The constructor looks up the four required views by id,
 * stores them in the activity's fields, and attaches a click listener to the sign-in area that
 * forwards to onClick. unbind reverses this, clearing the fields and the listener so the activity
 * no longer holds its views.
 */
package com.quaralia.app.widget.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class SignInActivity_ViewBinding implements Unbinder {
    private SignInActivity target;

    private View signInView;

    @UiThread
    public SignInActivity_ViewBinding(final SignInActivity target, View source) {
        this.target = target;

        View view;
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        target.rvSignIn = Utils.findRequiredViewAsType(source, R.id.rv_signin, "field 'rvSignIn'", RecyclerView.class);
        target.ctLayout = Utils.findRequiredViewAsType(source, R.id.ct_layout, "field 'ctLayout'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.ll_sigin, "method 'onClick'");
        signInView = view;
        // The debouncing listener drops further taps until its posted re-enable runs, so a quick
        // double tap fires onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SignInActivity target = this.target;
        // A second unbind finds target already cleared and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTime = null;
        target.tvDate = null;
        target.rvSignIn = null;
        target.ctLayout = null;

        signInView.setOnClickListener(null);
        signInView = null;
    }
}
