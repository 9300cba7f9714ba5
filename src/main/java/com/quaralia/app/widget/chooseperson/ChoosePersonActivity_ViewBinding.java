/*
 * Binds ChoosePersonActivity's root, the five choice rows and the recent-contacts list, looked up
 * from the window's decor view or from a given root view. unbind clears them all and refuses a
 * second call.
 */
package com.quaralia.app.widget.chooseperson;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class ChoosePersonActivity_ViewBinding implements Unbinder {
  private ChoosePersonActivity target;

  @UiThread
  public ChoosePersonActivity_ViewBinding(ChoosePersonActivity target) {
    // Uses the window's decor view as the root, so lookups see the whole layout the activity set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChoosePersonActivity_ViewBinding(ChoosePersonActivity target, View source) {
    this.target = target;

    target.llRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'llRoot'", LinearLayout.class);
    // The choice rows are bound as plain views because the activity needs them only as views: it
    // sets listeners or visibility on them and compares them by identity in onClick.
    target.llOrg = Utils.findRequiredView(source, R.id.ll_choose_org, "field 'llOrg'");
    target.llMyOu = Utils.findRequiredView(source, R.id.ll_choose_myou, "field 'llMyOu'");
    target.llMyGroup = Utils.findRequiredView(source, R.id.ll_choose_mygroup, "field 'llMyGroup'");
    target.llPublicGroup = Utils.findRequiredView(source, R.id.ll_choose_publicgroup, "field 'llPublicGroup'");
    target.llChatGroup = Utils.findRequiredView(source, R.id.ll_choose_chatgroup, "field 'llChatGroup'");
    target.rvRecent = Utils.findRequiredViewAsType(source, R.id.rv_recent, "field 'rvRecent'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChoosePersonActivity target = this.target;
    // target is cleared before the fields are nulled, so calling unbind again throws rather than
    // repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llRoot = null;
    target.llOrg = null;
    target.llMyOu = null;
    target.llMyGroup = null;
    target.llPublicGroup = null;
    target.llChatGroup = null;
    target.rvRecent = null;
  }
}
