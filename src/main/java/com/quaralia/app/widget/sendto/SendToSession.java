/*
 * Process-wide singleton that carries the shared file path between the check screen, the picker
 * and the presenter. It also holds the IM channel, chosen once at construction in the priority
 * order qim, fastmsg, ccim, and left empty if none is enabled.
 */
package com.quaralia.app.widget.sendto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.misc.UserSession;

/**
 * 分享数据到系统外中转存储类
 */

public class SendToSession
{
	private static volatile SendToSession instance;

	/**
	 * 要发送的文件路径地址
	 */
	public String filePath = "";

	/**
	 * 使用的IM渠道
	 */
	public String imChannel = "";

	public SendToSession()
	{
		// Evaluated only when the singleton is first created, so later feature changes do not
		// update imChannel.
		if (UserSession.getInstance().isFeatureEnabled("qim"))
		{
			imChannel = "qim";
		}
		else if (UserSession.getInstance().isFeatureEnabled("fastmsg"))
		{
			imChannel = "fastmsg";
		}
		else if (UserSession.getInstance().isFeatureEnabled("ccim"))
		{
			imChannel = "ccim";
		}
	}

	public static SendToSession getInstance()
	{
		if (instance == null)
		{
			synchronized (SendToSession.class)
			{
				if (instance == null)
				{
					instance = new SendToSession();
				}
			}
		}
		return instance;
	}

	/**
	 * 开始使用发送到
	 */
	public void startSend(Context context)
	{
		// Every activity the application tracks is finished before the app relaunches with the
		// path as the sendto_sendfileurl extra.
		for (Activity item : FrmApplication.getInstance().getActivities())
		{
			item.finish();
		}
		try
		{
			Intent intent = ClipboardUtil.getLaunchIntent(context);
			intent.putExtra("sendto_sendfileurl", filePath);
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			// A launch failure is only logged; the given context is still finished and must be an
			// Activity, or the cast throws.
			e.printStackTrace();
		}
		((Activity) context).finish();
	}

	/**
	 * 判断是否存在分享来的文件地址
	 */
	public Boolean hasFilePath()
	{
		return !TextUtils.isEmpty(filePath);
	}

	public void clear()
	{
		// Only the path is reset; imChannel and the instance itself stay.
		filePath = "";
	}

}
