/*
 * Connects ModuleCardManageActivity to its layout: it fills rvFav and rvOther and routes taps on
 * tv_recover to recover(). unbind clears all of this and works only once.
 */
package com.quaralia.app.widget.modulecard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class ModuleCardManageActivity_ViewBinding implements Unbinder {
    private ModuleCardManageActivity target;

    private View recoverView;

    @UiThread
    public ModuleCardManageActivity_ViewBinding(final ModuleCardManageActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the view is missing or has the wrong type, rather than leaving the field null.
        target.rvFav = Utils.findRequiredViewAsType(source, R.id.rv_fav, "field 'rvFav'", RecyclerView.class);
        target.rvOther = Utils.findRequiredViewAsType(source, R.id.rv_other, "field 'rvOther'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.tv_recover, "method 'recover'");
        recoverView = view;
        // The debouncing listener drops rapid repeated taps, so recover is not run twice for one
        // burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.recover();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ModuleCardManageActivity target = this.target;
        // A second unbind throws, because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvFav = null;
        target.rvOther = null;

        recoverView.setOnClickListener(null);
        recoverView = null;
    }
}
