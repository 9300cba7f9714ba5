/*
 * Lists chosen people with avatar, name, optional title and a delete button, working directly on
 * the list it is given. Deleting removes the entry from that list and redraws. When the list
 * becomes empty, the adapter tells the hosting ChooseOrderActivity to update its views, so it must
 * be created with that activity as its context.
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
import com.quaralia.core.util.common.AvatarUtils;
import com.quaralia.core.util.misc.UserSession;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

/**
 * 已选人员列表：头像、姓名、删除按钮，可拖动排序
 */
public class SelectedPersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the row views, which are looked up once per created row so that binding doesn't search
     * the view tree again.
     */
    private class SelectedPersonViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView avatarView;
        public TextView tagView;
        public TextView nameView;
        public TextView titleView;
        public Button deleteButton;

        private SelectedPersonViewHolder(View view) {
            super(view);
            avatarView = (RoundedImageView) view.findViewById(R.id.choose_iv);
            tagView = (TextView) view.findViewById(R.id.choose_tv);
            nameView = (TextView) view.findViewById(R.id.choose_person_tv);
            titleView = (TextView) view.findViewById(R.id.choose_person_title_tv);
            deleteButton = (Button) view.findViewById(R.id.choose_person_delete_btn);
        }
    }

    private Context context;
    private List<Map<String, String>> personList;

    public SelectedPersonAdapter(Context context, List<Map<String, String>> personList) {
        this.context = context;
        this.personList = personList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_choose_selected_person_adapter, parent, false);
        final SelectedPersonViewHolder holder = new SelectedPersonViewHolder(view);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // Taps on a holder without a current adapter position, e.g. while a layout change
                // is pending, are ignored so that no other entry is removed.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                personList.remove(position);
                // The whole list is redrawn, so rows after the removed one bind to their new
                // positions.
                notifyDataSetChanged();

                if (personList.size() <= 0) {
                    //最后一个删除的时候页面恢复
                    ((ChooseOrderActivity) context).updateVisibility();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, String> item = personList.get(position);
        SelectedPersonViewHolder viewHolder = (SelectedPersonViewHolder) holder;
        String displayName = item.get("displayname");
        viewHolder.nameView.setText(displayName);
        String title = item.get("title");
        // A null title is shown as empty text, and both null and empty hide the title view, e.g.
        // the title Manager shows while an empty title hides.
        viewHolder.titleView.setText(title == null ? "" : title);
        viewHolder.titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        // The photo path is resolved through the session before display, and the avatar helper
        // also receives the display name and the tag view.
        AvatarUtils.showAvatar(viewHolder.avatarView, viewHolder.tagView, displayName,
                UserSession.getInstance().resolveUrl(item.get("photourl")));
    }

    @Override
    public int getItemCount() {
        return personList.size();
    }
}
