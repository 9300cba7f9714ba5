/*
 * Butter Knife binding for SendToActivity. After the parent binding runs, it requires ll_root as a
 * LinearLayout in root. unbind nulls root before the parent unbind, and a second unbind throws
 * IllegalStateException.
 */
package com.quaralia.app.widget.sendto;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity_ViewBinding;

public class SendToActivity_ViewBinding extends ChoosePersonActivity_ViewBinding
{

	private SendToActivity target;

	@UiThread
	public SendToActivity_ViewBinding(SendToActivity target, View source)
	{
		super(target, source);

		this.target = target;

		target.root = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'root'", LinearLayout.class);
	}

	@Override
	public void unbind()
	{
		SendToActivity target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.root = null;

		super.unbind();
	}

}
