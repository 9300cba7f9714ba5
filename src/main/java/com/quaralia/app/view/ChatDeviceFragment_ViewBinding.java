/*
 * Connects a ChatDeviceFragment to its layout. It finds the required ll_computer view and sends
 * taps on it to clickComputer. unbind can run only once; it clears that listener and both
 * references.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class ChatDeviceFragment_ViewBinding implements Unbinder {
  private ChatDeviceFragment target;

  private View viewLlComputer;

  @UiThread
  public ChatDeviceFragment_ViewBinding(final ChatDeviceFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if ll_computer is absent from source, and the error message names
    // clickComputer.
    view = Utils.findRequiredView(source, R.id.ll_computer, "method 'clickComputer'");
    viewLlComputer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickComputer();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatDeviceFragment target = this.target;
    // A second call to unbind reaches this line with target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewLlComputer.setOnClickListener(null);
    viewLlComputer = null;
  }
}
