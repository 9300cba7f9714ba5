/*
 * Fills ChooseOrganizationActivity's two RecyclerView fields from rv_parentou and rv_list under
 * the source view, failing with the quoted field name if one is missing or has the wrong type.
 * unbind nulls them once; a second call throws IllegalStateException.
 */
package com.quaralia.app.widget.chooseperson;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.quaralia.app.R;

public class ChooseOrganizationActivity_ViewBinding implements Unbinder{
    private ChooseOrganizationActivity target;

    @UiThread
    public ChooseOrganizationActivity_ViewBinding(ChooseOrganizationActivity target, View source){
        this.target = target;

        target.orientationRv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rv_parentou,
                "field 'orientationRv'", RecyclerView.class);
        target.verticalRv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'verticalRv'",
                RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind(){
        ChooseOrganizationActivity target = this.target;
        if(target == null){
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes the null check above reject repeat calls.
        this.target = null;

        target.orientationRv = null;
        target.verticalRv = null;
    }
}
