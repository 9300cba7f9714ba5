/*
 * Binds EditCardActivity's two RecyclerView fields, rvFav and rvOther, with ButterKnife and sets
 * them to null in unbind. A missing id or a wrong view type fails while binding.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.quaralia.app.R;
import butterknife.internal.Utils;

public class EditCardActivity_ViewBinding implements Unbinder {
  private EditCardActivity target;

  @UiThread
  public EditCardActivity_ViewBinding(EditCardActivity target, View source) {
    this.target = target;

    target.rvFav = Utils.findRequiredViewAsType(source, R.id.rv_fav, "field \'rvFav\'", RecyclerView.class);
    target.rvOther = Utils.findRequiredViewAsType(source, R.id.rv_other, "field \'rvOther\'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditCardActivity target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to the lists' views.
    target.rvFav = null;
    target.rvOther = null;
  }
}
