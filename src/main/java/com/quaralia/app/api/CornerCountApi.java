/*
 * Requests the count list for a given type string. It posts to the URL the caller passes or, when
 * that is empty, to the session's business REST URL.
 */
package com.quaralia.app.api;

import android.text.TextUtils;

import com.quaralia.core.net.ApiServiceFactory;
import com.quaralia.core.util.misc.UserSession;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class CornerCountApi {

    /**
     * A null URL passes through unchanged, because the slash is only appended to a non-null value.
     */
    private static String getBaseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = UserSession.getInstance().getBusinessRestUrl();
        }
        if (url != null && !url.endsWith("/")) {
            url += "/";
        }
        return url;
    }

    /**
     * 获取消息数量
     */
    public static Call<ResponseBody> getCornerCount(String url, String typeStr) {
        CornerCountService api = ApiServiceFactory.request(getBaseUrl(url), CornerCountService.class);
        if (api == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("typestr", typeStr);
        return api.getCornerCountList(params.toString());
    }
}
