package com.quaralia.ejs.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.widget.cardview.CardView;

public class EJSCardView extends CardView {
    public EJSCardView(Context context) {
        super(context);
    }

    public void showFragment(AppCompatActivity act, EJSBean itemBean, int containerId, int index) {
        Fragment fragment = createFragment(act, itemBean, containerId, index);
        if (fragment != null) {
            attachFragment(act, fragment, containerId, index, (cardBean.getId() + ":" + itemBean.pageUrl));
        }
    }

    private Fragment createFragment(AppCompatActivity act, EJSBean itemBean, int containerId, int index) {
        if (act == null || itemBean == null || cardBean == null) {
            return null;
        }
        itemBean.pageStyle = -1;
        String tag = cardBean.getId() + ":" + itemBean.pageUrl;
        FragmentManager manager = act.getSupportFragmentManager();
        Fragment resultFragment = manager.findFragmentByTag(tag);
        // 移除已存在的同名Fragment，再新建
        if (resultFragment != null) {
            manager.beginTransaction().remove(resultFragment).commit();
        }
        resultFragment = EJSWebFragment.newInstance(itemBean, containerId, index, this);
        return resultFragment;
    }
}
