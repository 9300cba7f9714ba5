/*
 * Binds ChooseChatGroupActvity's two view fields to views in the layout and clears them again on
 * unbind.
 */
package com.quaralia.app.widget.chooseperson;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.quaralia.app.R;
import butterknife.internal.Utils;

public class ChooseChatGroupActvity_ViewBinding implements Unbinder {
    private ChooseChatGroupActvity target;

    /**
     * Each lookup throws if its view id is missing or has the wrong type, so a layout without elv
     * or fl_status fails at bind time.
     */
    @UiThread
    public ChooseChatGroupActvity_ViewBinding(ChooseChatGroupActvity target, View source) {
        this.target = target;

        target.elv = Utils.findRequiredViewAsType(source, R.id.elv, "field 'elv'", ExpandableListView.class);
        target.flStatus = Utils.findRequiredViewAsType(
                source, R.id.fl_status, "field 'flStatus'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChooseChatGroupActvity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.elv = null;
        target.flStatus = null;
    }
}
