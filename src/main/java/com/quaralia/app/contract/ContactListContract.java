/*
 * Declares the presenter, view and model roles for a list of groups with a do-not-disturb switch;
 * the model keeps the groups as string-to-object maps and reports loading and switching through
 * ResponseCallback.
 */
package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * 消息类型列表（免打扰开关）
 */
public interface ContactListContract {

    interface Presenter {
        void refresh();

        void load(Boolean noDisturb, int position);

        void release();
    }

    interface View2 {
        void showGroups(List<Map<String, Object>> groups);
    }

    interface Model {
        List<Map<String, Object>> getGroups();

        void loadGroups(ResponseCallback callback);

        void setNoDisturb(Boolean enable, int index, ResponseCallback callback);
    }
}
