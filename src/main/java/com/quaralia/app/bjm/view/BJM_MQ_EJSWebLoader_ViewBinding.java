/*
 * Butter Knife binding for BJM_MQ_EJSWebLoader. The constructors find frm_layout and sp under the
 * decor view, or under a given root, and assign them to the target's fields, failing if either
 * view is missing or of another type. unbind nulls both fields and drops the target, so calling it
 * a second time throws.
 */
package com.quaralia.app.bjm.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class BJM_MQ_EJSWebLoader_ViewBinding implements Unbinder {
  private BJM_MQ_EJSWebLoader target;

  @UiThread
  public BJM_MQ_EJSWebLoader_ViewBinding(BJM_MQ_EJSWebLoader target) {
    // The window's decor view is the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BJM_MQ_EJSWebLoader_ViewBinding(BJM_MQ_EJSWebLoader target, View source) {
    this.target = target;

    target.frmLayout = Utils.findRequiredViewAsType(source, R.id.frm_layout, "field 'frmLayout'", FrameLayout.class);
    target.sp = Utils.findRequiredViewAsType(source, R.id.sp, "field 'sp'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BJM_MQ_EJSWebLoader target = this.target;
    // Clearing the target first makes any repeated unbind hit this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frmLayout = null;
    target.sp = null;
  }
}
