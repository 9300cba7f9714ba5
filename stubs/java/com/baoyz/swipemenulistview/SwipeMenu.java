/*
 * Stand-in for baoyongzhang SwipeMenuListView's com.baoyz.swipemenulistview.SwipeMenu (not served by Maven Central):
 * the items of one row's swipe menu. Items are the library's SwipeMenuItem, committed obfuscated as
 * com.baoyz.swipemenulistview.d (c() title, e() background, f() width).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final Context mContext;
    private final List<d> mItems = new ArrayList<>();
    private int mViewType;

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(d item) {
        mItems.add(item);
    }

    public List<d> getMenuItems() {
        return mItems;
    }

    public d getMenuItem(int index) {
        return mItems.get(index);
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }
}
