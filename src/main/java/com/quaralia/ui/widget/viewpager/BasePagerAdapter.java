/*
 * ViewPager adapter over a list of pages, each of which supplies a View. instantiateItem adds the
 * page's view to the container and returns it as the key, isViewFromObject matches that key by
 * identity, and destroyItem removes the same view.
 */
package com.quaralia.ui.widget.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以View为页面的ViewPager适配器
 */
public class BasePagerAdapter extends PagerAdapter {

    private List<BasePage> pages;

    public interface BasePage {
        View getView();
    }

    public BasePagerAdapter(List<BasePage> pages) {
        // The list is kept by reference, so after changing it, notifyDataSetChanged must be
        // called.
        this.pages = pages;
    }

    public List<BasePage> getPages() {
        return pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position).getView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
