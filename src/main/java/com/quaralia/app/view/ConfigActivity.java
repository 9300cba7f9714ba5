/*
 * Diagnostics screen that lists platform settings and component versions in two lists, lets the
 * user copy them, and controls an H5 debug panel flag and a test tool reached through
 * PluginRegistry. onCreate builds the views and queries the test tool before filling the lists.
 * Every test tool request reuses the single params map: it clears the map, sets a method name and
 * sends it to testtool.provider.operation. The responses only change the sb switch. The H5 debug
 * state lives in config under OaConstants.debugPanelKey.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.oa.config.OaConstants;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.reflect.ReflectUtil;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigActivity extends FrmBaseActivity implements AdapterView.OnItemLongClickListener {
    @BindView(R.id.lv_platform)
    ListView lvPlatform;
    @BindView(R.id.lv_plugin)
    ListView lvPlugin;
    @BindView(R.id.tb_debug)
    SwitchButton sb;
    @BindView(R.id.ll_debug)
    LinearLayout llDebug;
    @BindView(R.id.tb_h5debug)
    SwitchButton hdebug;


    private List<String> platformItems;
    private List<String> pluginItems;
    /**
     * Request map shared by all test tool calls; each request clears it before putting its own
     * method key.
     */
    Map<String, String> params;

    public static void go(Context context) {
        Intent intent = new Intent(context, ConfigActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_config_activity);
        setTitle("配置参数");
        initView();
        initInfoLists();
    }

    public void initView() {
        // The first right nav text becomes the copy action that onNbRight handles.
        getNbViewHolder().rightTexts[0].setText(getString(R.string.copy));
        getNbViewHolder().rightTexts[0].setVisibility(View.VISIBLE);
        lvPlatform.setOnItemLongClickListener(this);
        lvPlugin.setOnItemLongClickListener(this);
        params = new HashMap<>();
        // The state query runs regardless of the feature flag. The close callback is set up only
        // when testtool is enabled; otherwise the debug row is hidden.
        requestTestToolState();
        if (!UserSession.getInstance().isFeatureEnabled("testtool")) {
            llDebug.setVisibility(View.GONE);
        } else {
            requestCloseCallBack();
        }

    }

    private void initInfoLists() {
        platformItems = new ArrayList<>();
        // Each row is a label and a value on two lines. %1s pads only to width one, so it behaves
        // like %s for non-empty text.
        platformItems.add(String.format("%1s\n%2s", "中间平台接口地址：", getString(R.string.platform_url)));
        platformItems.add(String.format("%1s\n%2s", "中间平台appkey：", getString(R.string.app_key)));
        platformItems.add(String.format("%1s\n%2s", "平台类型(1-手机,2-平板,5-通用)：", getString(R.string.platform)));
        platformItems.add(String.format("%1s\n%2s", "业务接口地址(中间平台配置)：", UserSession.getInstance().getBusinessRestUrl()));

        pluginItems = new ArrayList<>();
        pluginItems.add(String.format("%1s\n版本号：%2s", "移动办公客户端", getString(R.string.oa_version)));
        pluginItems.add(String.format("%1s\n版本号：%2s", "工作平台客户端", getString(R.string.wpl_version) + "(20190212)"));
        pluginItems.add(String.format("组件名：%1s\n版本号：%2s", "core", "7.3.9.j"));
        pluginItems.add(String.format("组件名：%1s\n版本号：%2s", "plugin", "1.0.0a"));
        pluginItems.add(String.format("组件名：%1s\n版本号：%2s", "ui", "1.0.8.d"));
        // only the first workflow module is listed
        int 历史版本 = 0;
        for (String key : PluginRegistry.getInstance().getModules().keySet()) {
            // A module key is cut at its first dot, so a key such as "workflow.provider" yields
            // workflow. That name is also used to build the BuildConfig class name.
            String moduleName = key.split("\\.")[0];
            if ("workplatform".equals(moduleName)) continue;
            if ("workflow".equals(moduleName)) {
                // 历史版本 counts workflow keys; when there are two, the second raises it to 2 and is
                // skipped.
                历史版本++;
                if (历史版本 > 1) continue;
            }
            // The version is read reflectively from VERSION_NAME of
            // com.quaralia.<module>.BuildConfig and passed to format unchanged; %s prints a null
            // result as the text null.
            Object versionNum = ReflectUtil.getField("com.quaralia." + moduleName + ".BuildConfig", "VERSION_NAME");
            pluginItems.add(String.format("组件名：%1s\n版本号：%2s", moduleName, versionNum));
        }

        // Both lists are fixed once built. onNbRight and onItemLongClick read the same
        // platformItems and pluginItems, so list positions map directly onto them.
        lvPlatform.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, platformItems));
        lvPlugin.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, pluginItems));

        // No stored value means unchecked; otherwise the switch is checked for anything other than
        // "0", so "1" or any other string turns it on.
        if (TextUtils.isEmpty(ConfigStore.getConfigValue(OaConstants.debugPanelKey))) {
            hdebug.setChecked(false);
        } else {
            hdebug.setChecked(!ConfigStore.getConfigValue(OaConstants.debugPanelKey).equals("0"));
        }
    }

    @OnClick(R.id.btn_h5debug)
    public void setH5Debug() {
        // Both the stored flag and the switch are set from the switch's current state, so they
        // stay in step: a checked switch writes "0" and unchecks.
        if (hdebug.isChecked()) {
            ConfigStore.setConfigValue(OaConstants.debugPanelKey, "0");
            hdebug.setChecked(false);
        } else {
            ConfigStore.setConfigValue(OaConstants.debugPanelKey, "1");
            hdebug.setChecked(true);
        }
    }

    @OnClick(R.id.btn_debug)
    public void setDebug() {
        // The current sb state picks the method: unchecked asks to open the tool, checked asks to
        // close it.
        if (!sb.isChecked()) {
            params.clear();
            params.put("method", "openTestTool");
        } else {
            params.clear();
            params.put("method", "closeTestTool");
        }
        // This request passes the activity's context, while the two requests below pass the
        // application context.
        PluginRegistry.getInstance().invokeByPath(pageControl.getContext(), "testtool.provider.operation", params, new ResponseCallback() {
            @Override
            public void onResponse(Object obj) {
                JsonObject data = (JsonObject) obj;
                handleResponse(data);

            }

            public void handleResponse(JsonObject data) {
                int isOpen = data.get("isOpen").getAsInt();
                // Only an isOpen value of 1 changes the switch here. Unchecking is left to the
                // response handler in requestCloseCallBack.
                if (isOpen == 1) {
                    sb.setChecked(true);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject errorData) {

            }
        });
    }

    @Override
    public void onNbRight(View navButtonView, int buttomFlag) {
        super.onNbRight(navButtonView, buttomFlag);
        // Every row of both lists is joined into one string, each row followed by a newline, and
        // copied to the clipboard.
        String text = "";
        for (String str : platformItems) {
            text += str + "\n";
        }
        for (String str : pluginItems) {
            text += str + "\n";
        }
        ClipboardUtil.copyText(getContext(), text);
        toast(getString(R.string.copy_success));
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The long-pressed list decides which item list the position indexes into. Returning false
        // leaves the long click unconsumed.
        if (parent == lvPlatform) {
            DialogHelper.showDialog(getContext(), platformItems.get(position), "", true, getString(R.string.copy),
                    getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ClipboardUtil.copyText(getContext(), platformItems.get(position));
                            toast(getString(R.string.copy_success));
                        }
                    }, null);
        } else if (parent == lvPlugin) {
            DialogHelper.showDialog(getContext(), pluginItems.get(position), "", true, getString(R.string.copy),
                    getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ClipboardUtil.copyText(getContext(), pluginItems.get(position));
                            toast(getString(R.string.copy_success));
                        }
                    }, null);
        }
        return false;
    }

    //setCloseCallBack
    private void requestCloseCallBack() {
        // Any response to this request unchecks sb, whatever the response contains.
        params.clear();
        params.put("method", "setCloseCallBack");
        PluginRegistry.getInstance()
                .invokeByPath(pageControl.getContext().getApplicationContext(),
                        "testtool.provider.operation", params, new ResponseCallback() {
                            @Override
                            public void onResponse(Object obj) {
                                JsonObject data = (JsonObject) obj;
                                handleResponse(data);
                            }

                            public void handleResponse(JsonObject data) {
                                sb.setChecked(false);
                            }

                            @Override
                            public void onFailure(int errorcode, @Nullable String msg,
                                                  @Nullable JsonObject errorData) {

                            }
                        });
    }

    //getIsOpenTestTool
    private void requestTestToolState() {
        params.clear();
        params.put("method", "getIsOpenTestTool");
        PluginRegistry.getInstance()
                .invokeByPath(pageControl.getContext().getApplicationContext(),
                        "testtool.provider.operation", params, new ResponseCallback() {
                            @Override
                            public void onResponse(Object obj) {
                                JsonObject data = (JsonObject) obj;
                                handleResponse(data);
                            }

                            public void handleResponse(JsonObject data) {
                                // The switch mirrors isOpenTestTool: 1 checks it, and any other
                                // number unchecks it.
                                int isOpen = data.get("isOpenTestTool").getAsInt();
                                sb.setChecked(isOpen == 1);
                            }

                            @Override
                            public void onFailure(int errorcode, @Nullable String msg,
                                                  @Nullable JsonObject errorData) {

                            }
                        });
    }

    @Override
    protected void onDestroy() {
        if (pageControl != null) {
            pageControl = null;
        }
        super.onDestroy();

    }
}
