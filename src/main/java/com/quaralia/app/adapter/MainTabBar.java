/*
 * Builds a row of tabs from MainPageBean entries and keeps their selected state and badges in
 * step. setup must run first: it records the parent layout, inflates one tab per bean into the
 * ll_tab container and tags each tab with a TabHolder, which every later call fetches by child
 * index. Tab clicks are reported by index to the given listener, while selectTab, setBadgeNumber
 * and setBadgeDot update icons, title colour and badges, doing nothing while the parent layout is
 * not visible.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.bean.MainPageBean;
import com.quaralia.ui.widget.BadgeView;

import java.util.List;

/**
 * main page tab bar
 *
 * @see MainPageBean
 */
public class MainTabBar {

    public interface OnTabClickListener {
        void OnClickTab(final int tab);
    }

    private Context context;
    //  parent container
    private LinearLayout parentLayout;
    //  tab container
    private LinearLayout tabContainer;
    /**
     * Both colours stay 0 until setTabColor runs, and selectTab leaves title colours untouched
     * while they are 0.
     */
    private int selectedColor;
    private int normalColor;

    public MainTabBar(Context context) {
        this.context = context;
    }

    public void setup(LinearLayout rootView, List<MainPageBean> list, final OnTabClickListener listener) {
        parentLayout = rootView;
        tabContainer = (LinearLayout) rootView.findViewById(R.id.ll_tab);

        for (int idx = 0; idx < list.size(); idx++) {
            MainPageBean bean = list.get(idx);
            View contentView = View.inflate(context, R.layout.wpl_maintab_adapter, null);
            TabHolder tabHolder = new TabHolder();
            tabHolder.selectedIcon = (ImageView) contentView.findViewById(R.id.iv_selected);
            tabHolder.unselectedIcon = (ImageView) contentView.findViewById(R.id.iv_unselected);
            tabHolder.titleText = (TextView) contentView.findViewById(R.id.tv_tab);
            // The tab index is stored on the title view; the click handler below reads it back
            // from there.
            tabHolder.titleText.setTag(Integer.valueOf(idx));
            tabHolder.dotView = contentView.findViewById(R.id.tips);

            tabHolder.badgeView = (BadgeView) contentView.findViewById(R.id.tv_tips);
            // Badge and dot start hidden; only setBadgeNumber and setBadgeDot reveal them.
            tabHolder.badgeView.setVisibility(View.INVISIBLE);
            tabHolder.dotView.setVisibility(View.INVISIBLE);

            tabHolder.titleText.setText(bean.title);
            tabHolder.selectedIcon.setImageResource(bean.selectedImageId);
            tabHolder.unselectedIcon.setImageResource(bean.unselectedImageId);
            // Every tab gets the same layout weight of 1, so the tabs split the container's spare
            // space evenly.
            contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            //  bind data holder
            contentView.setTag(tabHolder);
            //  add to parent
            tabContainer.addView(contentView);
            //  bind click listener
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Integer tag set during setup is unboxed here, so the index comes from
                    // the clicked tab's own title view rather than from the loop variable.
                    int onClickIndex = (int) v.findViewById(R.id.tv_tab).getTag();
                    if (listener != null) {
                        listener.OnClickTab(onClickIndex);
                    }
                }
            });
        }
    }

    public class TabHolder {
        ImageView selectedIcon;
        ImageView unselectedIcon;
        TextView titleText;
        BadgeView badgeView;
        View dotView;
    }

    /**
     * Returns null when the child has no tag; idx must be a valid child index, which the badge
     * setters check before calling.
     */
    public TabHolder getTabHolder(int idx) {
        TabHolder tabHolder = null;
        View v = tabContainer.getChildAt(idx);
        Object holder = v.getTag();
        if (holder != null) tabHolder = (TabHolder) holder;
        return tabHolder;
    }

    /**
     * A Boolean toggles the dot, an Integer sets the count, and any other type, null included, is
     * ignored.
     */
    public void updateBadge(int tab, Object object) {
        if (object instanceof Boolean) {
            setBadgeDot(tab, (boolean) object);
        } else if (object instanceof Integer) {
            setBadgeNumber(tab, (int) object);
        }
    }

    public void setBadgeNumber(int tab, int number) {
        // Skipped while the bar is hidden or the index lies outside 0 to getTabCount() - 1.
        if (!isShown() || tab >= getTabCount() || tab < 0) {
            return;
        }
        TabHolder holder = getTabHolder(tab);
        if (null != holder) {
            setBadgeText(holder.badgeView, number);
        }
    }

    public void setBadgeDot(int tab, boolean show) {
        if (!isShown() || tab >= getTabCount() || tab < 0) {
            return;
        }
        TabHolder holder = getTabHolder(tab);
        if (null != holder) {
            setViewShown(holder.dotView, show);
        }
    }

    public boolean isShown() {
        return parentLayout.getVisibility() == View.VISIBLE;
    }

    private void setViewShown(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Counts below 1 hide the badge and counts above 99 read "99+": 0 hides it, 7 shows "7" and
     * 150 shows "99+".
     */
    private void setBadgeText(TextView badgeText, int count) {
        if (count < 1) {
            badgeText.setVisibility(View.INVISIBLE);
        } else {
            badgeText.setVisibility(View.VISIBLE);
            if (count > 99)
                badgeText.setText("99+");
            else
                badgeText.setText(String.valueOf(count));
        }
    }

    public int getTabCount() {
        return tabContainer.getChildCount();
    }

    /**
     * Shows the selected icon on the tab at index and the unselected icon on all others; an index
     * outside the range leaves every tab unselected.
     */
    public void selectTab(int index) {
        if (!isShown()) {
            return;
        }
        for (int idx = 0; idx < getTabCount(); idx++) {
            TabHolder holder = getTabHolder(idx);
            if (idx == index) {
                holder.unselectedIcon.setVisibility(View.GONE);
                holder.selectedIcon.setVisibility(View.VISIBLE);
                if (selectedColor != 0)
                    holder.titleText.setTextColor(selectedColor);
            } else {
                holder.unselectedIcon.setVisibility(View.VISIBLE);
                holder.selectedIcon.setVisibility(View.GONE);
                if (normalColor != 0)
                    holder.titleText.setTextColor(normalColor);
            }
        }
    }

    /**
     * Only the selected colour is configurable; the same call fixes the unselected title colour to
     * gray.
     */
    public void setTabColor(int selectedColor) {
        this.selectedColor = selectedColor;
        this.normalColor = Color.GRAY;
    }
}
