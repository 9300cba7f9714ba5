/*
 * Backs the send-to screen. On construction it reloads tabs, then page titles, plus page icons; a
 * 401 from any of them ends the session with a dialog. Picking a target shows a confirmation.
 * Accepting it finishes the screen and calls the IM plugin's openNewPage with the target id, name,
 * type code and SendToSession's file path.
 */
package com.quaralia.app.widget.sendto;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contact.HomePresenter;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.widget.chooseperson.SelectionManager;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享到中转类
 */

public class SendToPresenter
{

	private MainPageContract.MainPageModel mainPageModel;

	private ActivityControl control;

	/**
	 * Guards the chained tabs-then-titles request; it is reset in every callback so a later
	 * loadData can run again.
	 */
	private boolean canRequest = true;

	public SendToPresenter(ActivityControl pageControl)
	{
		this.control = pageControl;
		mainPageModel = new HomePresenter(pageControl.getActivity().getIntent());
		loadData();
	}

	private void loadData()
	{
		if (canRequest)
		{
			canRequest = false;
			mainPageModel.loadTabs(control.getContext(), new ResponseCallback() {
				@Override
				public void onResponse(Object json)
				{
					// Titles are requested only after tabs succeed; a tabs failure releases the
					// guard and skips titles.
					mainPageModel.loadPageTitles(control.getContext(), new ResponseCallback() {

						@Override
						public void onResponse(Object json)
						{
							canRequest = true;
						}

						@Override
						public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject)
						{
							canRequest = true;
							if (i == 401)
							{
								showLoginExpired(s);
							}
						}
					});
				}

				@Override
				public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject)
				{
					canRequest = true;
					if (i == 401)
					{
						showLoginExpired(s);
					}
				}
			});
		}
		// Icons are requested on every call, outside the canRequest guard, and a successful
		// response is ignored.
		mainPageModel.loadPageIcons(control.getActivity(), new ResponseCallback() {
			@Override
			public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject)
			{
				if (i == 401)
				{
					showLoginExpired(s);
				}
			}

			@Override
			public void onResponse(Object o)
			{

			}
		});
	}

	private void showLoginExpired(String errStr)
	{
		// The login flag is cleared before showing the dialog, so several concurrent 401 responses
		// produce only one expiry dialog.
		if (UserSession.getInstance().isLogin())
		{
			UserSession.getInstance().setLogin(false);
			DialogHelper.showConfirmDialog(control.getContext(), control.getContext().getString(R.string.prompt),
					TextUtils.isEmpty(errStr) ? control.getContext().getString(R.string.login_expire) : errStr, false,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							FrmApplication.getInstance().logout(control.getContext());
						}
					});
		}
	}

	/**
	 * Inflated without a parent, so the caller must add it to a layout. The tag equals the name,
	 * which is how SendToActivity.onClick recognises the row.
	 */
	public LinearLayout createItem(String name, View.OnClickListener onClickListener)
	{
		LinearLayout layout = (LinearLayout) LayoutInflater.from(control.getContext())
				.inflate(R.layout.wpl_sendto_item, null);
		((TextView) layout.findViewById(R.id.tv_send_itemname)).setText(name);
		layout.setOnClickListener(onClickListener);
		layout.setTag(name);
		return layout;
	}

	public void sendToSelected()
	{
		List<Map<String, String>> userList = SelectionManager.getInstance().personList;
		List<Map<String, String>> groupList = SelectionManager.getInstance().groupList;
		List<Map<String, String>> roomList = SelectionManager.getInstance().roomList;

		// Only the first entry of each list is used. If more than one list is non-empty, each
		// shows its own confirmation dialog.
		if (userList != null && userList.size() > 0)
		{
			sendToUser(userList.get(0));
		}
		if (groupList != null && groupList.size() > 0)
		{
			sendToGroup(groupList.get(0));
		}
		if (roomList != null && roomList.size() > 0)
		{
			sendToRoom(roomList.get(0));
		}
	}

	/**
	 * 发送到我的电脑确认（7）
	 */
	public void confirmMyPc()
	{
		showSendConfirm(
				String.format(control.getContext().getString(R.string.sendto_confirm),
						control.getContext().getString(R.string.org_mypc)),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The check is against the logged-in user's sequenceid, here and in the
						// other targets; the target's own id is not checked. Each target passes a
						// fixed usertype code: 7 here, and 1, 2 and 3 for user, group and room.
						if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("sequenceid")))
						{
							control.toast("数据异常");
							return;
						}
						String sequenceid = UserSession.getInstance().getUserInfo().optString("sequenceid");
						String displayname = UserSession.getInstance().getUserInfo().optString("displayname");

						sendFile(sequenceid, displayname, "7");
					}
				});
	}

	/**
	 * 发送到个人
	 */
	private void sendToUser(Map<String, String> user)
	{
		showSendConfirm(
				String.format(control.getContext().getString(R.string.sendto_confirm), user.get("displayname")),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("sequenceid")))
						{
							control.toast("数据异常");
							return;
						}
						String touserguid = user.get("sequenceid");
						String displayname = user.get("displayname");

						sendFile(touserguid, displayname, "1");
					}
				});
	}

	/**
	 * 发送到群
	 */
	private void sendToGroup(Map<String, String> grounp)
	{
		showSendConfirm(
				String.format(control.getContext().getString(R.string.sendto_confirm), grounp.get("groupname")),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("sequenceid")))
						{
							control.toast("数据异常");
							return;
						}
						String touserguid = grounp.get("groupid");
						String displayname = grounp.get("groupname");

						sendFile(touserguid, displayname, "2");
					}
				});
	}

	/**
	 * 发送到会议室
	 */
	private void sendToRoom(Map<String, String> room)
	{
		showSendConfirm(
				String.format(control.getContext().getString(R.string.sendto_confirm), room.get("roomname")),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("sequenceid")))
						{
							control.toast("数据异常");
							return;
						}
						String touserguid = room.get("roomid");
						String displayname = room.get("roomname");

						sendFile(touserguid, displayname, "3");
					}
				});
	}

	private void sendFile(String touserguid, String displayname, String usertype)
	{
		// The file path is read at send time, so it must still be set; SendToActivity.onDestroy
		// clears it.
		Map<String, String> param = new HashMap<>();
		param.put("method", "goChattingSendFile");
		param.put("sequenceid", touserguid);
		param.put("name", displayname);
		param.put("usertype", usertype);
		param.put("filepath", SendToSession.getInstance().filePath);
		// The channel comes from SendToSession and is empty when none of its features is enabled.
		PluginRegistry.getInstance().invokeActionWithData(control.getContext(), SendToSession.getInstance().imChannel,
				"provider", "openNewPage", param, new ResponseCallback() {
					@Override
					public void onResponse(Object data)
					{
						// A non-JsonObject response would throw ClassCastException at this cast.
						finishPage((JsonObject) data);
					}

					public void finishPage(JsonObject object)
					{
						// 发送完成就关闭自己
						control.getActivity().finish();
					}

					@Override
					public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData)
					{
						control.toast(errorMsg);
					}
				});
	}

	private void showSendConfirm(String content, DialogInterface.OnClickListener listener)
	{
		// Cancel has no listener and just closes the dialog.
		DialogHelper.showDialog(control.getContext(), content, "", true,
				control.getContext().getString(R.string.sendto_submit), control.getContext().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The screen is finished before the target's listener runs. The listener
						// still executes and starts the plugin call, using the still-valid control
						// context.
						control.getActivity().finish();
						listener.onClick(dialog, which);
					}
				}, null);
	}

}
