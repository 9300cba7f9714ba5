/*
 * Lists chosen groups or discussion groups by name, each with a delete button that removes it from
 * the list passed in. The adapter works on the caller's list directly, so the list's owner sees
 * every deletion. After the last entry is removed, it tells the hosting ChooseOrderActivity to
 * update its views.
 */
package com.quaralia.app.widget.chooseperson;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.app.R;

import java.util.List;
import java.util.Map;

/**
 * 已选群组或讨论组列表：名称、删除按钮
 */
public class ChooseGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public Button deleteButton;

        private GroupViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.choose_ou_name_tv);
            deleteButton = (Button) view.findViewById(R.id.choose_ou_delete_btn);
        }
    }

    private Context context;
    private List<Map<String, String>> items;

    public ChooseGroupAdapter(Context context, List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_choose_selected_ou_adapter, parent, false);
        final GroupViewHolder holder = new GroupViewHolder(view);
        // The shared row layout has a count label, which is hidden for groups.
        view.findViewById(R.id.choose_tv_count).setVisibility(View.GONE);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // A holder with no adapter position, e.g. during a pending layout change, is
                // ignored so that no wrong item gets removed.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                items.remove(position);
                notifyDataSetChanged();

                // The context must be a ChooseOrderActivity when the list empties, or this cast
                // fails.
                if (items.size() <= 0) {
                    //最后一个删除的时候页面恢复
                    ((ChooseOrderActivity) context).updateVisibility();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, String> item = items.get(position);
        // Room names take priority over group names; an item with neither gets null as its name.
        String name = item.containsKey("roomname") ? item.get("roomname") : item.get("groupname");
        ((GroupViewHolder) holder).nameView.setText(name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
