/*
 * Connects a DeviceCheckActivity to its layout with ButterKnife: the constructor looks up the code
 * input view and wires the scan and hint buttons to the activity's scan and getVerifyCodeHint
 * methods, and unbind later drops those references.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.quaralia.app.R;
import com.quaralia.app.widget.verifycode.VerifyCodeView;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeviceCheckActivity_ViewBinding implements Unbinder {
  private DeviceCheckActivity target;

  /**
   * The button views are kept only so that unbind can clear their click listeners.
   */
  private View viewScan;

  private View viewHint;

  @UiThread
  public DeviceCheckActivity_ViewBinding(final DeviceCheckActivity target, View source) {
    this.target = target;

    View view;
    target.verifyCodeView = Utils.findRequiredViewAsType(source, R.id.verifycode, "field \'verifyCodeView\'", VerifyCodeView.class);
    view = Utils.findRequiredView(source, R.id.btn_scan, "method \'scan\'");
    viewScan = view;
    // DebouncingOnClickListener drops a click that comes too soon after another, so one tap runs
    // scan once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {target.scan();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_hint, "method \'getVerifyCodeHint\'");
    viewHint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {target.getVerifyCodeHint();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceCheckActivity target = this.target;
    // A second unbind call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.verifyCodeView = null;

    viewScan.setOnClickListener(null);
    viewScan = null;
    viewHint.setOnClickListener(null);
    viewHint = null;
  }
}
