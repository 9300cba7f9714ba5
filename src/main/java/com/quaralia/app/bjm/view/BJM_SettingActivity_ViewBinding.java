/*
 * Connects BJM_SettingActivity's annotated fields to views in a layout. It routes clicks on the
 * exit button and the four setting rows to the activity's two onViewClicked overloads, and unbind
 * undoes all of it. The one-argument constructor uses the activity window's decor view as the
 * search root, and the two-argument one does the lookups. Every lookup is required, so an id
 * missing from the layout makes construction fail with a message naming the field, and a view of
 * the wrong type fails the cast.
 */
package com.quaralia.app.bjm.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class BJM_SettingActivity_ViewBinding implements Unbinder {
    /**
     * Set back to null by unbind; a null value marks the bindings as already cleared.
     */
    private BJM_SettingActivity target;

    /**
     * The clickable views are kept here so unbind can detach their listeners after the activity's
     * own fields have been nulled.
     */
    private View rlXxwhView;
    private View rlSysView;
    private View rlQchcView;
    private View rlAboutusView;
    private View btExitView;

    @UiThread
    public BJM_SettingActivity_ViewBinding(BJM_SettingActivity target) {
        // Searching from the window's decor view covers the whole activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BJM_SettingActivity_ViewBinding(final BJM_SettingActivity target, View source) {
        this.target = target;

        View view;
        // Only the exit button is wired to the no-argument onViewClicked; the description string
        // is used in the error raised when the id is missing.
        view = Utils.findRequiredView(source, R.id.bt_exit, "field 'btExit' and method 'onViewClicked'");
        target.btExit = Utils.castView(view, R.id.bt_exit, "field 'btExit'", Button.class);
        btExitView = view;
        // DebouncingOnClickListener ignores further clicks until the main thread re-enables it
        // after the current one, so a double tap cannot open two confirm dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        // Views without click handlers get no View field, since unbind has no listener to remove
        // from them.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvOu = Utils.findRequiredViewAsType(source, R.id.tv_ou, "field 'tvOu'", TextView.class);
        target.ivXxwh = Utils.findRequiredViewAsType(source, R.id.iv_xxwh, "field 'ivXxwh'", ImageView.class);
        target.ivSan = Utils.findRequiredViewAsType(source, R.id.iv_san, "field 'ivSan'", ImageView.class);
        target.ivQchc = Utils.findRequiredViewAsType(source, R.id.iv_qchc, "field 'ivQchc'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.rl_xxwh, "field 'rlXxwh' and method 'onViewClicked'");
        target.rlXxwh = Utils.castView(view, R.id.rl_xxwh, "field 'rlXxwh'", RelativeLayout.class);
        rlXxwhView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed through so the activity's switch can tell the four
                // rows apart by id.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_sys, "field 'rlSys' and method 'onViewClicked'");
        target.rlSys = Utils.castView(view, R.id.rl_sys, "field 'rlSys'", RelativeLayout.class);
        rlSysView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_qchc, "field 'rlQchc' and method 'onViewClicked'");
        target.rlQchc = Utils.castView(view, R.id.rl_qchc, "field 'rlQchc'", RelativeLayout.class);
        rlQchcView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_aboutus, "field 'rlAboutus' and method 'onViewClicked'");
        target.rlAboutus = Utils.castView(view, R.id.rl_aboutus, "field 'rlAboutus'", RelativeLayout.class);
        rlAboutusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
        target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tvHead'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Taking a local copy and nulling the field first makes a second unbind throw instead of
        // acting on released views.
        BJM_SettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btExit = null;
        target.tvName = null;
        target.tvOu = null;
        target.ivXxwh = null;
        target.ivSan = null;
        target.ivQchc = null;
        target.rlXxwh = null;
        target.rlSys = null;
        target.rlQchc = null;
        target.rlAboutus = null;
        target.ivHead = null;
        target.tvHead = null;

        // The stored views still reference the live widgets, so their listeners can be removed
        // even though the activity's fields are already null.
        btExitView.setOnClickListener(null);
        btExitView = null;
        rlXxwhView.setOnClickListener(null);
        rlXxwhView = null;
        rlSysView.setOnClickListener(null);
        rlSysView = null;
        rlQchcView.setOnClickListener(null);
        rlQchcView = null;
        rlAboutusView.setOnClickListener(null);
        rlAboutusView = null;
    }
}
