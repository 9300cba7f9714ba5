/*
 * Handles plugin calls by reading the "method" entry of the parameter map, and then opens, closes
 * or queries the test tool, or stores a close callback. Opening first checks a permission through
 * PermissionUtil. If it is granted, it switches on SimpleRequest logging, sets the static
 * testToolOpen flag, starts TestToolController and saves true in shared preferences; otherwise it
 * shows a dialog that asks for the permission. Open, close and query each answer exactly once
 * through the given ResponseCallback, with a JsonObject holding 1 or 0, and the query reads the
 * static flag that open and close set.
 */
package com.quaralia.testtool.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.plugin.PluginAction;
import com.quaralia.testtool.R;
import com.quaralia.testtool.TestToolController;
import com.quaralia.testtool.floatview.FloatWindow;
import com.quaralia.testtool.util.PermissionUtil;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 打开/关闭调试工具
 */
public class TestToolHandler extends PluginAction
{
    /**
     * 获取打开/关闭状态的方法名
     */
    public static String getOpenStatusAction = "getIsOpenTestTool";

    /**
     * Created lazily in invoke; the private helpers use it without a null check, so they must only
     * be reached through invoke.
     */
    private Gson gson;

    // 设置关闭回调
    public static String setCloseCallBackAction = "setCloseCallBack";

    // 如果打开了开关，则为true
    public static boolean testToolOpen = false;

    /**
     * sharedPreference的名字
     */
    public static String prefsName = "EpointTestTool";

    /**
     * sharedPreference中保存开关状态的key
     */
    public static String statusPrefKey = "EpointTestTool_Status";

    @Override
    public void invoke(final Context context,
                       Map<String, String> paramDatas,
                       ResponseCallback<JsonObject> handle) {
        if (gson == null) {
            gson = new Gson();
        }
        // A missing "method" key gives null, which matches none of the action names as they are
        // initialized, so no branch runs and handle is never answered.
        String action = paramDatas.get("method");

        // The callback is not answered here; it is kept in FloatWindow's static field, and a later
        // setCloseCallBack call replaces it.
        if (TextUtils.equals(setCloseCallBackAction, action)) {
            // 关闭回调
            FloatWindow.closeCallback = handle;
        }
        else if (TextUtils.equals("openTestTool", action)) {
            // 打开调试工具
            openTestTool(context, handle);
        }
        else if (TextUtils.equals("closeTestTool", action)) {
            // 关闭调试工具
            closeTestTool(context, handle);
        }
        else if (TextUtils.equals(getOpenStatusAction, action)) {
            // 查询状态
            queryOpenStatus(handle);
        }
    }

    /**
     * Opens the test tool if the permission is granted, otherwise asks for it;
     * calls back with "isOpen" set to 1 or 0.
     */
    private void openTestTool(final Context context,
                              ResponseCallback<JsonObject> handle) {
        JsonObject jsonObject = new JsonObject();

        if (PermissionUtil.hasPermission(context)) {
            // Logging in SimpleRequest, testToolOpen and TestToolController are changed together
            // here, and closeTestTool reverses the same three.
            SimpleRequest.NEED_LOG = true;
            testToolOpen = true;
            TestToolController.start(context);
            // apply() writes the preference asynchronously and does not report whether it failed.
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(statusPrefKey, true)
                    .apply();

            // toJsonTree(1) gives a JSON number, so the caller receives {"isOpen":1}.
            JsonElement openStatus = gson.toJsonTree(1);
            jsonObject.add("isOpen", openStatus);
        }
        else {
            // 引导用户开启权限
            DialogHelper.showDialog(context,
                                    context.getString(R.string.permissionhint),
                                    null,
                                    true,
                                    "开启",
                                    "退出",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // The cast requires that the context passed to invoke
                                            // is an Activity; any other Context throws
                                            // ClassCastException when the user taps the confirm
                                            // button.
                                            PermissionUtil.requestPermission((Activity) context);
                                        }
                                    },
                                    null);

            // The answer 0 is sent at once, before the user responds to the dialog, so a later
            // grant does not call back and the caller must call openTestTool again.
            JsonElement openStatus = gson.toJsonTree(0);
            jsonObject.add("isOpen", openStatus);
        }

        handle.onResponse(jsonObject);
    }

    /**
     * Closes the test tool and calls back with "isOpen" set to 0.
     */
    private void closeTestTool(final Context context,
                               ResponseCallback<JsonObject> handle) {
        // Closing does not check the permission and always answers 0, even if the tool was never
        // opened.
        SimpleRequest.NEED_LOG = false;
        testToolOpen = false;

        TestToolController.stop(context);

        JsonObject jsonObject = new JsonObject();
        JsonElement openStatus = gson.toJsonTree(0);
        jsonObject.add("isOpen", openStatus);

        handle.onResponse(jsonObject);
    }

    /**
     * Calls back with the current status of the test tool (1 or 0).
     */
    private void queryOpenStatus(ResponseCallback<JsonObject> handle) {
        JsonObject jsonObject = new JsonObject();
        // The key here is "isOpenTestTool", not the "isOpen" used by open and close, so callers
        // must read a different field for status queries.
        jsonObject.add("isOpenTestTool",
                       gson.toJsonTree(testToolOpen ? 1 : 0));
        handle.onResponse(jsonObject);
    }
}
