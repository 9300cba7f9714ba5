/*
 * Hosts a page that opens a chat with the user's own computer. clickComputer() reads the user's
 * sequenceid from the session and picks the ccim plugin when that feature is enabled, qim
 * otherwise. It then asks that plugin's provider to open a goChatting page with user type 7 and
 * the "my PC" name; failures are shown as toasts.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.FrmBaseFragment;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录“我的电脑”（文件传输助手）：打开与自己电脑端的会话
 */
public class ChatDeviceFragment extends FrmBaseFragment {

    public static ChatDeviceFragment newInstance() {
        ChatDeviceFragment fragment = new ChatDeviceFragment();
        Bundle args = new Bundle();
        args.putInt("pageStyle", -1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_chatdevice_fragment);
        // Hides the navigation bar and reports the page ready right after the layout is set.
        pageControl.hideNbBar();
        pageControl.onInitFinished();
    }

    /**
     * 点击“我的电脑”
     */
    public void clickComputer() {
        String sequenceid = UserSession.getInstance().getUserInfo().optString("sequenceid");
        // Without a sequenceid there is no chat target, so a data-error toast is shown instead.
        if (TextUtils.isEmpty(sequenceid)) {
            toast(getString(R.string.org_user_data_error));
            return;
        }
        // The feature flag picks which chat plugin receives the request.
        String imChannel = UserSession.getInstance().isFeatureEnabled("ccim") ? "ccim" : "qim";
        Map<String, String> params = new HashMap<>();
        params.put("method", "goChatting");
        params.put("sequenceid", sequenceid);
        params.put("name", getString(R.string.org_mypc));
        // The sequenceid is the user's own, so the chat opens with the user's own device rather
        // than another person.
        params.put("usertype", "7");
        PluginRegistry.getInstance().invokeActionWithData(getContext(), imChannel, "provider", "openNewPage", params,
                new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorText, @Nullable JsonObject data) {
                        toast(errorText);
                    }
                });
    }
}
