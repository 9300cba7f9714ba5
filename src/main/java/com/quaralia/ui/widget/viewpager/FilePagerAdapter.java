/*
 * Adds nothing to BasePagerAdapter; the page list goes straight to its constructor.
 */
package com.quaralia.ui.widget.viewpager;

import java.util.List;

/**
 * 以View为页面的ViewPager适配器（{@link BasePagerAdapter}的旧名，页面类型为同一个BasePage）
 */
public class FilePagerAdapter extends BasePagerAdapter {

    public FilePagerAdapter(List<BasePage> pages) {
        super(pages);
    }
}
