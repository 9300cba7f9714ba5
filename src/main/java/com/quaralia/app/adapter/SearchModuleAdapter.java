/*
 * Shows the modules the search page can search in, one row per ModuleBean with its logo and name.
 * onCreateViewHolder inflates the row and forwards clicks using the position found at click time.
 * onBindViewHolder sets the module name and loads the logo through the shared image loader.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 搜索页的可搜索模块（图标、名称）
 */
public class SearchModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the icon and name views of one module row.
     */
    private class ModuleViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;

        ModuleViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            titleView = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    private Context context;
    /**
     * Held by reference; the owner must call a notify method after changing the list.
     */
    private List<ModuleBean> modules;
    private ItemClickListener itemClickListener;

    public SearchModuleAdapter(Context context, List<ModuleBean> modules) {
        this.context = context;
        this.modules = modules;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_search_module_adapter, parent, false);
        final ModuleViewHolder holder = new ModuleViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the position at click time keeps recycled rows correct; clicks with
                // NO_POSITION are dropped.
                int position = holder.getAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(SearchModuleAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ModuleBean module = modules.get(position);
        ModuleViewHolder viewHolder = (ModuleViewHolder) holder;
        viewHolder.titleView.setText(module.modulename);
        // The logo path is resolved by the user session before loading, with image options built
        // from img_apply_normal.
        ImageLoader.getInstance().displayImage(UserSession.getInstance().resolveUrl(module.logo), viewHolder.iconView,
                AppContext.getImageOptions(R.mipmap.img_apply_normal));
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }
}
