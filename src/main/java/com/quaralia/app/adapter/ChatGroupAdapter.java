/*
 * Feeds an expandable list from two parallel lists: group maps with a "title", and for each group
 * a list of child maps. Group rows show the title, the child count and an arrow turned 90 degrees
 * when expanded. Child rows show a name, an optional introduction and a head image. Group index 1
 * is special: its children are named by "roomname", and when ccim is off they use a different
 * placeholder image.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.misc.UserSession;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ChatGroupAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<Map<String, String>> groups;
    /**
     * children.get(groupPosition) must line up with groups by index; a null children list counts
     * as zero children.
     */
    protected List<List<Map<String, String>>> children;
    private boolean ccimEnabled;
    public ChatGroupAdapter(Context context, List<Map<String, String>> groups, List<List<Map<String, String>>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        // Cached at construction, so a later change to the session feature flag has no effect on
        // this adapter.
        ccimEnabled = UserSession.getInstance().isFeatureEnabled("ccim");
    }

    @Override
    public int getGroupCount() { return groups.size(); }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children == null ? 0 : children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    public Map<String, String> getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    public Map<String, String> getChildItem(int groupPosition, int childPosition) {
        return children == null ? null : children.get(groupPosition).get(childPosition);
    }

    /**
     * IDs are just positions and hasStableIds is false, so they carry no identity across data
     * changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ChatGroupAdapter.GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wpl_text_simple_adapter, parent, false);
            holder = new ChatGroupAdapter.GroupViewHolder(convertView);

            // Arrow visibility is set only when the view is first inflated, since nothing later
            // changes it.
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.rightImage.setVisibility(View.GONE);
            convertView.setTag(holder);

        } else {
            holder = (ChatGroupAdapter.GroupViewHolder) convertView.getTag();
        }
        // The badge shows the child count as text, e.g. "4" for a group with four children.
        holder.tipsText.setText("" + getChildrenCount(groupPosition));
        holder.textView.setText(groups.get(groupPosition).get("title"));

        // Rotation is set from the expanded state on every bind, because recycled views keep their
        // previous rotation.
        ViewHelper.setRotation(holder.leftImage, isExpanded ? 90 : 0);


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChatGroupAdapter.ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wpl_text_photo_adapter, parent, false);
            holder = new ChatGroupAdapter.ChildViewHolder(convertView);
            // Date and tips views are hidden once at creation; this adapter never shows them.
            holder.datetimeText.setVisibility(View.GONE);
            holder.tipsText.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ChatGroupAdapter.ChildViewHolder) convertView.getTag();
        }

        Map<String, String> group = getChildItem(groupPosition, childPosition);
        // Group 1 names its children by "roomname", other groups by "groupname"; a missing value
        // becomes an empty string.
        String title = group.get((groupPosition == 1) ? "roomname" : "groupname");
        title = title == null ? "" : title;
        String content = group.get("introduction");
        content = content == null ? "" : content;
        String icon = group.get("photourl");

        holder.titleText.setText(title);
        holder.contentText.setText(content);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.titleText.getLayoutParams();
        // Without an introduction, the content line is hidden and the title is centred vertically
        // with bias 0.5; otherwise the title sits at the top with bias 0.
        if (TextUtils.isEmpty(content)) {
            holder.contentText.setVisibility(View.GONE);
            params.verticalBias = 0.5f;
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            params.verticalBias = 0f;
        }
        // The modified params must be set back for the new bias to take effect.
        holder.titleText.setLayoutParams(params);
        holder.titleText.setTextColor(context.getResources().getColor(R.color.black));

        int phResId = R.mipmap.img_flock_head_bg;
        // Placeholder choice: the group head image is used only for group 1 when ccim is off, and
        // the flock head image in every other case.
        if (groupPosition == 1 && !ccimEnabled) {
            phResId = R.mipmap.img_group_head_bg;
        }

        // An empty or null photo URL sets the placeholder directly without going through the image
        // loader.
        if (TextUtils.isEmpty(icon)) {
            holder.headImage.setImageResource(phResId);
        } else {
            ImageLoader.getInstance().displayImage(icon, holder.headImage, AppContext.getImageOptions(phResId));
        }

        // The last child of each group swaps the normal divider for the closing line.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            holder.lineView.setVisibility(View.GONE);
            holder.lastLineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
            holder.lastLineView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {
        TextView textView;
        TextView tipsText;
        ImageView leftImage;
        ImageView rightImage;

        GroupViewHolder(View itemView) {
            textView = (TextView) itemView.findViewById(R.id.tv_text);
            leftImage = (ImageView) itemView.findViewById(R.id.iv_left);
            rightImage = (ImageView) itemView.findViewById(R.id.iv_right);
            tipsText = (TextView) itemView.findViewById(R.id.tv_tips);
        }
    }

    public class ChildViewHolder {
        ConstraintLayout rootLayout;
        RoundedImageView headImage;
        ImageView overheadImage;
        TextView titleText;
        TextView contentText;
        TextView datetimeText;
        LinearLayout lineView;
        LinearLayout lastLineView;
        TextView tipsText;
        /**
         * Public, unlike the other views, so code outside the adapter can reach the check box.
         */
        public CheckBox chooseCheckBox;

        protected ChildViewHolder(View itemView) {
            lineView = (LinearLayout) itemView.findViewById(R.id.ll_line);
            lastLineView = (LinearLayout) itemView.findViewById(R.id.ll_lastline);
            rootLayout = (ConstraintLayout) itemView.findViewById(R.id.lay_root);
            headImage = (RoundedImageView) itemView.findViewById(R.id.iv_head);
            overheadImage = (ImageView) itemView.findViewById(R.id.iv_overhead);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            datetimeText = (TextView) itemView.findViewById(R.id.tv_datetime);
            tipsText = (TextView) itemView.findViewById(R.id.tv_tips);
            chooseCheckBox = (CheckBox)itemView.findViewById(R.id.choose_person_group_cb);
        }
    }
}
