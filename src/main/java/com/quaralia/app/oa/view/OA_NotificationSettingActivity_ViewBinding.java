/*
 * Binds the two extra views of OA_NotificationSettingActivity on top of the parent binding. The
 * parent binds first, and unbind clears these fields before handing over to the parent.
 */
package com.quaralia.app.oa.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.app.view.NotificationSettingActivity_ViewBinding;
import com.quaralia.ui.widget.SwitchButton;

public class OA_NotificationSettingActivity_ViewBinding extends NotificationSettingActivity_ViewBinding {
 private OA_NotificationSettingActivity target;

 @UiThread
 public OA_NotificationSettingActivity_ViewBinding(OA_NotificationSettingActivity target, View source) {
  // The parent binding runs first, so inherited fields exist before the extra ones are looked up.
  super(target,source);
  this.target = target;

  target.layout_classic = Utils.findRequiredViewAsType(source,R.id.layout_classic,"field \'layout_classic\'",RelativeLayout.class);
  target.switchClassic = Utils.findRequiredViewAsType(source,R.id.switch_classic,"field \'switchClassic\'",SwitchButton.class);
 }

 /**
  * Clears only this class's fields, then calls super.unbind, which clears the inherited ones.
  */
 @Override
 public void unbind() {
  OA_NotificationSettingActivity target = this.target;
  if(target == null)
   throw new IllegalStateException("Bindings already cleared.");

  this.target = null;
  target.layout_classic = null;
  target.switchClassic = null;

  super.unbind();
 }
}
