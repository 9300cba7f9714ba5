/*
 * Wires OA_LoginActivity's annotated fields to their views by id in the constructor, and gives the
 * four clickable views one debouncing listener each that forwards to target.onClick. References to
 * those four views are kept so that unbind can later null every field and detach the listeners.
 * unbind works only once after construction.
 */
package com.quaralia.app.oa.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.app.oa.weight.LogoFrameView;
import com.quaralia.app.oa.weight.WaveView;
import com.quaralia.app.oa.weight.loginbtn.LoginButton;

public class OA_LoginActivity_ViewBinding implements Unbinder {
 /**
  * Non-null from the constructor until unbind. null means the bindings are already cleared.
  */
 private OA_LoginActivity target;

 /**
  * Kept only so unbind can remove this listener. The same holds for the three view fields below.
  */
 private View viewShowPwd;

 private View viewChangeUser;

 private View viewClear;

 private View viewLogin;

 @UiThread
 public OA_LoginActivity_ViewBinding(final OA_LoginActivity target, View source) {
  this.target = target;

  // Reused for each clickable view so that the field cast and the listener apply to the same
  // instance.
  View view;
  // Throws when the id is missing or the view has another type. The string names the field in that
  // error message.
  target.etLoginid = Utils.findRequiredViewAsType(source,R.id.et_loginid,"field \'etLoginid\'",EditText.class);
  target.etPwd = Utils.findRequiredViewAsType(source,R.id.et_pwd,"",EditText.class);
  target.ivHead = Utils.findRequiredViewAsType(source,R.id.iv_head,"field \'ivHead\'",ImageView.class);
  // Lookup and cast are split here because the raw view also needs a click listener, unlike the
  // plain fields.
  view = Utils.findRequiredView(source,R.id.iv_showpwd,"field \'ivShowPwd\' and method \'onClick\'");
  target.ivShowPwd = Utils.castView(view,R.id.iv_showpwd,"field \'ivShowPwd\'",ImageView.class);
  viewShowPwd = view;
  // Ignores clicks that arrive before the previous click's re-enable has run, so a quick double
  // tap reaches onClick once.
  view.setOnClickListener(new DebouncingOnClickListener() {
   @Override
   public void doClick(View v) {
    target.onClick(v);
   }
  });
  view = Utils.findRequiredView(source,R.id.btn_login,"field \'btnLogin\' and method \'onClick\'");
  target.btnLogin = Utils.castView(view,R.id.btn_login,"field \'btnLogin\'",LoginButton.class);
  viewLogin = view;
  view.setOnClickListener(new DebouncingOnClickListener() {
   @Override
   public void doClick(View v) {
    target.onClick(v);
   }
  });
  target.ivInit = Utils.findRequiredViewAsType(source,R.id.iv_init,"field \'ivInit\'",ImageView.class);
  target.rlName = Utils.findRequiredViewAsType(source,R.id.rl_name,"field \'rlName\'",RelativeLayout.class);
  target.rlInput = Utils.findRequiredViewAsType(source,R.id.ll_login_pwd,"field \'rlInput\'",RelativeLayout.class);
  target.rlPsd = Utils.findRequiredViewAsType(source,R.id.rl_psd,"",RelativeLayout.class);
  target.flTopImg = Utils.findRequiredViewAsType(source,R.id.ll_head,"field \'flTopImg\'",FrameLayout.class);
  target.ivLogo = Utils.findRequiredViewAsType(source,R.id.iv_logo,"field \'ivLogo\'",LogoFrameView.class);
  target.ivLogo_normal = Utils.findRequiredViewAsType(source,R.id.iv_logo_normal,"field \'ivLogo_normal\'",LinearLayout.class);
  target.tvSupport = Utils.findRequiredViewAsType(source,R.id.tv_bottom_hint,"field \'tvSupport\'",TextView.class);
  view = Utils.findRequiredView(source,R.id.tv_changeuser,"field \'tvChangeUser\' and method \'onClick\'");
  target.tvChangeUser = Utils.castView(view,R.id.tv_changeuser,"field \'tvChangeUser\'",TextView.class);
  viewChangeUser = view;
  view.setOnClickListener(new DebouncingOnClickListener() {
   @Override
   public void doClick(View v) {
    target.onClick(v);
   }
  });
  target.llUserInfo = Utils.findRequiredViewAsType(source,R.id.ll_userhead,"field \'llUserInfo\'",LinearLayout.class);
  target.tvUserName = Utils.findRequiredViewAsType(source,R.id.tv_username,"field \'tvUserName\'",TextView.class);
  view = Utils.findRequiredView(source,R.id.fl_clear,"field \'ivClear\' and method \'onClick\'");
  target.ivClear = Utils.castView(view,R.id.fl_clear,"field \'ivClear\'",FrameLayout.class);
  viewClear = view;
  view.setOnClickListener(new DebouncingOnClickListener() {
   @Override
   public void doClick(View v) {
    target.onClick(v);
   }
  });
  target.waveView = Utils.findRequiredViewAsType(source,R.id.waveView,"field \'waveView\'",WaveView.class);
  target.rlContent = Utils.findRequiredViewAsType(source,R.id.content,"field \'rlContent\'",RelativeLayout.class);
 }

 @Override
 @CallSuper
 public void unbind() {
  OA_LoginActivity target = this.target;
  // A second call throws instead of silently doing nothing.
  if(target == null)
   throw new IllegalStateException("Bindings already cleared.");

  // Clearing target first makes any further unbind call fail at the check above.
  this.target = null;
  target.etLoginid = null;
  target.etPwd = null;
  target.ivHead = null;
  target.ivShowPwd = null;
  target.btnLogin = null;
  target.ivInit = null;
  target.rlName = null;
  target.rlInput = null;
  target.rlPsd = null;
  target.flTopImg = null;
  target.ivLogo = null;
  target.ivLogo_normal = null;
  target.tvSupport = null;
  target.tvChangeUser = null;
  target.llUserInfo = null;
  target.tvUserName = null;
  target.ivClear = null;
  target.waveView = null;
  target.rlContent = null;

  // Removing each listener drops the anonymous object that holds target, so the views no longer
  // reference the activity.
  viewShowPwd.setOnClickListener(null);
  viewShowPwd = null;
  viewLogin.setOnClickListener(null);
  viewLogin = null;
  viewChangeUser.setOnClickListener(null);
  viewChangeUser = null;
  viewClear.setOnClickListener(null);
  viewClear = null;
 }
}
