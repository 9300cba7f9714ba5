/*
 * Handles an open-page request. It reads pageurl, orientation and pagestyle from the parameter map
 * and starts EJSWebLoader with an EJSBean built from them. An ejs_orientation query value in the
 * URL overrides the passed orientation. If a callback is given, it gets a null response once the
 * activity start has been requested.
 */
package com.quaralia.ejs.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 新页面打开Action
 */
public class OpenNewPageAction extends PluginAction {
    @Override
    public void invoke(Context context, Map<String, String> parameter, ResponseCallback<JsonObject> callback) {
        if (checkNotNull(parameter, callback)) {
            String pageUrl = parameter.get("pageurl");
            String orientation = parameter.get("orientation");
            String pageStyle = parameter.get("pagestyle");

            if (checkNotNull(pageUrl, callback)) {
                Uri uri = Uri.parse(pageUrl);
                if (uri != null) {
                    // 获取Url参数中的页面显示方向
                    String urlOrientation = uri.getQueryParameter("ejs_orientation");
                    // A non-empty URL value wins: pageurl "a.html?ejs_orientation=0" with
                    // orientation "1" leaves orientation as "0".
                    if (!TextUtils.isEmpty(urlOrientation)) {
                        orientation = urlOrientation;
                    }
                }

                Intent intent = new Intent(context, EJSWebLoader.class);
                EJSBean bean = new EJSBean(pageUrl);

                if (!TextUtils.isEmpty(orientation)) {
                    // Orientation is parsed with 1 given as the default and is also put on the
                    // intent as its own extra, besides being stored in the bean.
                    bean.orientation = ParseUtil.toIntWithDefault(orientation, 1);
                    intent.putExtra("orientation", bean.orientation);
                }
                // Page style goes only into the bean; it gets no separate intent extra.
                if (!TextUtils.isEmpty(pageStyle)) {
                    bean.pageStyle = ParseUtil.toIntWithDefault(pageStyle, 1);
                }
                intent.putExtra("bean", bean);
                context.startActivity(intent);
                if (callback != null) {
                    callback.onResponse(null);
                }
            }
        }
    }
}
