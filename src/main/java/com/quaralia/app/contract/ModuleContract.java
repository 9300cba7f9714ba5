/*
 * Declares the roles for a module search: the presenter takes a keyword, and the model loads a
 * count for it through a callback tagged with a request id. The model also holds modules and menu
 * entries, and the view shows modules, menus or a message.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;
import java.util.Map;

public interface ModuleContract {
    interface Presenter extends BasePresenter {
        void submit(String keyword);

        void onDestroy();
    }

    interface IView {
        void showModules(List<ModuleBean> modules);

        void showMenus(List<Map<String, String>> results);

        void showMessage(String title);
    }

    interface Model {
        int getCount();

        List<ModuleBean> getModules();

        List<Map<String, String>> getMenus();

        void loadCount(Context context, String keyword, ResponseCallback<Integer> callback, int requestId);
    }
}
