/*
 * Drives a contact detail screen. The constructor builds a ContactDetail model from the launching
 * intent, start loads the user info, and bindHeader and showMenus fill the header, info rows and
 * action buttons. onClick routes every row and button by its integer tag to calling, texting,
 * chatting, mailing or copying, with one ActionSheet reused for every picker. hasChanged records
 * actions that should refresh other screens; toggleMenu posts a MessageEvent when it is set and
 * then finishes the activity. onDestroy nulls control and view, and the async callbacks check them
 * before touching the UI.
 */
package com.quaralia.app.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.contact.ContactDetail;
import com.quaralia.app.contract.SideMenuContract;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.core.util.common.AvatarUtils;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.component.sim.SimChooser;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.popup.ActionSheet;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactDetailPresenter implements View.OnClickListener, SideMenuContract.SideMenuView {
	/**
	 * Value carried by the MessageEvent that toggleMenu posts.
	 */
	public static int defaultSize = 10;
	private final int menuType = -1;
	private final int messageType = 0;
	private final int phoneType = 1;

	/**
	 * Click tags set on buttons and rows. onClick compares against these, so the values must stay
	 * distinct; copyTag marks rows whose text can only be copied.
	 */
	private int messageTag = 0;
	private int phoneTag = 1;
	private int imTag = 2;
	private int mailTag = 3;
	private int deptTag = 4;
	private int copyTag=-1;



	private SideMenuContract.SideMenuModel model;
	private SideMenuContract.SideMenuCallback view;
	/**
	 * Shared by all pickers in onClick and copyToClipboard. Each use sets its own title, items and
	 * listener before showing the sheet.
	 */
	private ActionSheet dialog;
	private ActivityControl control;
	private Handler handler;
	// 为true时，关闭页面前会发送刷新事件
	private boolean hasChanged = false;

	public ContactDetailPresenter(ActivityControl control, SideMenuContract.SideMenuCallback view) {
		this.control = control;
		this.view = view;
		Intent intent = control.getActivity().getIntent();
		String userGuid = intent.getStringExtra("userguid");
		String sequenceId = intent.getStringExtra("sequenceid");
		// Only an isOffline extra of 1 counts as offline; a missing extra defaults to 0.
		boolean isOffline = intent.getIntExtra("isOffline", 0) == 1 ? true : false;
		model = new ContactDetail(control.getContext().getApplicationContext(), userGuid, sequenceId, isOffline);
		dialog = new ActionSheet(control.getActivity());
	}

	@Override
	public void start() {
		if (view != null) {
			// The menu-closed callback fires before loading. onMenuOpened follows after success,
			// and after failure too while control and view are still attached.
			view.onMenuClosed();
		}
		// Created lazily and kept until onDestroy, which also removes its pending refreshDetail
		// posts.
		if (handler == null) {
			handler = new Handler();
		}

		model.loadUserInfo(new ResponseCallback<JsonObject>() {
			@Override
			public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject ext) {
				if (control != null && view != null) {
					control.toast(msg);
					view.onMenuOpened();
				}
				// Failure and success share this follow-up: when the model reports it is not
				// online, loading is shown and refreshDetail runs 200 ms later on the handler.
				if (!model.isOnline() && handler != null) {
					if (control != null) {
						control.showLoading();
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshDetail();
						}
					}, 200L);

				}
			}

			@Override
			public void onResponse(JsonObject result) {
				handleResponse(result);
			}

			public void handleResponse(JsonObject result) {
				if (view != null) {
					view.onMenuOpened();
				}
				if (!model.isOnline() && handler != null) {
					if (control != null) {
						control.showLoading();
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshDetail();
						}
					}, 200L);

				}
			}
		});
	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			// Passing null removes every pending runnable, so a queued refreshDetail cannot run
			// after the screen is gone.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (dialog != null) {
			dialog = null;
		}
		if (view != null) {
			view = null;
		}
		if (control != null) {
			control = null;
		}
	}

	private void refreshDetail() {
		// On success, loading is hidden and the view is told to redraw again through onMenuOpened.
		// On failure, loading is hidden and any non-empty message is toasted.
		model.logoutRemote(new ResponseCallback<JsonObject>() {
			@Override
			public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject ext) {
				if (control != null) {
					control.hideLoading();
					if (!TextUtils.isEmpty(msg)) {
						control.toast(msg);
					}
				}
			}

			@Override
			public void onResponse(JsonObject result) {
				handleResponse(result);
			}

			public void handleResponse(JsonObject result) {
				if (control != null && view != null) {
					control.hideLoading();
					view.onMenuOpened();
				}
			}
		});
	}

	/**
	 * Description: 如果是菜单操作，执行菜单操作；如果是信息操作，拨打或复制信息
	 */
	@Override
	public void onClick(View view) {
		// Every clickable built here carries an Integer tag from addInfoRow or createMenuButton;
		// the cast unboxes it.
		int tag = (int) view.getTag();
		if (tag == phoneTag || tag == messageTag) {
			if (view instanceof TextView) {
				// 动态检查打电话、发短信权限
				if (tag == phoneTag) {
					// After requesting permission the click is abandoned, so the user must tap
					// again once permission is granted.
					if (!PermissionUtil.hasPermissions(control.getContext(), PermissionUtil.PERMISSIONS_PHONE)) {
						PermissionUtil.requestPermissions(control.getContext(), PermissionUtil.PERMISSIONS_PHONE, PermissionUtil.REQUEST_PHONE);
						return;
					}
				} else if (tag == messageTag) {
					if (!PermissionUtil.hasPermissions(control.getContext(), PermissionUtil.PERMISSIONS_SMS)) {
						PermissionUtil.requestPermissions(control.getContext(), PermissionUtil.PERMISSIONS_SMS, PermissionUtil.REQUEST_SMS);
						return;
					}
				}

				List<String> items = new ArrayList<>();
				Map<String, String> userInfo = model.getUserInfo();
				String mobile = userInfo.get("mobile");
				String telephoneOffice = userInfo.get("telephoneoffice");
				String telephoneHome = userInfo.get("telephonehome");
				// Empty numbers and masked numbers containing "*" are skipped. Example: mobile
				// "13800000000", office "" and home "62**01" leave one number, which is dialled or
				// texted directly without a picker.
				if (!TextUtils.isEmpty(mobile) && !mobile.contains("*")) {
					items.add(mobile);
				}
				if (!TextUtils.isEmpty(telephoneOffice) && !telephoneOffice.contains("*")) {
					items.add(telephoneOffice);
				}
				if (!TextUtils.isEmpty(telephoneHome) && !telephoneHome.contains("*")) {
					items.add(telephoneHome);
				}

				final String numbers[] = items.toArray(new String[items.size()]);
				// Several numbers open the picker, and the chosen index maps back into numbers.
				if (numbers.length > 1) {
					dialog.setTitle(control.getContext().getString(R.string.contact_select_num));
					dialog.addItemList(numbers);
					dialog.setItemClickListener(new ActionSheet.ItemClickListener() {
						@Override
						public void onItemSelected(int listIndex, View view) {
							dialOrCall(tag, numbers[listIndex]);
						}
					});
					dialog.showAtBottom();

				} else if (numbers.length == 1) {
					dialOrCall(tag, numbers[0]);
				} else if (numbers.length == 0) {
					ToastUtil.show(control.getContext(), control.getContext().getString(R.string.contact_no_phonenum));
				}
			} else if (view instanceof LinearLayout) {
				// Info rows hold their value in the tv_info child. Masked or empty values only
				// produce a toast; any other value gets a call, copy or add-contact menu.
				final String number = ((TextView) view.findViewById(R.id.tv_info)).getText().toString().trim();
				if (number.contains("*")) {
					ToastUtil.show(control.getContext(), control.getContext().getString(R.string.contact_no_phonenumhide));
				}
				if (TextUtils.isEmpty(number)) {
					ToastUtil.show(control.getContext(), control.getContext().getString(R.string.contact_no_phonenumempty));
				}
				if (!number.contains("*") && !TextUtils.isEmpty(number)) {
					dialog.setTitle(number);
					dialog.addItemTriple(control.getContext().getString(R.string.contact_call_phone),
							control.getContext().getString(R.string.copy),
							control.getContext().getString(R.string.contact_add_contact));
					dialog.setItemClickListener(new ActionSheet.ItemClickListener() {
						@Override
						public void onItemSelected(int listIndex, View view) {
							if (listIndex == 0) {
								// tag is the row's own tag, which is phoneTag for number rows, so
								// option 0 places a call.
								dialOrCall(tag, number);
							} else if (listIndex == 1) {
								ClipboardUtil.copyText(control.getContext(), number);
								if (control != null) {
									control.toast(control.getContext().getString(R.string.copy_success));
								}
							} else if (listIndex == 2) {
								// Adds the number to the device contacts under the contact's
								// displayname.
								insertContact(model.getUserInfo().get("displayname"), number);
							}
						}
					});
					dialog.showAtBottom();
				}
			}
		} else if (tag == imTag) {
			Map<String, String> userInfo = model.getUserInfo();
			// Stays the generic data error unless a sequenceid is present. It becomes the
			// self-chat warning when chat is refused.
			String error = control.getContext().getString(R.string.status_data_error);
			if (userInfo != null) {
				String sequenceId = userInfo.get("sequenceid");
				if (!TextUtils.isEmpty(sequenceId)) {
					// 不能和自己聊天
					if (!"fastmsg".equals(model.getAvatarUrl())
							|| !TextUtils.equals(sequenceId, UserSession.getInstance().getUserInfo().optString("sequenceid"))) {
						Map<String, String> param = new HashMap<>();
						param.put("method", "goChatting");
						param.put("sequenceid", sequenceId);
						param.put("name", userInfo.get("displayname"));
						param.put("usertype", "1");
						PluginRegistry.getInstance().invokeActionWithData(control.getContext(), model.getAvatarUrl(), "provider", "openNewPage",
								param, new ResponseCallback<JsonObject>() {
									@Override
									public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject ext) {
										if (control != null) {
											control.toast(msg);
										}
									}

									@Override
									public void onResponse(JsonObject result) {
										handleResponse(result);
									}

									public void handleResponse(JsonObject result) {
										if (control != null) {
											// A successful open records the contact as recent
											// through the local contact plugin, sending all user
											// info fields plus method. It then closes the screen
											// through toggleMenu, which posts the refresh event
											// because hasChanged is now true.
											hasChanged = true;
											Map<String, String> info = new HashMap<>();
											info.put("method", "addRecentContact");
											info.putAll(userInfo);
											PluginRegistry.getInstance().invokeByPath(control.getContext(),
													"contact.provider.localOperation", info, null);
											toggleMenu();
										}
									}
								});
						// Returning here skips the error toast below; the chat result arrives
						// asynchronously.
						return;
					}else{
						error=control.getContext().getString(R.string.contact_chatto_self_warning);
					}



				}
			}

			if (control != null) {
				control.toast(error);

			}


		} else if (tag == mailTag) {
			if (model.getUserInfo() != null) {
				String userGuid = model.getUserInfo().get("userguid");
				String displayName = model.getUserInfo().get("displayname");

				if (!TextUtils.isEmpty(userGuid) && !TextUtils.isEmpty(displayName)) {
					// getDisplayName supplies the base page URL, and the separator depends on
					// whether it already has a query. Example: "mail.html" becomes
					// "mail.html?touserguid=g1&tousername=Ann", while "mail.html?a=1" is followed
					// by "&touserguid=g1&tousername=Ann".
					String url = model.getDisplayName();
					url += (url.contains("?") ? "&" : "?") + "touserguid=" + userGuid + "&tousername=" + displayName;
					Map<String, String> params = new HashMap<>();
					params.put("pageurl", url);
					PluginRegistry.getInstance().invokeByPath(control.getContext(), "ejs.provider.openNewPage", params, null);
				} else {
					if (control != null) {
						control.toast(control.getContext().getString(R.string.status_data_error));
					}
				}

			}


		}else if(tag==deptTag){
			// Prefers the model's user id, and copies the row's department text only when that id
			// is empty.
			String userid = model.getUserId();
			if(TextUtils.isEmpty(userid)){
				userid=((TextView) view.findViewById(R.id.tv_info)).getText().toString();
			}

			copyToClipboard(userid);
		}else if(tag==copyTag){


			copyToClipboard(((TextView) view.findViewById(R.id.tv_info)).getText().toString());

		}
	}

	/**
	 * Description: 绑定头部信息和详细信息行
	 */
	@Override
	public void bindHeader(DrawableText headerName, ImageView headerPhoto, TextView headerPhotoText,
						   LinearLayout linearLayout) {
		Map<String, String> userInfo = model.getUserInfo();
		if (userInfo != null) {
			String displayName = userInfo.get("displayname");
			String sex = userInfo.get("sex");
			String photoUrl = userInfo.get("photourl");
			String ouName = userInfo.get("ouname");
			String baseOuname = userInfo.get("baseouname");
			String mobile = userInfo.get("mobile");
			String telephoneHome = userInfo.get("telephonehome");
			String telephoneOffice = userInfo.get("telephoneoffice");
			String email = userInfo.get("email");
			String title = userInfo.get("title");

			headerName.setText(displayName);
			// 18 dp converted to pixels, the size of the gender badge. sex is matched against the
			// localized man and woman strings; any other value shows no badge.
			int p = DensityUtil.dp2px(control.getContext(), 18);
			if (TextUtils.equals(control.getContext().getString(R.string.contact_man), sex)) {
				headerName.setDrawable(R.mipmap.img_boy_tag, 3, p, p);
			} else if (TextUtils.equals(control.getContext().getString(R.string.contact_woman), sex)) {
				headerName.setDrawable(R.mipmap.img_girl_tag, 3, p, p);
			}

			// A null display name falls back to the no-network username string for the avatar
			// text.
			AvatarUtils.showAvatar(headerPhoto, headerPhotoText,
					displayName == null ? control.getContext().getString(R.string.contact_no_net_username) : displayName,
					UserSession.getInstance().resolveUrl(photoUrl));

			String dept = "";
			// When both parts are present they join with a dash, e.g. "HQ" and "Sales" give
			// "HQ-Sales". Otherwise whichever part exists is used, and if neither does the row is
			// empty.
			if (!TextUtils.isEmpty(baseOuname) && !TextUtils.isEmpty(ouName)) {
				dept = baseOuname + "-" + ouName;
			} else {
				dept = (baseOuname == null ? "" : baseOuname) + (ouName == null ? "" : ouName);
			}
			// Position 1 clears the layout, so binding again does not stack duplicate rows. The
			// duty row, added with -1, closes the list with the bottom line.
			addInfoRow(linearLayout, 1, control.getContext().getString(R.string.contact_mobile_num), mobile, phoneTag);
			addInfoRow(linearLayout, 0, control.getContext().getString(R.string.contact_office_num), telephoneOffice, phoneTag);
			addInfoRow(linearLayout, 0, control.getContext().getString(R.string.contact_home_num), telephoneHome, phoneTag);
			addInfoRow(linearLayout, 0, control.getContext().getString(R.string.contact_mail_address), email, copyTag);
			addInfoRow(linearLayout, 0, control.getContext().getString(R.string.contact_dept), dept, deptTag);

			// 上面部分的信息展示完毕，下面展示关联部门内容
			List<Map<String, String>> menuItems = model.getMenuItems();
			if (menuItems != null && !menuItems.isEmpty()) {
				for (Map<String, String> item : menuItems) {
					// Each related department adds another copy-only row under the same department
					// title.
					String deptName = item.get("secondouname");
					addInfoRow(linearLayout, 0, control.getContext().getString(R.string.contact_dept), deptName, copyTag);
				}
			}

			addInfoRow(linearLayout, -1, control.getContext().getString(R.string.contact_duty), title, copyTag);
		}
	}

	@Override
	public void showMenus(LinearLayout linearLayout) {
		linearLayout.addView(
				createMenuButton(control.getContext().getString(R.string.contact_message), R.mipmap.img_note_address_btn, messageTag));
		linearLayout.addView(createMenuButton(control.getContext().getString(R.string.contact_phone), R.mipmap.img_phone_address_btn, phoneTag));
		// The chat button appears only when getAvatarUrl is non-null, and the mail button only
		// when getDisplayName is non-empty; onClick relies on both values for those tags.
		if(model.getAvatarUrl()!=null){
			linearLayout.addView(
					createMenuButton(control.getContext().getString(R.string.contact_im), R.mipmap.img_micro_msg_address_btn, imTag));
		}

		if(!TextUtils.isEmpty(model.getDisplayName())){
			linearLayout.addView(createMenuButton(control.getContext().getString(R.string.contact_mail), R.mipmap.img_email_address_btn, mailTag));
		}

	}

	@Override
	public void toggleMenu() {
		// Posted before finishing, so listeners can refresh whenever this screen made a call, sent
		// an SMS or opened a chat.
		if (hasChanged) {
			MessageEvent messageEvent = new MessageEvent(defaultSize);
			EventBus.getDefault().post(messageEvent);
		}
		if (control != null) {
			control.getActivity().finish();
		}
	}

	/**
	 * tag picks the channel: phoneTag dials through SimChooser, and any other tag sends an SMS.
	 */
	private void dialOrCall(int tag, String number) {
		if (tag == phoneTag) {
			if (control != null) {
				SimChooser.chooseSimAndSend(control.getContext(), number);
			}

		} else {
			if (control != null) {
				ActivityUtil.sendSms(control.getContext(), number);
			}

		}
		// Runs after either channel and sets hasChanged, so leaving through toggleMenu posts the
		// refresh event.
		model.logout();
		hasChanged = true;

	}

	//复制内容到剪切板
	private void copyToClipboard(final String text) {
		// Empty text shows nothing; otherwise a one-item copy sheet opens.
		if (!TextUtils.isEmpty(text)) {
			dialog.setTitle(text);
			dialog.addItem(control.getContext().getString(R.string.copy));
			dialog.setItemClickListener(new ActionSheet.ItemClickListener() {
				@Override
				public void onItemSelected(int listIndex, View view) {
					if (listIndex == 0 && control != null) {
						ClipboardUtil.copyText(control.getContext(), text);
						control.toast(control.getContext().getString(R.string.copy_success));
					}
				}
			});
			dialog.showAtBottom();
		}
	}

	/**
	 * Title: addInfoRow
	 * Description: 添加一行信息并绑定tag
	 */
	private void addInfoRow(LinearLayout linearLayout, int pos, String title, String text, int tag) {
		// Each call inflates a fresh row. The click target is the ll_btn view, not the whole row.
		View convertView = View.inflate(control.getContext(), R.layout.wpl_textinfo_adapter, null);
		View btnView = convertView.findViewById(R.id.ll_btn);
		View middleLine = convertView.findViewById(R.id.ll_line_middle);
		View bottomLine = convertView.findViewById(R.id.ll_line_bottom);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvInfo = (TextView) convertView.findViewById(R.id.tv_info);

		tvTitle.setText(title == null ? "" : title);
		tvInfo.setText(text == null ? "" : text);
		btnView.setTag(tag);
		btnView.setOnClickListener(this);

		// pos selects the divider. 1 clears earlier rows and shows the middle line; -1 shows only
		// the bottom line for the final row; any other value shows the middle line.
		if (pos == 1) {
			linearLayout.removeAllViews();
			middleLine.setVisibility(View.VISIBLE);
			bottomLine.setVisibility(View.GONE);
		} else if (pos == -1) {
			middleLine.setVisibility(View.GONE);
			bottomLine.setVisibility(View.VISIBLE);
		} else {
			middleLine.setVisibility(View.VISIBLE);
			bottomLine.setVisibility(View.GONE);
		}

		linearLayout.addView(convertView);

	}

	private DrawableText createMenuButton(String text, int resId, int tag) {
		// The icon is 40 dp square. The vertical padding is 10 dp converted to pixels, while
		// setCompoundDrawablePadding receives 10 as raw pixels.
		int p = DensityUtil.dp2px(control.getContext(), 40);
		DrawableText drawableText = new DrawableText(control.getContext(), text, resId, 1, p, p);
		int padding = DensityUtil.dp2px(control.getContext(), 10);
		drawableText.setCompoundDrawablePadding(10);
		drawableText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		drawableText.setTextColor(control.getContext().getResources().getColor(R.color.text_grey));
		drawableText.setTag(tag);
		drawableText.setOnClickListener(this);
		drawableText.setBackgroundResource(R.drawable.frm_click_listitem_bg);
		drawableText.setGravity(Gravity.CENTER);
		drawableText.setPadding(0, padding, 0, padding);
		return drawableText;


	}

	/**
	 * @param name        联系人姓名
	 * @param phoneNumber 联系人手机号
	 */
	private void insertContact(String name, String phoneNumber) {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		// ACTION_INSERT on the contacts URI opens the system contact editor prefilled with the
		// name and number; saving is left to the user.
		Intent intent = new Intent(Intent.ACTION_INSERT, uri);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
		control.getContext().startActivity(intent);
	}
}
