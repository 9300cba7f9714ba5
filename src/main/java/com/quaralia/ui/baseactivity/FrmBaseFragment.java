/*
 * The fragment version of FrmBaseActivity. onCreateView creates a BasePageController and returns
 * the view it inflates into the container, so pageControl exists only from then on. Layout, title,
 * nav bar, status page and view lookup forward to the controller without a null check. Loading,
 * toast and lifecycle calls check for null first. Back from the nav bar finishes the host
 * activity.
 */
package com.quaralia.ui.baseactivity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.baseactivity.control.BasePageController;
import com.quaralia.ui.baseactivity.control.BottomControl;
import com.quaralia.ui.baseactivity.control.StatusControl;

public class FrmBaseFragment extends Fragment implements BottomControl.Callback
{
    /**
     * Null until onCreateView; it is replaced by a new controller each time the view is created
     * again.
     */
    public ActivityControl pageControl;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        pageControl = new BasePageController(this, this);
        // Subclasses that override onCreateView must call this first and return its view before
        // calling setLayout.
        return pageControl.initView(inflater, container);
    }


    /**
     * 设置加载布局
     *
     * @param resId 布局资源ID
     */

    public void setLayout(int resId) {
        // Throws NullPointerException if called before onCreateView has set pageControl.
        pageControl.setLayout(resId);
    }

    /**
     * 设置加载布局
     *
     * @param view 布局
     */

    public void setLayout(View view) {
        pageControl.setLayout(view);
    }

    /**
     * 设置title
     *
     * @param title 标题名称
     */

    public void setTitle(String title) {
        pageControl.setTitle(title);
    }

    /**
     * 设置title
     *
     * @param stringId 标题资源id
     */

    public void setTitle(@StringRes int stringId) {
        pageControl.setTitle(getString(stringId));
    }

    /**
     * 获取导航栏
     *
     * @return 顶部导航栏视图
     */

    public BottomControl.NbViewHolder getNbViewHolder() {
        return pageControl.getNbBar().getViewHolder();
    }

    /**
     * 获取多状态view
     *
     * @return 多状态view
     */

    public StatusControl getStatusItem() {
        return pageControl.getStatusPage();
    }

    /**
     * 显示加载动画
     */

    public void showLoading() {
        if (pageControl != null) {
            pageControl.showLoading();
        }
    }

    /**
     * 显示加载动画
     *
     * @param message 动画显示内容
     */

    public void showLoading(String message) {
        if (pageControl != null) {
            pageControl.showLoading(message);
        }
    }

    /**
     * 关闭加载
     */

    public void hideLoading() {
        if (pageControl != null) {
            pageControl.hideLoading();
        }
    }

    /**
     * use Toast to show something.
     */
    public void toast(String text) {
        if (pageControl != null) {
            pageControl.toast(text);
        }
    }

    /**
     * 查找控件
     *
     * @param id 控件的ID
     */

    public View findViewById(int id) {
        // Looks up the view through the controller's layout, so it works only after onCreateView.
        return pageControl.findViewById(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageControl != null) {
            pageControl.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Unlike the activity, the base onDestroy runs before hiding the loading indicator and
        // destroying the controller.
        super.onDestroy();
        hideLoading();
        if (pageControl != null) {
            pageControl.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (pageControl != null) {
            pageControl.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pageControl != null) {
            // Forwarded after the base view is torn down; the controller itself is kept until
            // onCreateView creates it again.
            pageControl.onDestroyView();
        }
    }

    //导航栏
    @Override
    public void onNbLeft(View backView) {

    }

    @Override
    public void onNbTitle(View titleView) {

    }

    @Override
    public void onNbRight(View rightView, int rightId) {

    }

    @Override
    public void onNbSearch(String keyword) {

    }

    @Override
    public void onNbSearchClear() {

    }

    @Override
    public void onNbBack() {
        // getActivity returns null once the fragment is detached, so this is valid only while it
        // is attached.
        getActivity().finish();
    }
}
