package com.quaralia.ui.baseactivity.control;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.ad;

public interface ActivityControl {
    void onCreate();

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    View createContentView(LayoutInflater inflater, ViewGroup container);

    void onStart();

    void onStop();

    void onDestroy();

    void finish();

    void onRefresh();

    void setContentRes(int resID);

    void setContentView(View view);

    void setCancelable(boolean cancelable);

    void setCallback(b.b_2<ad> callback);

    View findViewById(int id);

    void setEnabled(boolean enabled);

    void setVisible(boolean visible);

    void showMessage(String message);

    int getStatusCode();

    boolean isActive();

    void onResume();

    void onPause();

    void setLoading(Boolean loading);

    View getHeader();

    View getBody();

    View getFooter();

    TopBarControl getTopBar();

    Context getContext();

    BottomControl.SearchListener getSearchBar();

    BottomControl getSearchHost();

    void setTopBar(TopBarControl topbar);

    void setTitle(String title);

    void setHint(String label);

    Activity getActivity();

    Fragment getFragment();

    void loadData();

}
