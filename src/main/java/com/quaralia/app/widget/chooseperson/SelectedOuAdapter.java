/*
 * Lists the departments held in SelectionManager's ouList and lets each one be removed with its
 * delete button. The list is read directly on every bind and every count rather than copied, so
 * removals show up at once. Removing the last department asks the hosting ChooseOrderActivity to
 * update its visibility.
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

import java.util.Map;

public class SelectedOuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private class SelectedOuViewHolder extends RecyclerView.ViewHolder {
        public TextView ouNameView;
        public TextView countView;
        public Button deleteButton;

        private SelectedOuViewHolder(View view) {
            super(view);
            ouNameView = (TextView) view.findViewById(R.id.choose_ou_name_tv);
            countView = (TextView) view.findViewById(R.id.choose_tv_count);
            deleteButton = (Button) view.findViewById(R.id.choose_ou_delete_btn);
        }
    }


    /**
     * Must be a ChooseOrderActivity, because the delete handler casts it to one.
     */
    private Context context;

    public SelectedOuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final SelectedOuAdapter.SelectedOuViewHolder holder;
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_choose_selected_ou_adapter, parent, false);
        holder = new SelectedOuAdapter.SelectedOuViewHolder(view);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is removed at the holder's layout position, and then the whole list is
                // redrawn because every later row shifts up by one.
                SelectionManager.getInstance().ouList.remove(holder.getLayoutPosition());
                notifyDataSetChanged();

                // Only the removal that empties the list triggers the activity's visibility
                // update.
                if (SelectionManager.getInstance().ouList.size() <= 0) {
                    //最后一个删除的时候页面恢复
                    ((ChooseOrderActivity) context).updateVisibility();
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Map<String, String> item = SelectionManager.getInstance().ouList.get(position);
        SelectedOuAdapter.SelectedOuViewHolder viewHolder = (SelectedOuAdapter.SelectedOuViewHolder) holder;

        viewHolder.ouNameView.setText(item.get("ouname"));
        viewHolder.countView.setText(item.get("usercount"));

    }

    @Override
    public int getItemCount() {
        return SelectionManager.getInstance().ouList.size();
    }
}
