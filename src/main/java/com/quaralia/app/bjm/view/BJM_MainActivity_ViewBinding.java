/*
 * Butter Knife binding for BJM_MainActivity. The constructors find ll_bottom and vp under the
 * decor view, or under a given root, and assign them to the target's tab-bar and pager fields,
 * failing if a view is missing or of the wrong type. unbind nulls both fields and clears the
 * target, so a repeated unbind throws.
 */
package com.quaralia.app.bjm.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.viewpager.EpointViewPager;

public class BJM_MainActivity_ViewBinding implements Unbinder {
  private BJM_MainActivity target;

  @UiThread
  public BJM_MainActivity_ViewBinding(BJM_MainActivity target) {
    // The window's decor view is the root searched for both views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BJM_MainActivity_ViewBinding(BJM_MainActivity target, View source) {
    this.target = target;

    target.llTabParent = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llTabParent'", LinearLayout.class);
    target.pagerContainer = Utils.findRequiredViewAsType(source, R.id.vp, "field 'pagerContainer'", EpointViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BJM_MainActivity target = this.target;
    // The target is cleared on the first unbind, so this check rejects any second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llTabParent = null;
    target.pagerContainer = null;
  }
}
