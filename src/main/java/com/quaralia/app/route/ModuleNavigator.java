/*
 * Routes a module entry to one of three destinations in a fixed order. A menukey of "scan" opens
 * the scan screen. A non-empty h5Enter opens a web page through the plugin registry path
 * "ejs.provider.openNewPage". Otherwise androidEnter is loaded by class name and started as an
 * Activity. Module params become query pairs for H5 pages and Intent extras for native pages. Scan
 * text comes back through handleQrResult, which tries the "ccim" plugin first when that feature is
 * on. The ActivityControl supplies context, fragment, activity and toasts, and release clears it.
 */
package com.quaralia.app.route;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.bean.ModuleLoadBean;
import com.quaralia.app.bean.ParamBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模块导航器 - 统一管理所有模块的页面跳转逻辑
 * <p>
 * 职责：
 * <ul>
 * <li>模块Intent创建</li>
 * <li>H5页面跳转</li>
 * <li>页面参数传递</li>
 * <li>扫码处理</li>
 * </ul>
 */
public class ModuleNavigator {

    /**
     * Menu key that marks the scan entry; compared with TextUtils.equals, so a null menukey never
     * matches.
     */
    private final String scanType = "scan";

    /**
     * Source of Context, Fragment, Activity and toasts for every navigation; set to null by
     * release.
     */
    private ActivityControl control;

    public ModuleNavigator(ActivityControl control) {
        this.control = control;
    }

    /**
     * 打开模块页面
     *
     * @param module 模块信息
     */
    public void openModule(ModuleLoadBean module) {
        // A null module is ignored without error.
        if (module == null) {
            return;
        }

        // 1. 尝试处理特殊模块（扫码等）
        if (tryStartScan(module.menukey)) {
            // Scan takes priority, so a module keyed "scan" is never opened as H5 or native even
            // when it has entries for those.
            return;
        }

        // 2. 尝试 H5 打开方式
        if (tryOpenH5Module(module)) {
            // An H5 entry wins over androidEnter when both are set.
            return;
        }

        // 3. 尝试 Native 打开方式
        Intent moduleIntent = buildModuleIntent(control.getContext(), module);
        if (moduleIntent != null) {
            control.getContext().startActivity(moduleIntent);
        }
    }

    /**
     * 尝试打开 H5 模块
     */
    private boolean tryOpenH5Module(ModuleLoadBean module) {
        if (TextUtils.isEmpty(module.h5Enter)) {
            // Returning false lets openModule fall through to the native path.
            return false;
        }

        // 构建 H5 页面 URL
        String pageUrl = appendParams(module.h5Enter, module.params);

        // The plugin reads the address from "pageurl"; e.g. h5Enter "/a.html" with param id=7
        // sends "/a.html?id=7".
        Map<String, String> params = new HashMap<>();
        params.put("pageurl", pageUrl);
        openPluginPage(params);

        // True as soon as the request is dispatched; a later plugin failure only toasts and does
        // not fall back to native.
        return true;
    }

    /**
     * 打开页面
     *
     * @param pageUrl 页面URL
     */
    public void openPage(String pageUrl, boolean isFullScreen) {
        // A null or empty URL opens nothing.
        if (TextUtils.isEmpty(pageUrl)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("pageurl", pageUrl);
        if (isFullScreen) {
            // "pagestyle" is added only for full-screen requests; other calls send "pageurl"
            // alone.
            params.put("pagestyle", "2");
        }
        openPluginPage(params);
    }

    /**
     * 打开插件页面的统一方法
     *
     * @param params H5页面参数
     */
    private void openPluginPage(Map<String, String> params) {
        // Dispatches by path string through PluginRegistry; failures toast the plugin's message.
        PluginRegistry.getInstance().invokeByPath(control.getContext(), "ejs.provider.openNewPage", params, new ResponseCallback() {
            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject extraData) {
                // control may have been cleared by release before this asynchronous failure
                // arrives.
                if (control != null) {
                    control.toast(errorMessage);
                }
            }

            @Override
            public void onResponse(Object obj) {
                // The response is cast to JsonObject and passed to an empty handler, so success
                // has no further effect here.
                handleResponse((JsonObject) obj);
            }

            public void handleResponse(JsonObject object) {
            }
        });
    }

