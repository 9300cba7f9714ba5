/*
 * Connects a MessageSetActivity to its layout. The constructor looks up the two SwitchButton
 * fields and wires the read-all and clear-messages views to the activity's shared onClick. unbind
 * reverses all of that. The binding holds the target and both clickable views from construction
 * until unbind, and unbind may only be called once.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.SwitchButton;

public class MessageSetActivity_ViewBinding implements Unbinder {
  private MessageSetActivity target;

  private View viewReadAll;

  private View viewClearMsg;

  @UiThread
  public MessageSetActivity_ViewBinding(final MessageSetActivity target, View source) {
    this.target = target;

    View view;
    target.sbTop = Utils.findRequiredViewAsType(source, R.id.sb_top, "field 'sbTop'", SwitchButton.class);
    target.sbNoDisturb = Utils.findRequiredViewAsType(source, R.id.sb_nodisturb, "field 'sbNoDisturb'", SwitchButton.class);
    // Both click views forward to the same target.onClick, so that method has to tell them apart
    // by the view it receives. The debouncing listener drops taps that come too quickly after one
    // that was just handled.
    view = Utils.findRequiredView(source, R.id.tv_readall, "method 'onClick'");
    viewReadAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_clearmsg, "method 'onClick'");
    viewClearMsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageSetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sbTop = null;
    target.sbNoDisturb = null;

    viewReadAll.setOnClickListener(null);
    viewReadAll = null;
    viewClearMsg.setOnClickListener(null);
    viewClearMsg = null;
  }
}
