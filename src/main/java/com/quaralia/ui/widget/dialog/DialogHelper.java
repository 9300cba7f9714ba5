/*
 * Static helpers that build and show dialogs through ImageDialogBuilder and MessageDialogBuilder.
 * The showConfirmDialog and shorter showDialog overloads all end in the eleven-argument
 * showDialog, which adds a title, message or button only when its text is non-empty, so a null or
 * empty button label leaves that button out. The list, select, date and time helpers build a
 * vertical LinearLayout, often topped by a 1-pixel divider, and hand it to the builder as a custom
 * view. showDateTimeDialog chains the date picker into the time picker, and both read the caller's
 * Calendar.
 */
package com.quaralia.ui.widget.dialog;

import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;

import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.dialog.ImageDialog.ImageDialogBuilder;
import com.quaralia.ui.widget.dialog.MessageDialog.MessageDialogBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DialogHelper {
    /**
     * Passed as defStyleAttr to every DatePicker and TimePicker created here; package-private, so
     * classes in this package can change it before a picker is shown.
     */
    static int pickerStyle = 0; // 日期、时间选择器的样式（defStyleAttr，0为默认样式）

    public static void showCustomDialog(final Context context, int iconId, int closeIcon, int closeVisiblity,
                                        String title, String msg, boolean cancelable, String buttonText,
                                        DialogInterface.OnClickListener clickListener,
                                        DialogInterface.OnClickListener closeClickListener,
                                        DialogInterface.OnDismissListener dismissListener) {
        ImageDialogBuilder builder = new ImageDialogBuilder(context);
        // Cancelability, icon, close icon and close visibility are always applied; the text parts
        // below are added only when non-empty.
        builder.setCancelable(cancelable);
        builder.setIconResource(iconId);
        builder.setCloseIcon(closeIcon, closeClickListener);
        builder.setCloseVisibility(closeVisiblity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }

        if (!TextUtils.isEmpty(buttonText)) {
            builder.setPositiveButton(buttonText, clickListener);
        }

        // The dismiss listener is attached only when non-null and on API 17 or later; on older
        // devices it is skipped without notice.
        if (dismissListener != null && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(dismissListener);
        }

        builder.create().show();
    }

    public static void showConfirmDialog(Context context, String title, String msg,
                                         DialogInterface.OnClickListener confirmClick, DialogInterface.OnClickListener cancelClick) {
        // Defaults to cancelable.
        showConfirmDialog(context, title, msg, true, confirmClick, cancelClick);
    }

    public static void showConfirmDialog(Context context, String title,
                                         DialogInterface.OnClickListener confirmClick, DialogInterface.OnClickListener cancelClick) {
        // An empty message makes showDialog leave the message out.
        showConfirmDialog(context, title, "", true, confirmClick, cancelClick);
    }

    public static void showConfirmDialog(Context context, String title, String msg, boolean cancelable,
                                         DialogInterface.OnClickListener confirmClick, DialogInterface.OnClickListener cancelClick) {
        // Button labels come from string resources, so they follow the app locale.
        showDialog(context, title, msg, cancelable, context.getString(R.string.confirm),
                context.getString(R.string.cancel), confirmClick, cancelClick);
    }

    public static void showConfirmDialog(Context context, String title, String msg,
                                         DialogInterface.OnClickListener confirmClick) {
        showConfirmDialog(context, title, msg, true, confirmClick);
    }

    public static void showConfirmDialog(Context context, String title, String msg, boolean cancelable,
                                         DialogInterface.OnClickListener confirmClick) {
        // A null negative label means showDialog adds only the confirm button.
        showDialog(context, title, msg, cancelable, context.getString(R.string.confirm), null, confirmClick, null);
    }

    public static void showDialogOnDismiss(Context context, String title, String msg, boolean cancelable,
                                           String picbutton, String nobutton, DialogInterface.OnClickListener picClick,
                                           DialogInterface.OnClickListener nopicClick, DialogInterface.OnDismissListener dismissListener) {
        // Both gravities are 0, which showDialog treats as keep the builder's defaults.
        showDialog(context, title, 0, msg, 0, cancelable, picbutton, nobutton, picClick, nopicClick, dismissListener);
    }

    public static void showDialog(Context context, String title, String msg, boolean cancelable, String picbutton,
                                  String nobutton, DialogInterface.OnClickListener picClick, DialogInterface.OnClickListener nopicClick) {
        // Same as showDialogOnDismiss without a dismiss listener.
        showDialogOnDismiss(context, title, msg, cancelable, picbutton, nobutton, picClick, nopicClick, null);
    }

    /**
     * 创建消息通知弹窗
     */
    public static void showDialog(Context mContext, String title, int titleGravity, String msg, int msgGravity,
                                  boolean cancelable, String picbutton, String nobutton, DialogInterface.OnClickListener picClick,
                                  DialogInterface.OnClickListener nopicClick, DialogInterface.OnDismissListener dismissListener) {
        // The common end point: each part is added only when its text is non-empty, and a gravity
        // is applied only when it is above 0.
        MessageDialogBuilder noticeDialog = new MessageDialogBuilder(mContext);
        noticeDialog.setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            noticeDialog.setTitle(title);
            // A gravity of 0 (Gravity.NO_GRAVITY) cannot be set explicitly; it means keep the
            // default.
            if (titleGravity > 0) {
                noticeDialog.setTitleGravity(titleGravity);
            }
        }

        if (!TextUtils.isEmpty(msg)) {
            noticeDialog.setMessage(msg);
            if (msgGravity > 0) {
                noticeDialog.setMessageGravity(msgGravity);
            }
        }

        if (!TextUtils.isEmpty(picbutton)) {
            noticeDialog.setPositiveButton(picbutton, picClick);
        }

        if (!TextUtils.isEmpty(nobutton)) {
            noticeDialog.setNegativeButton(nobutton, nopicClick);
        }

        if (dismissListener != null && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            noticeDialog.setOnDismissListener(dismissListener);
        }

        Dialog actionPayDialog = noticeDialog.create();
        // show is guarded by a null check on the created dialog.
        if (actionPayDialog != null) {
            actionPayDialog.show();
        }
    }

    public static void showPermissionDialog(Context context, String per,
                                            DialogInterface.OnClickListener setClick, DialogInterface.OnClickListener cancelClick) {
        // Not cancelable, so the user has to pick a button; the format string gets three arguments
        // in order: app name, permission text, app name.
        showDialog(context, context.getString(R.string.permission_request),
                String.format(context.getString(R.string.permission_remind_content), context.getString(R.string.app_name),
                        per, context.getString(R.string.app_name)),
                false, context.getString(R.string.permission_goset), context.getString(R.string.cancel), setClick,
                cancelClick);

    }

    public static void showPermissionRequest(final Context context, String per) {
        // The positive button opens this app's system settings page; the cancel listener does
        // nothing.
        showPermissionDialog(context, per, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //去应用授权
                PermissionUtil.openAppSettings(context);
            }
        }, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * @param title   提示语句
     * @param content 用于复制或者发送的内容，如果为空则为title本身
     */
    public static void showCopySendDialog(final Context context, String title, String content) {
        // Title centered and message start-aligned; copy is the positive button and send the
        // negative one.
        int titleGravity = Gravity.CENTER;
        int msgGravity = Gravity.START;
        // If content is empty, the message is left out, but copy and send fall back to the title.
        String msg = content;
        final String sendContent = content;
        showDialog(context, title, titleGravity, msg, msgGravity, true, context.getString(R.string.copy),
                context.getString(R.string.send), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardUtil.copyText(context, TextUtils.isEmpty(sendContent) ? title : sendContent);
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // Sends plain text through a chooser titled with the send string.
                        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(sendContent) ? title : sendContent);
                        intent.setType("text/plain");
                        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send)));
                    }
                }, null);
    }

    /**
     * 显示列表选择项
     *
     * @param rowCount  显示的列数
     */
    public static void showListDialog(Context context, String skinTitle, boolean en, String[] strResIds, int rowCount,
                                      OnClickListener click) {
        // 头部标题-------
        LinearLayout linearLayout = new LinearLayout(context);
        // Builds a single-choice list; rowCount is the column count, and the click listener
        // receives the tapped index as its which argument.
        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        // 设置线性布局纵向属性
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The divider is added only when there is a title.
        if (!TextUtils.isEmpty(skinTitle)) {
            LinearLayout lineLayout = new LinearLayout(context);
            LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            lineLayout.setBackgroundColor(context.getResources().getColor(R.color.line));
            lineLayout.setLayoutParams(lineLayoutParams);
            linearLayout.addView(lineLayout);
        }

        // Each string is wrapped in a map under "text", the key read by both SelectAdapter and the
        // SimpleAdapter binding below.
        List<HashMap<String, Object>> strList = new ArrayList<HashMap<String, Object>>();
        for (String strTemp : strResIds) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("text", strTemp);
            strList.add(map);
        }
        // 列表项-------

        AbsListView listView = null;
        // A rowCount of 1 or less (including 0 or negative values) gives a plain ListView without
        // check marks; otherwise a GridView with rowCount columns binds "text" to R.id.tv in
        // frm_simple_adapter.
        if (rowCount <= 1) {
            listView = new ListView(context);
            listView.setLayoutParams(layoutParams);
            listView.setAdapter(new SelectAdapter(context, strList));
        } else {
            listView = new GridView(context);
            ((GridView) listView).setNumColumns(rowCount);
            LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels, not dp.
            gridLayoutParams.setMargins(0, 15, 0, 15);
            listView.setLayoutParams(gridLayoutParams);

            SimpleAdapter adapter = new SimpleAdapter(context, strList, R.layout.frm_simple_adapter, new String[]{"text"},
                    new int[]{R.id.tv});
            listView.setAdapter(adapter);
        }

        linearLayout.addView(listView);

        MessageDialogBuilder miconDialog = new MessageDialogBuilder(context);
        miconDialog.setCustomView(linearLayout);

        miconDialog.setTitle(skinTitle);
        miconDialog.setTitleBackground(true);
        miconDialog.setCancelable(en);
        // List items align left, grid items center.
        miconDialog.setGravity(rowCount <= 1 ? Gravity.LEFT : Gravity.CENTER);
        miconDialog.setPositiveButton("", null);

        // The dialog is created before the item listener is set so the listener can pass it to
        // click and dismiss it.
        MessageDialog skinsDialog = miconDialog.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before the dialog is dismissed, so it can still use the dialog
                // it receives.
                click.onClick(skinsDialog, position);

                if (skinsDialog != null) {
                    skinsDialog.dismiss();
                }
            }
        });

        skinsDialog.show();
    }

    /**
     * 显示列表选择项
     *
     * @param click     参数1：dialog、参数2：value
     */
    public static void showListDialog(Context context, String[] strResIds, OnClickListener click) {
        // No title, cancelable, single column.
        showListDialog(context, "", true, strResIds, 1, click);
    }

    public static void showListDialog(Context context, String title, boolean cancelable, String[] strResIds,
                                      OnClickListener click) {
        showListDialog(context, title, cancelable, strResIds, 1, click);
    }

    /**
     * Multi-select list: tapping a row flips the "isChecked" value in the caller's own maps, so
     * the caller reads the choices from strList when its confirm listener runs.
     */
    public static void showSelectDialog(Context context, String skinTitle, boolean cancelable,
                                        List<HashMap<String, Object>> strList, OnClickListener click) {
        // 头部标题-------
        LinearLayout linearLayout = new LinearLayout(context);
        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        // 设置线性布局纵向属性
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout lineLayout = new LinearLayout(context);
        LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineLayout.setBackgroundColor(context.getResources().getColor(R.color.line));
        lineLayout.setLayoutParams(lineLayoutParams);
        linearLayout.addView(lineLayout);

        // 列表项-------

        ListView listView = null;
        listView = new ListView(context);
        listView.setLayoutParams(layoutParams);

        // Checkbox mode makes each row show its check icon.
        SelectAdapter selectAdapter = new SelectAdapter(context, strList, true);
        listView.setAdapter(selectAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // view == ViewGroup, 存在textView，imgCheckedIcon。
                selectAdapter.toggleItem(view, position);
            }
        });

        linearLayout.addView(listView);

        MessageDialogBuilder miconDialog = new MessageDialogBuilder(context);
        miconDialog.setCustomView(linearLayout);

        miconDialog.setTitle(skinTitle);
        miconDialog.setGravity(Gravity.LEFT);
        miconDialog.setCancelable(cancelable);
        // The confirm and cancel labels are fixed strings, not resources.
        miconDialog.setPositiveButton("确定", click);
        miconDialog.setNegativeButton("取消", null);

        miconDialog.create().show();
    }

    /**
     * 弹出日期，时间选择器
     *
     * @param dateTitle  日期选择的弹框标题
     * @param timeTitle  时间选择的弹框标题
     * @param myCalendar 需编辑的时间
     * @param d          提交回调
     */
    public static void showDateTimeDialog(Context context, String dateTitle, final String timeTitle, final Calendar myCalendar,
                                          final OnTimeSetListener d) {
        // A one-element array gives the inner listener a mutable flag, so one call opens the time
        // picker at most once even if onDateSet fires again.
        final boolean[] isTimePickerShow = {false};
        showDatePicker(context, dateTitle, myCalendar, new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // The chosen date is written into the caller's Calendar before the time picker
                // reads its hour and minute from it; the chosen time is only passed to d and is
                // never written back.
                myCalendar.set(year, monthOfYear, dayOfMonth);
                if (!isTimePickerShow[0]) {
                    isTimePickerShow[0] = true;
                    // 弹出选择时间
                    showTimePicker(context, timeTitle, myCalendar, d);
                }
            }

        });
    }

    /**
     * 调用系统时钟
     */
    public static void showTimePicker(Context context, String skinTitle, final Calendar myCalendar, final OnTimeSetListener d) {
        LinearLayout linearLayout = new LinearLayout(context);
        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        // 设置线性布局纵向属性
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout lineLayout = new LinearLayout(context);
        LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineLayout.setBackgroundColor(context.getResources().getColor(R.color.line));
        lineLayout.setLayoutParams(lineLayoutParams);
        linearLayout.addView(lineLayout);
        // Starts from the Calendar's hour and minute in 24-hour mode, and has only a confirm
        // button.
        final TimePicker picker = new TimePicker(context, null, pickerStyle);
        picker.setLayoutParams(layoutParams);
        picker.setCurrentHour(myCalendar.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(myCalendar.get(Calendar.MINUTE));
        picker.setIs24HourView(true);
        linearLayout.addView(picker);

        MessageDialogBuilder miconDialog = new MessageDialogBuilder(context);
        miconDialog.setCustomView(linearLayout);
        miconDialog.setTitle(skinTitle);
        miconDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before d is called.
                dialog.dismiss();
                d.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute());
            }
        });
        miconDialog.create().show();
    }

    /**
     * 调用系统日期选择器
     */
    public static void showDatePicker(Context context, String skinTitle, Calendar myCalendar, OnDateSetListener d) {
        // Thin alias for createDatePicker.
        createDatePicker(context, skinTitle, myCalendar, d);
    }

    /**
     * 系统日期选择器
     */
    public static void createDatePicker(Context context, String skinTitle, final Calendar myCalendar, final OnDateSetListener d) {
        LinearLayout linearLayout = new LinearLayout(context);
        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        // 设置线性布局纵向属性
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout lineLayout = new LinearLayout(context);
        LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineLayout.setBackgroundColor(context.getResources().getColor(R.color.line));
        lineLayout.setLayoutParams(lineLayoutParams);
        linearLayout.addView(lineLayout);

        final DatePicker picker = new DatePicker(context, null, pickerStyle);
        picker.setLayoutParams(layoutParams);
        // Calendar.MONTH and DatePicker months are both zero-based, so d gets values Calendar.set
        // accepts directly, e.g. March arrives as 2; the null listener means values are read only
        // on confirm.
        picker.init(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH), null);

        // Only the spinners are shown, without the calendar view.
        picker.setCalendarViewShown(false);
        linearLayout.addView(picker);

        MessageDialogBuilder miconDialog = new MessageDialogBuilder(context);
        miconDialog.setCustomView(linearLayout);
        miconDialog.setTitle(skinTitle);
        miconDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                d.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            }
        });
        miconDialog.create().show();
    }

    public static void showViewDialog(Context context, String skinTitle, boolean cancelable, View view,
                                      DialogInterface.OnClickListener confirmClick, DialogInterface.OnClickListener cancelClick) {
        // A gravity of 0 keeps the builder's default alignment.
        showViewDialog(context, skinTitle, cancelable, view, 0, context.getString(R.string.confirm),
                context.getString(R.string.cancel), confirmClick, cancelClick);
    }

    public static void showViewDialog(Context context, String title, boolean cancelable, View view, int gravity,
                                      String picbutton, String nobutton, DialogInterface.OnClickListener picClick,
                                      DialogInterface.OnClickListener nopicClick) {
        MessageDialogBuilder miconDialog = new MessageDialogBuilder(context);
        miconDialog.setCustomView(view);
        miconDialog.setTitle(title);
        miconDialog.setCancelable(cancelable);
        // Only a positive gravity is applied.
        if (gravity > 0) {
            miconDialog.setGravity(gravity);
        }

        // Unlike showDialog, both buttons are set even when their labels are null or empty.
        miconDialog.setPositiveButton(picbutton, picClick);
        miconDialog.setNegativeButton(nobutton, nopicClick);
        miconDialog.create().show();
    }

}
