/*
 * Binds the et and ivClear fields of PersonalInfoEditActivity to views found in a source view, and
 * fails if either id is missing or has the wrong type. unbind sets both fields back to null.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class PersonalInfoEditActivity_ViewBinding implements Unbinder {
    private PersonalInfoEditActivity target;

    @UiThread
    public PersonalInfoEditActivity_ViewBinding(PersonalInfoEditActivity target, View source) {
        this.target = target;

        target.et = Utils.findRequiredViewAsType(source, R.id.et, "field 'et'", EditText.class);
        target.ivClear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'ivClear'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PersonalInfoEditActivity target = this.target;
        if (target == null) {
            // A second unbind finds target already null and throws, so each binding instance can
            // be unbound only once.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.et = null;
        target.ivClear = null;
    }
}
