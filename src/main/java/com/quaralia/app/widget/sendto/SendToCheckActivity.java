/*
 * Invisible entry screen for files opened or shared into the app. It first stores the shared path
 * in SendToSession. With no user logged in, it hands off to startSend, which relaunches the app
 * carrying that path. Otherwise it restarts through the parent's logic when the app context
 * requires it, or opens SendToActivity.
 */
package com.quaralia.app.widget.sendto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.common.FileUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * 发送到显示启动页去验证
 */

public class SendToCheckActivity extends FrmBaseActivity
{
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SendToSession.getInstance().filePath = getSharedFilePath();
		// Both the root view and the window alpha are set to 0, so the screen never shows before
		// it redirects.
		pageControl.getRootView().setAlpha(0);
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.alpha = 0;
		getWindow().setAttributes(attributes);
		if (!UserSession.getInstance().isLogin())
		{
			SendToSession.getInstance().startSend(pageControl.getContext());
		}
		else
		{

			if (AppContext.getInstance().needsRestart())
			{
				// super is called on purpose, because this class overrides restartApp with an
				// empty body.
				super.restartApp();
			}
			else
			{
				SendToActivity.go(this);
			}
		}
	}

	/**
	 * 获取文件路径
	 */
	private String getSharedFilePath()
	{
		String path = "";
		Intent intent = pageControl.getActivity().getIntent();
		String type = intent.getAction();
		Bundle bundle = intent.getExtras();
		// ACTION_VIEW already carries a data URI. For ACTION_SEND, EXTRA_STREAM is copied into the
		// data, so FileUtil resolves both cases the same way. Any other action leaves the path
		// empty.
		if (TextUtils.equals(type, Intent.ACTION_VIEW))
		{
			path = FileUtil.getFilePath(getContext(), intent);
		}
		else if (TextUtils.equals(type, Intent.ACTION_SEND) && bundle != null
				&& bundle.containsKey(Intent.EXTRA_STREAM))
		{
			intent.setData((Uri) bundle.getParcelable(Intent.EXTRA_STREAM));
			path = FileUtil.getFilePath(getContext(), intent);
		}
		return path;
	}

	@Override
	public void restartApp()
	{
		// 此页面不重启应用
	}
}
