/*
 * Starts RtspPlayerActivity using the title, content URL and optional RTSP mode taken from the
 * request map. Nothing is started unless both the map and ContentURL pass checkNotNull.
 */
package com.quaralia.rtspplayer.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.plugin.PluginAction;
import com.quaralia.rtspplayer.view.RtspPlayerActivity;
import com.google.gson.JsonObject;

import java.util.Map;

public class RtspPlayerAction extends PluginAction {

    @Override
    public void invoke(Context context, Map<String, String> map, ResponseCallback<JsonObject> callback) {
        if(checkNotNull(map, callback)){
            String PAGE_TITLE = map.get("PAGE_TITLE");
            String ContentURL = map.get("ContentURL");
            String RtspSettings = map.get("RtspSettings");
            if(checkNotNull(ContentURL, callback)){
                Intent intent = new Intent(context, RtspPlayerActivity.class);
                if (!TextUtils.isEmpty(RtspSettings)) {//RTSP설정 필요한 경우 전송
                    // The activity reads 1 when this extra is absent, and the fallback 1 here
                    // gives the same value, so only an explicit other number changes the mode.
                    int settings = ParseUtil.toIntWithDefault(RtspSettings, 1);
                    intent.putExtra("RtspSettings", settings);
                }
                // PAGE_TITLE is not checked, so it is put as an extra even when null.
                intent.putExtra("PAGE_TITLE",PAGE_TITLE);
                intent.putExtra("ContentURL",ContentURL);
                context.startActivity(intent);
            }
        }
    }
}
