/*
 * Binds ChooseGroupActivity's rv field to the RecyclerView in the layout and clears it on unbind.
 */
package com.quaralia.app.widget.chooseperson;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.quaralia.app.R;
import butterknife.internal.Utils;

public class ChooseGroupActivity_ViewBinding implements Unbinder {
    private ChooseGroupActivity target;

    @UiThread
    public ChooseGroupActivity_ViewBinding(ChooseGroupActivity target, View source) {
        this.target = target;

        // Throws if the layout has no view with id rv, or if that view is not a RecyclerView.
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChooseGroupActivity target = this.target;
        // A repeated unbind throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv = null;
    }
}
