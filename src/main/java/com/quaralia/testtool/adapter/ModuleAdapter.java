/*
 * Shows a fixed grid of filter keywords taken from the MODULES array, one cell per entry. The item
 * count is the array length, and the adapter holds no other data. Clicks go through the base
 * adapter's item events, so a listener can turn a cell position into its keyword by the same
 * index.
 */
package com.quaralia.testtool.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.testtool.R;
import com.quaralia.ui.widget.recycler.BaseRecyclerAdapter;

/**
 * 日志模块（筛选关键字）网格，顺序与EpointTestLogActivity.moduleNames一致
 */
public class ModuleAdapter extends BaseRecyclerAdapter<ModuleAdapter.ModuleHolder> {

    /**
     * Each string is used as it stands, as the text of a cell; the array order is the cell order.
     */
    private static final String[] MODULES = {"OkHttp", "H5Log", "AppLog", "System.out",
            "com.quaralia.mqttshell.EpointMqttClientServiceImpl", "com.quaralia.im.mqtt"};

    private final Context context;

    public ModuleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return MODULES.length;
    }

    @Override
    public ModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context passed to the constructor rather than the parent's, so the
        // theme comes from that context.
        View view = LayoutInflater.from(context).inflate(R.layout.testtool_module_item, parent, false);
        ModuleHolder holder = new ModuleHolder(view);
        // Without this call, clicks on a cell would not reach the base adapter's item listeners.
        bindItemEvents(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ModuleHolder holder, int position) {
        holder.name.setText(MODULES[position]);
    }

    static class ModuleHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ModuleHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_module_name);
        }
    }
}
