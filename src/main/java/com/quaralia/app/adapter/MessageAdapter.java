/*
 * Renders a RecyclerView list of conversation and notification entries, each an object map.
 * onBindViewHolder reads the map, choosing by the presence of an "imtype" key between an
 * instant-message row and a push-notification row, works out title, content, icon, placeholder
 * image, unread count, pinned and enabled flags, and hands them to fillItem, which sets every view
 * of the row. Group and meeting-group rows with no title trigger fetchChatName, which asks a
 * messaging plugin for the name and writes it into both the row and the item map. Clicks and long
 * clicks report the position stored as the row's tag.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.misc.ParseUtil;
import com.quaralia.core.util.misc.DateUtil;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.common.AvatarUtils;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.widget.BadgeView;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.ItemLongClickListener;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表
 */

public class MessageAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference; bindings read it by position, and fetchChatName writes titles back into
     * these maps.
     */
    private List<Map<String, Object>> items;

    public MessageAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_message_adapter, parent, false);
        MessageViewHolder holder = new MessageViewHolder(view);
        // The position comes from the tag set in onBindViewHolder, so it stays current when the
        // holder is rebound to another row. The click listener field is read at click time, so it
        // may be set at any point.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(MessageAdapter
                            .this, view, (Integer) view.getTag());
                }
            }
        });
        // Checked when the holder is created: a long-click listener set after holders exist is not
        // attached to them.
        if (itemLongClickListener != null) {
            holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemLongClickListener.onItemLongClick(MessageAdapter
                            .this, view, (Integer) view
                            .getTag());
                    // Returning true consumes the long press so a normal click does not follow it.
                    return true;
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder holderMsg = (MessageViewHolder) holder;
        holderMsg.rootLayout.setTag(position);
        // Only the final row shows the last-line separator; every other row shows the normal one.
        if (position == getItemCount() - 1) {
            holderMsg.lineView.setVisibility(View.GONE);
            holderMsg.lastLineView.setVisibility(View.VISIBLE);
        } else {
            holderMsg.lineView.setVisibility(View.VISIBLE);
            holderMsg.lastLineView.setVisibility(View.GONE);
        }
        Map<String, Object> messgaeInfo = items.get(position);
        // A missing sendtime becomes an empty string before relative formatting.
        String datetime = messgaeInfo.containsKey("sendtime") ? messgaeInfo.get("sendtime")
                .toString() : "";
        datetime = DateUtil.formatRelativeDate(datetime);
        String title = "";
        String content = "";
        String icon = "";
        int tipsCount = ParseUtil.toInt(messgaeInfo.get("tips"));
        int defaultIconId = 0;
        // Pinned only when istop parses to exactly 1.
        boolean isTop = 1 == ParseUtil.toInt(messgaeInfo
                .get("istop"));
        // Rows without an isenable key count as enabled; with the key, only a value of 1 enables
        // them, so 0 or any other number disables the row.
        boolean isEnable = true;
        if (messgaeInfo.containsKey("isenable")) {
            isEnable = 1 == ParseUtil.toInt(messgaeInfo.get
                    ("isenable"));
        }
        int chatType = ParseUtil.toInt(messgaeInfo.get("chattype"));
        // IM rows use an oval head image and need non-null chatid, content and icon values, since
        // each is read with toString.
        if (messgaeInfo.containsKey("imtype")) // im消息
        {
            holderMsg.headImage.setOval(true);
            holderMsg.headImage.mutateBackground(true);
            String chatId = messgaeInfo.get("chatid").toString();
            if (messgaeInfo.containsKey("title")) {
                title = messgaeInfo.get("title").toString();
            }
            content = messgaeInfo.get("content").toString();
            icon = messgaeInfo.get("icon").toString();
            // An empty icon URL falls back to the session's icon cache entry for this chat id.
            if (TextUtils.isEmpty(icon) && !TextUtils.isEmpty(chatId)) {
                icon = (String) UserSession.getInstance().getIconCache().get(chatId);
            }
            // Each listed chat type gets its own placeholder; types 5, 6, 7, 9 and 10 also drop
            // the icon URL so only the placeholder id travels on to fillItem. Unlisted types keep
            // defaultIconId 0.
            switch (chatType) {
                case 2: // 群组
                    defaultIconId = R.mipmap.img_flock_head_bg;
                    break;
                case 3: // 会议讨论组
                    defaultIconId = R.mipmap.img_group_head_bg;
                    break;
                case 5: // 公告服务号
                    defaultIconId = R.mipmap.img_multi_sent_head_bg;
                    icon = null;
                    break;
                case 6: // 视频会议
                    defaultIconId = R.mipmap.img_video_meeting_head_bg;
                    icon = null;
                    break;
                case 7: // 文件传输助手
                    defaultIconId = R.mipmap.img_im_recent_my_pc_icon;
                    icon = null;
                    break;
                case 9: // 好友申请
                    defaultIconId = R.mipmap.img_friend_apply_head_bg;
                    icon = null;
                    break;
                case 10: // 群组申请
                    defaultIconId = R.mipmap.img_im_group_apply_head_bg;
                    icon = null;
                    break;
                default: // 单聊
                    break;
            }
            // For example an item with chattype 2 and no title binds with an empty title and
            // starts fetchChatName; when the plugin answers with a name, it is shown and stored in
            // the map, so later binds skip the fetch.
            if (TextUtils.isEmpty(title) && (chatType == 2 || chatType == 3)) {
                fetchChatName(messgaeInfo, holderMsg);
            }
        } else { // 其他消息
            // Notification rows use a square head; typename is the title and, when pushinfo is a
            // map, its title and icon supply content and image.
            holderMsg.headImage.setOval(false);
            holderMsg.headImage.mutateBackground(false);
            title = messgaeInfo.containsKey("typename") ? messgaeInfo.get("typename")
                    .toString() : "";
            Object objPushInfo = messgaeInfo.get("pushinfo");
            if (objPushInfo instanceof Map) {
                Map<String, Object> pushInfo = (Map<String, Object>) objPushInfo;
                content = pushInfo.containsKey("title") ? pushInfo.get("title").toString
                        () : "";
                icon = pushInfo.get("icon") != null ? pushInfo.get("icon").toString
                        () : "";
            }
            defaultIconId = R.mipmap.img_apply_normal;
        }
        fillItem(holderMsg, chatType, title, content, icon, defaultIconId, datetime, tipsCount, isTop,
                isEnable);
    }

    /**
     * Sets every view on each call, so a recycled holder never keeps the previous row's state.
     */
    private void fillItem(MessageViewHolder holder, int chatType, String title, String content, String icon,
                          int defaultIconId, String datetime, int tipsCount, boolean isTop, boolean isEnable) {

        holder.titleText.setText(title);
        holder.datetimeText.setText(datetime);
        // Content is parsed as HTML, so markup in the message text is rendered rather than shown
        // literally.
        holder.contentText.setText(Html.fromHtml(content));
        if (isEnable) {
            holder.rootLayout.setBackgroundResource(R.drawable.frm_click_listitem_bg);
        } else {
            holder.rootLayout.setBackgroundResource(R.drawable.frm_click_listitem_grey_bg);
        }
        // The no-disturb icon shows only for a disabled row with no unread count; a count takes
        // its place.
        if (!isEnable && tipsCount < 1) {
            holder.noDisturbImage.setVisibility(View.VISIBLE);
        } else {
            holder.noDisturbImage.setVisibility(View.GONE);
        }
        // For example tipsCount 0 hides the badge, 5 shows "5" and 120 shows "99+"; disabled rows
        // draw the badge in grey style.
        if (tipsCount < 1) {
            holder.badgeView.setVisibility(View.GONE);
        } else {
            if (tipsCount > 99) {
                holder.badgeView.setText("99+");
            } else {
                holder.badgeView.setText(String.valueOf(tipsCount));
            }
            if (isEnable) {
                holder.badgeView.setNormalStyle();
            } else {
                holder.badgeView.setGreyStyle();
            }
            holder.badgeView.setVisibility(View.VISIBLE);
        }
        if (isTop) {
            holder.overheadImage.setVisibility(View.VISIBLE);
        } else {
            holder.overheadImage.setVisibility(View.GONE);
        }
        // Chat type 1 draws its avatar from the title and icon through AvatarUtils; every other
        // type hides the text head and loads the icon with options built from the placeholder id.
        if (chatType == 1) // 显示用户头像
        {
            AvatarUtils.showAvatar(holder.headImage, holder.headText, title, icon);
        } else {
            holder.headText.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(icon, holder.headImage, AppContext.getImageOptions(defaultIconId));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lineView;
        LinearLayout lastLineView;
        ConstraintLayout rootLayout;
        RoundedImageView headImage;
        TextView headText;
        ImageView overheadImage;
        TextView titleText;
        TextView contentText;
        TextView datetimeText;
        BadgeView badgeView;
        ImageView noDisturbImage;

        MessageViewHolder(View view) {
            super(view);
            lineView = (LinearLayout) view.findViewById(R.id.ll_line);
            lastLineView = (LinearLayout) view.findViewById(R.id.ll_lastline);
            rootLayout = (ConstraintLayout) view.findViewById(R.id.lay_root);
            headImage = (RoundedImageView) view.findViewById(R.id.iv_head);
            headText = (TextView) view.findViewById(R.id.tv_head);
            overheadImage = (ImageView) view.findViewById(R.id.iv_overhead);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            datetimeText = (TextView) view.findViewById(R.id.tv_datetime);
            badgeView = (BadgeView) view.findViewById(R.id.tv_tips);
            noDisturbImage = (ImageView) view.findViewById(R.id.iv_nodisturb);
        }
    }

    private ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    private ItemLongClickListener itemLongClickListener;

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * Chooses the fastmsg plugin when that feature is enabled, otherwise qim, and does nothing
     * when neither is. The request names getGroupInfo with groupid for chat type 2 and getRoomInfo
     * with roomid for type 3.
     */
    private void fetchChatName(final Map<String, Object> messgaeInfo, final MessageViewHolder holderMsg) {
        final int chatType = ParseUtil.toInt(messgaeInfo.get("chattype"));
        final String chatId = messgaeInfo.get("chatid").toString();
        String pluginId = null;
        if (UserSession.getInstance().isFeatureEnabled("fastmsg")) {
            pluginId = "fastmsg";
        } else if (UserSession.getInstance().isFeatureEnabled("qim")) {
            pluginId = "qim";
        }
        if (pluginId != null) {
            Map<String, String> dataMap = new HashMap<>();
            if (chatType == 2) {
                dataMap.put("method", "getGroupInfo");
                dataMap.put("groupid", chatId);
            } else if (chatType == 3) {
                dataMap.put("method", "getRoomInfo");
                dataMap.put("roomid", chatId);
            }
            PluginRegistry.getInstance().invokeActionWithData(context, pluginId, "provider", "serverOperation",
                    dataMap, new ResponseCallback() {

                        // The reply is cast to JsonObject before the name is read from it.
                        @Override
                        public void onResponse(Object response) {
                            updateChatName((JsonObject) response);
                        }

                        // Failures are ignored; the item keeps an empty title, so the next bind of
                        // that row sends the request again.
                        @Override
                        public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject
                                errorDetail) {

                        }

                        // Reads groupname for chat type 2 and roomname otherwise, updating the
                        // holder's title view and storing the name under title in the item map; a
                        // reply without the expected key changes nothing.
                        public void updateChatName(JsonObject object) {
                            if (object != null) {
                                if (chatType == 2) {
                                    if (object.has("groupname")) {
                                        holderMsg.titleText.setText(object.get("groupname").getAsString());
                                        messgaeInfo.put("title", object.get("groupname").getAsString());
                                    }
                                } else {
                                    if (object.has("roomname")) {
                                        holderMsg.titleText.setText(object.get("roomname").getAsString());
                                        messgaeInfo.put("title", object.get("roomname").getAsString());
                                    }

                                }
                            }

                        }
                    });
        }
    }
}
