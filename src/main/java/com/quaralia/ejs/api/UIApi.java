/*
 * Bridge handlers that drive native UI for page script: toasts, a waiting dialog, pull-to-refresh,
 * confirm, prompt and list dialogs, an action sheet, a pop-up list, date and time pickers, and a
 * debug dialog. Simple handlers act and reply at once. Dialog and picker handlers reply only from
 * their selection listeners, building the reply map with whichListener, itemResult or dateResult.
 * Pull-to-refresh registers the call's port under OnSwipeRefresh, and pullToRefreshDisable removes
 * it. The pickers seed their dialog through parseCalendar, which uses the current time when the
 * given value is missing or does not parse.
 */
package com.quaralia.ejs.api;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.quaralia.core.util.misc.JsonUtil;
import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSViewController;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.quaralia.ui.widget.popup.ActionSheet;
import com.tencent.smtt.sdk.WebView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 原生界面：提示、等待框、下拉刷新、对话框与选择器
 */
public class UIApi implements IBridgeImpl {
    public static String RegisterName = "ui";

    /**
     * @param params {"message":"提示内容"}
     */
    public static void toast(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        controller.getPageControl().toast(params.optString("message"));
        callback.applySuccess();
    }

    /**
     * @param params {"title":"等待框文字"}
     */
    public static void showWaiting(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        controller.getPageControl().showLoading(params.optString("title"));
        callback.applySuccess();
    }

    /**
     * Reports success without checking whether a waiting dialog was open.
     */
    public static void closeWaiting(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        controller.getPageControl().hideLoading();
        callback.applySuccess();
    }

    /**
     * 开启下拉刷新，每次下拉回调到本次调用的端口
     *
     * @param params {"color":"#RRGGBB"}
     */
    public static void pullToRefreshEnable(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        String color = params.optString("color");
        // The color is optional. When given, it must be a form Color.parseColor accepts, such as
        // #RRGGBB, #AARRGGBB or a color name. Any other value fails the call before refresh is
        // enabled.
        if (!TextUtils.isEmpty(color)) {
            try {
                controller.setSwipeRefreshColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                callback.applyFail(controller.getPageControl().getContext().getString(R.string.status_request_error));
                return;
            }
        }
        // Unlike most handlers, this one sends no success reply. Script hears from it only through
        // later OnSwipeRefresh events on this port.
        controller.getWebloaderControl().putPageResult("OnSwipeRefresh", callback.getPort());
        controller.setSwipeRefreshEnable(true);
    }

    public static void pullToRefreshStop(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        // Only stops the spinner. Refresh stays enabled and the port stays registered for the next
        // pull.
        controller.setSwipeRefreshing(false);
        callback.applySuccess();
    }

    public static void pullToRefreshDisable(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        // Stops any running spinner, disables the gesture, then removes the registered port, so no
        // further OnSwipeRefresh events reach script.
        controller.setSwipeRefreshing(false);
        controller.setSwipeRefreshEnable(false);
        controller.getWebloaderControl().removePageResult("OnSwipeRefresh");
        callback.applySuccess();
    }

    /**
     * 确认框，回调 {which: 按钮序号}
     *
     * @param params {"title":"","message":"","buttonLabels":["确定","取消"],"cancelable":"1"}
     */
    public static void confirm(EJSViewController controller, WebView webView, JSONObject params, final Callback callback) {
        Context context = controller.getPageControl().getContext();
        String[] labels = buttonLabels(context, params);
        // Button 0 uses the first label and button 1 the second. The dialog is cancelable only
        // when cancelable reads as "1". The number 1 also works, because optString turns it into
        // "1", but the boolean true becomes "true" and makes the dialog non-cancelable.
        DialogHelper.showDialog(context, params.optString("title"), params.optString("message"),
                "1".equals(params.optString("cancelable", "1")), labels[0], labels[1],
                whichListener(0, null, callback), whichListener(1, null, callback));
    }

    /**
     * 输入框，回调 {which: 按钮序号, content: 输入内容}
     *
     * @param params {"title":"","hint":"","text":"","buttonLabels":["确定","取消"],"cancelable":"1"}
     */
    public static void prompt(EJSViewController controller, WebView webView, JSONObject params, final Callback callback) {
        Context context = controller.getPageControl().getContext();
        String[] labels = buttonLabels(context, params);
        // A new EditText is created on each call and captured by both listeners, which read its
        // current text when a button is pressed.
        EditText editText = new EditText(context);
        editText.setHint(params.optString("hint"));
        editText.setText(params.optString("text"));
        // Both buttons report the typed content, so pressing the second button (which 1) still
        // returns whatever text was entered.
        DialogHelper.showViewDialog(context, params.optString("title"), "1".equals(params.optString("cancelable", "1")),
                editText, 0, labels[0], labels[1], whichListener(0, editText, callback), whichListener(1, editText, callback));
    }

