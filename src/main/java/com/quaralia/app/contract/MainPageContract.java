/*
 * Declares the roles for main-page tabs, each a MainPageBean, paired with a current index. The
 * model loads tabs, icons and titles through separate ResponseCallback calls and saves a page list
 * together with its index. The view's setPages and the navigator's showPageFragment take the same
 * list-and-index pair.
 */
package com.quaralia.app.contract;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.quaralia.app.bean.MainPageBean;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.BasePresenter;

import java.util.List;

public interface MainPageContract {
    interface MainPageView extends BasePresenter {
        void setPages(List<MainPageBean> pages, int currentIndex);
        MainPageBean getPage(int index);
        void onDestroy();
        void setupPages();
    }

    interface MainPageModel {
        List<MainPageBean> getPages();
        int getCurrentIndex();
        boolean isEditable();
        boolean isTabsChanged();

        void loadTabs(Context context, ResponseCallback callback);
        void loadPageIcons(Context context, ResponseCallback callback);
        void loadPageTitles(Context context, ResponseCallback callback);

        void saveTabs(List<MainPageBean> pages, int currentIndex);
    }

    interface MainPageNavigator {
        void showPageFragment(List<MainPageBean> pages, int currentIndex);
        void goModifyPwd();
        void setTips(Fragment fragment, Object tips);
    }
}
