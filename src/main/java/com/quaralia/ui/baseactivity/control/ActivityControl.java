/*
 * Declares the contract a page host fulfils: lifecycle callbacks passed on from the hosting
 * activity or fragment, access to its context and views, and control over the title, bottom search
 * bar, status page, loading indicator, toasts, the network call it tracks, transition animations,
 * status bar styling and a watermark. NavBarControl builds itself from an implementation of this
 * interface through three of its getters.
 */
package com.quaralia.ui.baseactivity.control;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.ResponseBody;
import retrofit2.Call;

public interface ActivityControl {

    View initView(LayoutInflater inflater, ViewGroup container);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onDestroyView();

    void finish();

    void onStartActivity();

    Context getContext();

    Activity getActivity();

    Fragment getFragment();

    View findViewById(int id);

    View getRootView();

    View getBaseContent();

    /**
     * NavBarControl's convenience constructor looks up the search layout, input field and clear
     * button inside this view, so it must contain them.
     */
    View getBody();

    View getContentView();

    void setLayout(int layoutId);

    void setLayout(View view);

    void setTitle(String title);

    void setTitleVisible(boolean visible);

    BottomControl getNbBar();

    void hideNbBar();

    BottomControl.Callback getNbCallback();

    /**
     * NavBarControl takes this as the listener that receives search keywords and clear events, and
     * skips those calls when it is null.
     */
    BottomControl.SearchListener getSearchBar();

    void setShadowVisible(boolean visible);

    StatusControl getStatusPage();

    void setStatusPage(StatusControl statusControl);

    void setShowStatus(boolean show);

    void initPageStatus();

    void onInitFinished();

    void showLoading();

    void showLoading(String text);

    void hideLoading();

    void setShowLoading(boolean show);

    void toast(String text);

    void setCallback(Call<ResponseBody> callback);

    void setEnableSlidClose(boolean enable);

    void setEnterAnimEnabled(boolean anim);

    void setExitAnimEnabled(boolean anim);

    int getStatusBarHeight();

    boolean isImmersive();

    void setStatusBarDarkFont(boolean isDark);

    void setStatusBarVisible(boolean visible);

    void setFitStatusBar(boolean fit);

    void showWatermark();

    void setWaterMark(String waterMark);

    /**
     * false：返回由页面自行处理（如 EJS 页面登记了 OnClickBack/OnClickNbBack），不再滑动关闭页面
     */
    void setBackEnabled(boolean enabled);
}
