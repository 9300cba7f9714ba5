/*
 * Declares side-menu roles. The view fills a caller-supplied LinearLayout with menus and binds
 * header widgets passed to it. The model exposes online state, user info as a String map, menu
 * items and user details. It loads user info or logs out remotely through callbacks typed to
 * JsonObject, and also offers a separate logout with no callback.
 */
package com.quaralia.app.contract;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;
import com.quaralia.ui.widget.DrawableText;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public interface SideMenuContract {
    interface SideMenuView extends BasePresenter {
        void showMenus(LinearLayout menuView);
        void bindHeader(DrawableText nameText, ImageView headerText, TextView statusNameText, LinearLayout statusLayout);
        void toggleMenu();
        void onDestroy();
    }

    interface SideMenuModel {
        boolean isOnline();
        Map<String, String> getUserInfo();
        List<Map<String, String>> getMenuItems();
        String getUserId();
        String getDisplayName();
        String getAvatarUrl();
        void loadUserInfo(ResponseCallback<JsonObject> callback);
        void logoutRemote(ResponseCallback<JsonObject> callback);
        void logout();
    }

    interface SideMenuCallback {
        void onMenuOpened();
        void onMenuClosed();
    }
}
