/*
 * Butter Knife binding for BJM_ChooseActivity. The constructor finds three required views under a
 * root view and gives each one a debounced click listener that forwards to onViewClicked. The
 * views are kept in fields so that unbind can detach their listeners and release the views and the
 * target.
 */
package com.quaralia.app.bjm.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class BJM_ChooseActivity_ViewBinding implements Unbinder {
	private BJM_ChooseActivity target;

	/**
	 * One field per bound view, kept only so unbind can remove its listener.
	 */
	private View view2131296526;
	private View view2131296647;
	private View view2131296649;

	@UiThread
	public BJM_ChooseActivity_ViewBinding(BJM_ChooseActivity target) {
		// The window's decor view is used as the search root, so the ids must be in the activity's
		// content.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public BJM_ChooseActivity_ViewBinding(final BJM_ChooseActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredView fails if the id is absent, and the string names the binding for the
		// error message.
		view = Utils.findRequiredView(source, R.id.iv_bztlogin, "method 'onViewClicked'");
		view2131296526 = view;
		// The debouncing listener drops rapid repeat clicks before forwarding to the activity.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.ll_passwordlogin, "method 'onViewClicked'");
		view2131296647 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.ll_phonelogin, "method 'onViewClicked'");
		view2131296649 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		// A second unbind throws, because target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;

		view2131296526.setOnClickListener(null);
		view2131296526 = null;
		view2131296647.setOnClickListener(null);
		view2131296647 = null;
		view2131296649.setOnClickListener(null);
		view2131296649 = null;
	}
}
