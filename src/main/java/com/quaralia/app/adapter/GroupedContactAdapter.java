/*
 * Feeds an ExpandableListView with contact groups and their members, each row backed by a string
 * map. Group rows show the "groupname" and "addresscount" values with an arrow rotated by
 * expansion state; child rows show a member's "objectname", optional "title" and avatar. Both row
 * kinds are recycled through view holders kept as the default view tag, and each row also carries
 * keyed tags with its group and child position so outside click handling can tell them apart. In
 * non-select mode the last child of each group is drawn as a distinct entry with a blue title and
 * a fixed image instead of an avatar.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.common.AvatarUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;
import java.util.Map;

/**
 * 带分组的通讯录列表
 */

public class GroupedContactAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * children.get(i) must hold the members of groups.get(i); the two lists are read with the same
     * index.
     */
    private List<Map<String, String>> groups;// 组列表
    private List<List<Map<String, String>>> children;// 子列表
    /**
     * When true, the last child of each group is drawn like any other member instead of in the
     * fixed last-entry style.
     */
    private boolean selectMode=false;

    public GroupedContactAdapter(Context context, List<Map<String, String>> groups, List<List<Map<String, String>>> children, boolean selectMode) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.selectMode = selectMode;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null children list makes every group report zero members, so groups can be shown
        // without contents.
        return children == null ? 0 : children.get(groupPosition).size();
    }

    @Override
    public Map<String, String> getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public Map<String, String> getChild(int groupPosition, int childPosition) {
        return children == null ? null : children.get(groupPosition).get(
                childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and child ids repeat across groups (the first child of every
        // group gets 0), which matches hasStableIds returning false.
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
        GroupViewHolder holderGroup;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wpl_text_simple_adapter, parent, false);
            holderGroup = new GroupViewHolder(convertView);
            // Set only when inflating: recycled group views keep the left arrow shown and the
            // right image hidden.
            holderGroup.leftImage.setVisibility(View.VISIBLE);
            holderGroup.rightImage.setVisibility(View.GONE);
            convertView.setTag(holderGroup);
        } else {
            holderGroup = ((GroupViewHolder) convertView.getTag());
        }
        // Keyed tags sit beside the holder tag; a group row stores its group position and -1 as
        // child position, which marks it as a group row for anyone reading these tags.
        convertView.setTag(R.id.tag1, groupPosition);
        convertView.setTag(R.id.tag2, -1);

        holderGroup.tipsText.setText(groups.get(groupPosition).get("addresscount"));
        holderGroup.textView.setText(groups.get(groupPosition).get("groupname"));
        // The arrow turns 90 degrees when the group is open and back to 0 when closed, set on
        // every bind because views are reused.
        int rotate = isExpanded ? 90 : 0;
        ViewHelper.setRotation(holderGroup.leftImage, rotate);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holderChild;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wpl_text_photo_adapter, parent, false);
            holderChild = new ChildViewHolder(convertView);
            // The date and tips views of the shared layout are not used for contacts, so they are
            // hidden once at inflation.
            holderChild.datetimeText.setVisibility(View.GONE);
            holderChild.tipsText.setVisibility(View.GONE);
            convertView.setTag(holderChild);
        } else {
            holderChild = ((ChildViewHolder) convertView.getTag());
        }
        convertView.setTag(R.id.tag1, groupPosition);
        convertView.setTag(R.id.tag2, childPosition);

        Map<String, String> userInfo = getChild(groupPosition, childPosition);
        holderChild.titleText.setText(userInfo.get("objectname"));
        // A missing title becomes an empty string so the emptiness check below hides the subtitle
        // line.
        String content = userInfo.get("title") == null ? "" : userInfo.get("title");
        holderChild.contentText.setText(content);
        ConstraintLayout.LayoutParams titleTextParams = (ConstraintLayout.LayoutParams) holderChild
                .titleText.getLayoutParams();
        // With no subtitle the title is centred vertically (bias 0.5); with one it sits at the top
        // (bias 0.0) above the subtitle. The params are set back afterwards so the new bias is
        // applied.
        if (TextUtils.isEmpty(holderChild.contentText.getText())) {
            holderChild.contentText.setVisibility(View.GONE);
            titleTextParams.verticalBias = 0.5f;
        } else {
            holderChild.contentText.setVisibility(View.VISIBLE);
            titleTextParams.verticalBias = 0.0f;
        }
        holderChild.titleText.setLayoutParams(titleTextParams);
        // Both branches set separators, colour and image so a recycled view never keeps the other
        // style. For example, with three members and selectMode false, the third is drawn in blue
        // with the fixed image and the last-line separator, still showing its own objectname.
        if (isLastChild&&!selectMode) {
            holderChild.lineView.setVisibility(View.GONE);
            holderChild.lastLineView.setVisibility(View.VISIBLE);
            holderChild.titleText.setTextColor(context.getResources().getColor(R.color.text_blue));
            holderChild.headImage.setImageResource(R.mipmap.img_im_addperson_bg);
        } else {
            holderChild.lineView.setVisibility(View.VISIBLE);
            holderChild.lastLineView.setVisibility(View.GONE);
            holderChild.titleText.setTextColor(context.getResources().getColor(R.color.black));
            // The stored photourl is resolved through the user session before being handed to
            // AvatarUtils together with the name.
            String headurl = UserSession.getInstance().resolveUrl(userInfo.get("photourl"));
            AvatarUtils.showAvatar(holderChild.headImage, holderChild.headText, userInfo.get
                    ("objectname"), headurl);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {
        TextView textView;
        ImageView leftImage;
        ImageView rightImage;
        TextView tipsText;

        GroupViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.tv_text);
            leftImage = (ImageView) view.findViewById(R.id.iv_left);
            rightImage = (ImageView) view.findViewById(R.id.iv_right);
            tipsText = (TextView) view.findViewById(R.id.tv_tips);
        }
    }

    class ChildViewHolder {
        LinearLayout lineView;
        LinearLayout lastLineView;
        ConstraintLayout rootLayout;
        RoundedImageView headImage;
        ImageView overheadImage;
        TextView titleText;
        TextView contentText;
        TextView datetimeText;
        TextView headText;
        TextView tipsText;

        ChildViewHolder(View view) {
            lineView = (LinearLayout) view.findViewById(R.id.ll_line);
            lastLineView = (LinearLayout) view.findViewById(R.id.ll_lastline);
            rootLayout = (ConstraintLayout) view.findViewById(R.id.lay_root);
            headImage = (RoundedImageView) view.findViewById(R.id.iv_head);
            overheadImage = (ImageView) view.findViewById(R.id.iv_overhead);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            datetimeText = (TextView) view.findViewById(R.id.tv_datetime);
            headText = (TextView) view.findViewById(R.id.tv_head);
            tipsText = (TextView) view.findViewById(R.id.tv_tips);
        }
    }
}