    /**
     * 列表选择，回调 {which: 序号, content: 选项}
     *
     * @param params {"title":"","items":["A","B"],"cancelable":"1"}
     */
    public static void select(EJSViewController controller, WebView webView, JSONObject params, final Callback callback) {
        // A missing items array gives the empty default, and an empty list fails before any dialog
        // is shown.
        final String[] items = JsonUtil.toStringArray(params.optJSONArray("items"), new String[0]);
        if (items.length == 0) {
            callback.applyFail(controller.getPageControl().getContext().getString(R.string.status_request_error));
            return;
        }
        DialogHelper.showListDialog(controller.getPageControl().getContext(), params.optString("title"),
                "1".equals(params.optString("cancelable", "1")), items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row. For example, tapping the second
                        // row of ["A","B"] sends {which:1, content:"B"}.
                        callback.applySuccess(itemResult(which, items));
                    }
                });
    }

    /**
     * 底部操作菜单，回调 {which: 序号, content: 选项}
     *
     * @param params {"title":"","items":["A","B"]}
     */
    public static void actionSheet(EJSViewController controller, WebView webView, JSONObject params, final Callback callback) {
        final String[] items = JsonUtil.toStringArray(params.optJSONArray("items"), new String[0]);
        if (items.length == 0) {
            callback.applyFail(controller.getPageControl().getContext().getString(R.string.status_request_error));
            return;
        }
        ActionSheet actionSheet = new ActionSheet(controller.getPageControl().getActivity());
        // An empty or missing title is not applied to the sheet.
        if (!TextUtils.isEmpty(params.optString("title"))) {
            actionSheet.setTitle(params.optString("title"));
        }
        actionSheet.addItemList(items);
        actionSheet.setItemClickListener(new ActionSheet.ItemClickListener() {
            @Override
            public void onItemSelected(int position, View view) {
                // position is used directly as an index into items. The only reply comes from this
                // listener.
                callback.applySuccess(itemResult(position, items));
            }
        });
        actionSheet.showAtBottom();
    }

    /**
     * 弹出菜单，回调 {which: 序号, content: 选项}
     *
     * @param params {"titleItems":["A","B"]}
     */
    public static void popWindow(EJSViewController controller, WebView webView, JSONObject params, final Callback callback) {
        // Reads titleItems rather than items, and passes no title or cancelable flag to the list
        // dialog.
        final String[] items = JsonUtil.toStringArray(params.optJSONArray("titleItems"), new String[0]);
        if (items.length == 0) {
            callback.applyFail(controller.getPageControl().getContext().getString(R.string.status_request_error));
            return;
        }
        DialogHelper.showListDialog(controller.getPageControl().getContext(), items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.applySuccess(itemResult(which, items));
            }
        });
    }

    /**
     * 选择日期，回调 {date: "yyyy-MM-dd"}
     *
     * @param params {"title":"","datetime":"yyyy-MM-dd"}
     */
    public static void pickDate(EJSViewController controller, WebView webView, JSONObject params, final Callback callback) {
        // Delegates with a full-date pattern. Both this handler and pickMonth reply under the key
        // "date".
        pickDate(controller, params, "yyyy-MM-dd", callback);
    }

    /**
     * 选择月份，回调 {date: "yyyy-MM"}
     *
     * @param params {"title":"","datetime":"yyyy-MM"}
     */
    public static void pickMonth(EJSViewController controller, WebView webView, JSONObject params, final Callback callback) {
        // The picker still shows a day, but the yyyy-MM pattern drops it from the reply, so only
        // year and month are returned.
        pickDate(controller, params, "yyyy-MM", callback);
    }

    /**
     * 选择时间，回调 {time: "HH:mm"}
     *
     * @param params {"title":"","datetime":"HH:mm"}
     */
    public static void pickTime(EJSViewController controller, WebView webView, JSONObject params, final Callback callback) {
        // A missing or unparsable datetime starts the picker at the current time. After parsing
        // HH:mm alone, the date part carries no meaning, and only hour and minute are reported.
        final Calendar calendar = parseCalendar(params.optString("datetime"), "HH:mm");
        DialogHelper.showTimePicker(controller.getPageControl().getContext(), params.optString("title"), calendar,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The chosen hour and minute overwrite the same calendar the picker was
                        // seeded with, and then only HH:mm is formatted from it.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        callback.applySuccess(dateResult("time", calendar, "HH:mm"));
                    }
                });
    }

    /**
     * 选择日期与时间，回调 {datetime: "yyyy-MM-dd HH:mm"}
     *
     * @param params {"title":"","datetime":"yyyy-MM-dd HH:mm"}
     */
    public static void pickDateTime(EJSViewController controller, WebView webView, JSONObject params, final Callback callback) {
        final Calendar calendar = parseCalendar(params.optString("datetime"), "yyyy-MM-dd HH:mm");
        // The same title value is passed for both title parameters of the date-time dialog.
        DialogHelper.showDateTimeDialog(controller.getPageControl().getContext(), params.optString("title"),
                params.optString("title"), calendar, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The reply is built from the shared calendar. This listener writes only
                        // hour and minute, so the date part is whatever the calendar holds when
                        // the time is set.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        callback.applySuccess(dateResult("datetime", calendar, "yyyy-MM-dd HH:mm"));
                    }
                });
    }

    /**
     * 调试信息（可复制、发送）
     *
     * @param params {"debugInfo":""}
     */
    public static void showDebugDialog(EJSViewController controller, WebView webView, JSONObject params, Callback callback) {
        // The dialog title is fixed text. Success is reported as soon as the dialog is shown, not
        // after a copy or send.
        DialogHelper.showCopySendDialog(controller.getPageControl().getContext(), "调试信息", params.optString("debugInfo"));
        callback.applySuccess();
    }

    /**
     * Shared by pickDate and pickMonth. The same pattern parses the initial value and formats the
     * reply, so a value in another pattern falls back to now. For example, a month-only value sent
     * to pickDate opens the picker at the current date.
     */
    private static void pickDate(EJSViewController controller, JSONObject params, final String format, final Callback callback) {
        final Calendar calendar = parseCalendar(params.optString("datetime"), format);
        DialogHelper.showDatePicker(controller.getPageControl().getContext(), params.optString("title"), calendar,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // month is zero-based, as Calendar expects, so it is stored as given.
                        // Formatting with MM turns it back into a one-based number, for example
                        // month 0 prints as 01.
                        calendar.set(year, month, dayOfMonth);
                        callback.applySuccess(dateResult("date", calendar, format));
                    }
                });
    }

    private static String[] buttonLabels(Context context, JSONObject params) {
        // Missing labels fall back to the UI module's confirm and cancel strings, and labels
        // beyond the second are ignored. For example, ["OK"] gives {"OK", the cancel text}.
        String[] labels = JsonUtil.toStringArray(params.optJSONArray("buttonLabels"), new String[0]);
        return new String[]{labels.length > 0 ? labels[0] : context.getString(com.quaralia.ui.R.string.confirm),
                labels.length > 1 ? labels[1] : context.getString(com.quaralia.ui.R.string.cancel)};
    }

    /**
     * which is fixed when the listener is built, and the index argument i is ignored. editText is
     * null for confirm, so only prompt's replies carry content.
     */
    private static DialogInterface.OnClickListener whichListener(final int which, final EditText editText, final Callback callback) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                Map<String, Object> result = new HashMap<>();
                result.put("which", which);
                if (editText != null) {
                    result.put("content", editText.getText().toString());
                }
                callback.applySuccess(result);
            }
        };
    }

    private static Map<String, Object> itemResult(int which, String[] items) {
        Map<String, Object> result = new HashMap<>();
        result.put("which", which);
        // content is the label at position which in the same array the dialog displayed.
        result.put("content", items[which]);
        return result;
    }

    /**
     * Uses the device's default locale. Parsing is lenient, so for example 25:30 with HH:mm rolls
     * over to 01:30 instead of failing.
     */
    private static Calendar parseCalendar(String datetime, String format) {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(datetime)) {
            try {
                calendar.setTime(new SimpleDateFormat(format, Locale.getDefault()).parse(datetime));
            } catch (ParseException e) {
                // A parse failure only logs the error and leaves the calendar at the current time;
                // the call itself does not fail.
                e.printStackTrace();
            }
        }
        return calendar;
    }

    private static Map<String, Object> dateResult(String key, Calendar calendar, String format) {
        Map<String, Object> result = new HashMap<>();
        // key names the single entry in the reply. For example, key time with HH:mm gives {time:
        // "09:05"}.
        result.put(key, new SimpleDateFormat(format, Locale.getDefault()).format(calendar.getTime()));
        return result;
    }
}
