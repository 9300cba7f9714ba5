/*
 * Supplies a fixed list of fragments to a ViewPager by index; the page count is the list size and
 * every page title is empty.
 */
package com.quaralia.ui.component.filechoose.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FilePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FilePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
