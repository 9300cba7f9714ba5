/*
 * Backs a ViewPager with the fragments and titles of a list of MainPageBean entries, read by
 * position; indexOfFragment maps a fragment back to its page.
 */
package com.quaralia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quaralia.app.bean.MainPageBean;

import java.util.List;

/**
 * ViewPager adapter：{@link MainPageBean}.
 *
 * @see MainPageBean
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<MainPageBean> pageBeans;

    public MainPagerAdapter(FragmentManager fm, List<MainPageBean> pageBeans) {
        super(fm);
        this.pageBeans = pageBeans;
    }

    @Override
    public Fragment getItem(int position) {
        return pageBeans.get(position).fragment;
    }

    @Override
    public int getCount() {
        return pageBeans.size();
    }

    /**
     * Compares by reference and returns the first matching position, or -1 when the fragment is
     * absent or the list is null; for example the fragment of the third bean yields 2.
     */
    public int indexOfFragment(Fragment f) {
        int index = -1;
        if (pageBeans != null) {
            for (int i = 0; i < pageBeans.size(); i++) {
                if (pageBeans.get(i).fragment == f) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageBeans.get(position).title;
    }
}
