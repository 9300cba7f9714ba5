/*
 * Connects ComingCallSettingActivity to its layout. tbOpenFile and tvSynTime are assigned from the
 * views with ids tb and tv_syn_time, and taps on tb_btn and rl_syn_org go to clickSwtich and
 * synOrg. The two clickable views are kept in fields so unbind can remove their listeners and
 * release them.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.SwitchButton;

public class ComingCallSettingActivity_ViewBinding implements Unbinder {
  private ComingCallSettingActivity target;

  private View viewTbBtn;

  private View viewRlSynOrg;

  @UiThread
  public ComingCallSettingActivity_ViewBinding(final ComingCallSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if its id is absent from source or the view has another type.
    // The description string names the field or method in the error message.
    target.tbOpenFile = Utils.findRequiredViewAsType(source, R.id.tb, "field 'tbOpenFile'", SwitchButton.class);
    target.tvSynTime = Utils.findRequiredViewAsType(source, R.id.tv_syn_time, "field 'tvSynTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tb_btn, "method 'clickSwtich'");
    viewTbBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSwtich();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_syn_org, "method 'synOrg'");
    viewRlSynOrg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.synOrg();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ComingCallSettingActivity target = this.target;
    // unbind works only once: the target reference is dropped first, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tbOpenFile = null;
    target.tvSynTime = null;

    viewTbBtn.setOnClickListener(null);
    viewTbBtn = null;
    viewRlSynOrg.setOnClickListener(null);
    viewRlSynOrg = null;
  }
}
