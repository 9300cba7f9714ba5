/*
 * Shows a mixed contact list in a RecyclerView, where each row is a string map drawn either as a
 * department row or as a person row. getItemViewType picks the kind of row, onCreateViewHolder
 * inflates the matching layout and forwards click and long-click events, and onBindViewHolder
 * fills the row. Names pass through highlight, so the keyword set by setKeyword is colored. The
 * constructor keeps a reference to the given list rather than a copy, so the owner must call a
 * notify method after changing it.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.AvatarUtils;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.ItemLongClickListener;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

/**
 * 通讯录列表：部门（名称、人数）与人员（头像、姓名、职务）
 */
public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type constants returned by getItemViewType: department rows use 0 and person rows use
     * 1.
     */
    public static final int TYPE_OU = 0;
    public static final int TYPE_USER = 1;

    /**
     * Holds the name, member count and bottom divider views of a department row.
     */
    private class OuViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView countView;
        View lineView;

        OuViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_ouname);
            countView = (TextView) view.findViewById(R.id.tv_usercount);
            lineView = view.findViewById(R.id.ll_line);
        }
    }

    /**
     * Holds the avatar image, the text avatar, the name, title and divider views of a person row.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView headView;
        TextView headTextView;
        TextView nameView;
        TextView titleView;
        View lineView;

        UserViewHolder(View view) {
            super(view);
            headView = (RoundedImageView) view.findViewById(R.id.iv_head);
            headTextView = (TextView) view.findViewById(R.id.tv_head);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            lineView = view.findViewById(R.id.ll_line);
        }
    }

    private Context context;
    private List<Map<String, String>> items;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    /**
     * Search term to color in names; null or empty means no highlighting.
     */
    private String keyword;

    public ContactListAdapter(Context context, List<Map<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns null instead of throwing when position is outside 0..size-1, so callers can pass a
     * stale position safely.
     */
    public Map<String, String> getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a person only if its map contains the "userguid" key, even when the value is
        // empty; every other map is drawn as a department.
        return items.get(position).containsKey("userguid") ? TYPE_USER : TYPE_OU;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * 搜索结果中高亮显示的关键字
     */
    public void setKeyword(String keyword) {
        // Only rows bound after this call use the new keyword; the owner must call a notify method
        // to redraw the rows already on screen.
        this.keyword = keyword;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        if (viewType == TYPE_USER) {
            holder = new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.wpl_contact_user_adapter, parent, false));
        } else {
            holder = new OuViewHolder(LayoutInflater.from(context).inflate(R.layout.wpl_contact_ou_adapter, parent, false));
        }
        // The listener reads the position at click time because holders are reused for other rows.
        // NO_POSITION means the row is being removed or is not yet laid out, and such clicks are
        // dropped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(ContactListAdapter.this, v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (itemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemLongClickListener.onItemLongClick(ContactListAdapter.this, v, position);
                    // Returning true consumes the long press so a normal click does not also fire;
                    // with no listener set, the press is left to the system.
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, String> item = items.get(position);
        // The last row hides its divider line.
        boolean last = position == getItemCount() - 1;
        if (holder instanceof UserViewHolder) {
            UserViewHolder userHolder = (UserViewHolder) holder;
            String name = item.get("displayname");
            userHolder.nameView.setText(highlight(name));
            String title = item.get("title");
            // When the person has no title, the department name is shown instead; if both are
            // empty the title view is hidden.
            if (TextUtils.isEmpty(title)) {
                title = item.get("ouname");
            }
            userHolder.titleView.setText(title == null ? "" : title);
            userHolder.titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            // AvatarUtils receives both the image view and the text view along with the display
            // name, and the photo path is first resolved by the user session.
            AvatarUtils.showAvatar(userHolder.headView, userHolder.headTextView, name,
                    UserSession.getInstance().resolveUrl(item.get("photourl")));
            userHolder.lineView.setVisibility(last ? View.GONE : View.VISIBLE);
        } else {
            OuViewHolder ouHolder = (OuViewHolder) holder;
            ouHolder.nameView.setText(highlight(item.get("ouname")));
            String count = item.get("usercount");
            // A count of "12" is shown as "(12)"; a missing or empty count shows nothing.
            ouHolder.countView.setText(TextUtils.isEmpty(count) ? "" : "(" + count + ")");
            ouHolder.lineView.setVisibility(last ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Colors only the first case-sensitive match of the keyword in blue. For the text "Zhang San"
     * and the keyword "San", indexOf returns 6 and the span covers 6 to 9. Null text becomes an
     * empty string, and text without the keyword is returned unchanged.
     */
    private CharSequence highlight(String text) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        int start = text.indexOf(keyword);
        if (start < 0) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_blue)), start,
                start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