    /**
     * 构建模块 Intent
     *
     * @param context 上下文
     * @param module 模块信息
     * @return Intent
     */
    public Intent buildModuleIntent(Context context, ModuleLoadBean module) {
        // A null module yields null, which openModule treats as nothing to start.
        if (module == null) {
            return null;
        }

        // Native 打开方式
        if (!TextUtils.isEmpty(module.androidEnter)) {
            try {
                // androidEnter must be a fully qualified class name such as "a.b.FooActivity".
                Class<?> targetClass = Class.forName(module.androidEnter);
                return createIntent(context, targetClass, module.params);
            } catch (ClassNotFoundException e) {
                // A missing class is only logged, and the method then returns null.
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 创建 Intent
     *
     * @param context 上下文
     * @param targetClass 目标类
     * @param params 参数列表
     * @return Intent
     */
    public Intent createIntent(Context context, Class targetClass, List<ParamBean> params) {
        Intent intent = null;
        if (targetClass != null) {
            // Each param becomes an extra under its name; a later param with the same name
            // overwrites the earlier one.
            intent = new Intent(context, targetClass);
            if (params != null) {
                for (ParamBean param : params) {
                    intent.putExtra(param.name, param.value);
                }
            }
        }
        // Null when targetClass is null.
        return intent;
    }

    /**
     * 追加参数到 URL
     */
    private String appendParams(String url, List<ParamBean> params) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // Collects "&name=value" for each param in list order.
        String paramsStr = "";
        if (params != null) {
            for (ParamBean param : params) {
                paramsStr += "&" + param.name + "=" + param.value;
            }

            // With no query yet, the first '&' becomes '?': "/p.html" with a=1,b=2 gives
            // "/p.html?a=1&b=2", while "/p.html?x=0" gives "/p.html?x=0&a=1&b=2".
            if (!url.contains("?")) {
                paramsStr = paramsStr.replaceFirst("&", "?");
            }

            // An empty list leaves paramsStr empty, so the URL comes back unchanged.
            return url + paramsStr;
        }

        return url;
    }

    /**
     * 尝试启动扫码
     */
    private boolean tryStartScan(String menuKey) {
        // True tells openModule the module was handled and must not be opened another way.
        if (TextUtils.equals(menuKey, scanType)) {
            startScan();
            return true;
        }
        return false;
    }

    /**
     * 启动扫码
     */
    public void startScan() {
        // The Fragment host is tried first, then the Activity; if both are null nothing starts.
        if (control.getFragment() != null) {
            ScanCaptureActivity.go(control.getFragment());
        } else if (control.getActivity() != null) {
            ScanCaptureActivity.go(control.getActivity());
        }
    }

    /**
     * 处理扫码结果
     */
    public void handleQrResult(String result) {
        // Empty or null scan results are dropped.
        if (!TextUtils.isEmpty(result)) {
            // ccim插件可用时交由其处理扫码结果，失败时按页面地址打开
            if (com.quaralia.core.util.misc.UserSession.getInstance().isFeatureEnabled("ccim")) {
                // Asks the ccim plugin to run "goOtherClientLogin" with the raw scanned text.
                Map<String, String> params = new HashMap<>();
                params.put("method", "goOtherClientLogin");
                params.put("qrcoderesult", result);
                PluginRegistry.getInstance().invokeByPath(control.getContext(), "ccim.provider.openNewPage", params, new ResponseCallback() {
                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject extraData) {
                        // Any ccim failure falls back to opening the scanned text as a page
                        // address, the same as when ccim is off.
                        Map<String, String> params = new HashMap<>();
                        params.put("pageurl", result);
                        openPluginPage(params);
                    }

                    @Override
                    public void onResponse(Object obj) {
                        handleResponse((JsonObject) obj);
                    }

                    public void handleResponse(JsonObject object) {
                    }
                });
            } else {
                // Without ccim, the scanned text itself is used as the page address.
                Map<String, String> params = new HashMap<>();
                params.put("pageurl", result);
                openPluginPage(params);
            }
        }
    }

    public void release() {
        // Drops the control reference held by this navigator.
        if (control != null) {
            control = null;
        }
    }
}
