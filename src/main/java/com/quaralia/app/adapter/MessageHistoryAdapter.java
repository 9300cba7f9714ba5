/*
 * Lists the history of one message category; each row is a map of objects shown as an icon, a
 * title, a sender, a relative time and an unread dot. onCreateViewHolder inflates a single layout
 * and forwards clicks and long clicks using the position read at click time. onBindViewHolder
 * reads the map, and a nested "pushinfo" map can replace the title and supply the icon. The type
 * given to the constructor decides whether unread dots can appear at all.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.misc.DateUtil;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.ItemLongClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 某一类消息的历史列表：图标、标题、发送人、时间，未读显示红点
 */
public class MessageHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the icon, title, sender, time and unread-dot views of one history row.
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        View unreadView;

        HistoryViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            timeView = (TextView) view.findViewById(R.id.tv_datetime);
            unreadView = view.findViewById(R.id.tips);
        }
    }

    private Context context;
    /**
     * Held by reference; the owner changes it and then notifies the adapter.
     */
    private List<Map<String, Object>> data;
    /**
     * -1全部 0已读 1未读
     */
    private int type;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    public MessageHistoryAdapter(Context context, List<Map<String, Object>> data, int type) {
        this.context = context;
        this.data = data;
        this.type = type;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_message_history_adapter, parent, false);
        final HistoryViewHolder holder = new HistoryViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up at click time so a recycled holder reports its current
                // row; clicks with NO_POSITION are ignored.
                int position = holder.getAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(MessageHistoryAdapter.this, v, position);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (itemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemLongClickListener.onItemLongClick(MessageHistoryAdapter.this, v, position);
                    // Consuming the long press stops a normal click from following it.
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, Object> item = data.get(position);
        HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
        // Each field is null-checked and read with toString, so numbers and strings are both
        // accepted.
        String title = item.get("title") == null ? "" : item.get("title").toString();
        String icon = "";
        Object pushInfo = item.get("pushinfo");
        // A title in pushinfo replaces the top-level title. The icon stays an empty string unless
        // pushinfo provides one.
        if (pushInfo instanceof Map) {
            Map<?, ?> info = (Map<?, ?>) pushInfo;
            if (info.get("title") != null) {
                title = info.get("title").toString();
            }
            if (info.get("icon") != null) {
                icon = info.get("icon").toString();
            }
        }
        viewHolder.titleView.setText(title);
        String from = item.get("fromusername") == null ? "" : item.get("fromusername").toString();
        viewHolder.contentView.setText(from);
        viewHolder.contentView.setVisibility(TextUtils.isEmpty(from) ? View.GONE : View.VISIBLE);
        String sendTime = item.get("sendtime") == null ? "" : item.get("sendtime").toString();
        // The raw sendtime string is passed to DateUtil.formatRelativeDate; an empty time leaves
        // the view blank.
        viewHolder.timeView.setText(TextUtils.isEmpty(sendTime) ? "" : DateUtil.formatRelativeDate(sendTime));
        // The dot shows only when the list type is not 0 (read) and the item has a status that
        // ParseUtil.toInt turns into 0. For type -1 and status "0" the dot shows; for type 0 it
        // never does.
        boolean unread = type != 0 && item.containsKey("status") && ParseUtil.toInt(item.get("status")) == 0;
        viewHolder.unreadView.setVisibility(unread ? View.VISIBLE : View.GONE);
        // The icon path is resolved by the user session and loaded with image options built around
        // the img_apply_normal resource.
        ImageLoader.getInstance().displayImage(UserSession.getInstance().resolveUrl(icon), viewHolder.iconView,
                AppContext.getImageOptions(R.mipmap.img_apply_normal));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
