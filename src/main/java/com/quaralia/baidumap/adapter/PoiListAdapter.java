/*
 * Binds each PoiInfoBean in the list to a row showing its name and its address followed by the
 * name and "附近" (nearby), with a selection icon shown only for the selected entry.
 */
package com.quaralia.baidumap.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.baidumap.R;
import com.quaralia.baidumap.bean.PoiInfoBean;
import com.quaralia.baidumap.widget.recyclerview.CommonAdapter;
import com.quaralia.baidumap.widget.recyclerview.base.ViewHolder;

import java.util.List;

public class PoiListAdapter extends CommonAdapter {

    public PoiListAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_address = holder.getView(R.id.tv_address);
        ImageView img_position_select = holder.getView(R.id.img_position_select);

        // The bean is read from getDatas() by position, so the list must hold PoiInfoBean objects
        // or this cast throws.
        PoiInfoBean poiInfoBean = (PoiInfoBean) getDatas().get(position);
        tv_name.setText(poiInfoBean.poiInfo.name);
        tv_address.setText(poiInfoBean.poiInfo.address + poiInfoBean.poiInfo.name + "附近");
        if (poiInfoBean.isSelect) {
            img_position_select.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so rows line up whether or not they are selected.
            img_position_select.setVisibility(View.INVISIBLE);
        }
    }
}
