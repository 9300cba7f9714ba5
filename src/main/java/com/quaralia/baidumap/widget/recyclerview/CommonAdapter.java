/*
 * Single-layout adapter: every view type inflates the layout id given to the constructor, so
 * subclasses only bind each item in convert.
 */
package com.quaralia.baidumap.widget.recyclerview;

import android.content.Context;

import com.quaralia.baidumap.widget.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 单一布局的RecyclerView适配器，子类只需实现convert
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    protected int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // viewType is ignored here.
        return mLayoutId;
    }

    @Override
    protected abstract void convert(ViewHolder holder, T t, int position);
}
