/*
 * Reuses the person picker as a chooser for where to send a shared file. It sets the shared
 * SelectionManager to single selection, with groups enabled and checkboxes hidden. When the
 * qim|ccim feature is on, it also adds an org_mypc row that leads to SendToPresenter.confirmMyPc.
 * A confirmed selection, or an OK result for request code 0, goes to sendToSelected. Destroying
 * the screen clears the file path held by SendToSession.
 */
package com.quaralia.app.widget.sendto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.app.widget.chooseperson.SelectionManager;
import com.quaralia.core.util.misc.UserSession;

/**
 * 发送到复用选择人控件页面
 */
public class SendToActivity extends ChoosePersonActivity
{

	private SendToPresenter presenter;

	@BindView(R.id.ll_root)
	LinearLayout root;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
	}

	public void initViews()
	{
		// The presenter constructor starts loading tabs, titles and icons at once, so the page
		// control must already exist, which super.onCreate provides.
		presenter = new SendToPresenter(pageControl);

		pageControl.getNbBar().setTitle(getString(R.string.sendto_title));
		pageControl.getNbBar().hideNbBack();
		pageControl.getNbBar().getViewHolder().leftText.setText(getString(R.string.cancel));
		pageControl.getNbBar().getViewHolder().leftText.setVisibility(View.VISIBLE);

		if (UserSession.getInstance().isFeatureEnabled("qim|ccim"))
		{
			// Index 0 puts the row above the picker content; the row is tagged with this same
			// label, which onClick compares against.
			root.addView(presenter.createItem(getString(R.string.org_mypc), this), 0);
		}

		// SelectionManager is a shared singleton, so these settings stay in effect for any later
		// picker use until something resets them.
		SelectionManager.getInstance().setGroupEnable(true);
		SelectionManager.getInstance().setMaxCount(1);
		SelectionManager.getInstance().setHideCheckBox(true);
	}

	@Override
	public void onNbLeft(View control)
	{
		super.onNbLeft(control);
		if (control == pageControl.getNbBar().getViewHolder().leftText)
		{
			finish();
		}
	}

	@Override
	protected boolean enableSlidClose()
	{
		return false;
	}

	@Override
	protected void onDestroy()
	{
		// Clearing here drops the shared path even when the screen is closed by Cancel without
		// sending.
		SendToSession.getInstance().clear();
		super.onDestroy();
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		// Other clickable views may carry non-String tags; only the row whose tag equals the
		// org_mypc label triggers the my-PC confirmation.
		if (view.getTag() instanceof String)
		{
			if (TextUtils.equals((String) view.getTag(), getString(R.string.org_mypc)))
			{
				presenter.confirmMyPc();
			}
		}
	}

	@Override
	protected void confirmSelection()
	{
		presenter.sendToSelected();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 0 && resultCode == Activity.RESULT_OK)
		{
			presenter.sendToSelected();
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_bottom);
	}

	public static void go(Activity activty)
	{
		Intent intent = new Intent(activty, SendToActivity.class);
		intent.putExtra("groupEnable", "1");// 群聊标识
		intent.putExtra("singleSelect", "1");// 是否单选
		intent.putExtra("isHideCheckBox", "1");// 是否隐藏checkbox
		activty.startActivity(intent);
		// The launching activity is finished right away, so pressing back does not return to it.
		activty.finish();
		activty.overridePendingTransition(R.anim.frm_slide_in_from_bottom, R.anim.frm_slide_out_to_bottom);
	}

}
