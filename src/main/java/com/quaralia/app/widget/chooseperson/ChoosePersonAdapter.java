/*
 * Shows a mixed list of department rows and person rows built from string maps, choosing the row
 * type by key. Maps with userguid or sequenceid get the person layout; all others get the
 * department layout. Checked state is read from the SelectionManager singleton when a row is
 * bound, while taps flip the checkbox in place, keep a running checkedCount and report each change
 * through OnItemCheckListener. The adapter itself never writes to SelectionManager. Person rows
 * also build a title line from titleTemplate and load an avatar with Universal Image Loader,
 * showing a name-based placeholder while the image is missing.
 */
package com.quaralia.app.widget.chooseperson;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.common.AvatarUtils;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class ChoosePersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private class OuItemViewHolder extends RecyclerView.ViewHolder {
        public TextView ouNameView;
        public TextView ouCountView;
        public CheckBox ouCheckBox;
        public LinearLayout ouCheckLayout;

        private OuItemViewHolder(View view) {
            super(view);
            ouNameView = (TextView) view.findViewById(R.id.choose_person_ou_tv);
            ouCountView = (TextView) view.findViewById(R.id.choose_tv_count);
            ouCheckBox = (CheckBox) view.findViewById(R.id.choose_person_ou_cb);
            ouCheckLayout = (LinearLayout) view.findViewById(R.id.ll_choose_person_ou_cb);
        }
    }

    private class PersonViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView avatarView;
        public TextView nameView;
        public TextView tagView;
        public CheckBox checkBox;
        public ImageView lineView;
        public ImageView lastLineView;
        public TextView titleView;

        private PersonViewHolder(View view) {
            super(view);
            avatarView = (RoundedImageView) view.findViewById(R.id.choose_iv);
            nameView = (TextView) view.findViewById(R.id.choose_person_tv);
            tagView = (TextView) view.findViewById(R.id.choose_tv);
            checkBox = (CheckBox) view.findViewById(R.id.choose_person_cb);
            lineView = (ImageView) view.findViewById(R.id.choose_person_line);
            lastLineView = (ImageView) view.findViewById(R.id.choose_person_lastline);
            titleView = (TextView) view.findViewById(R.id.choose_person_title_tv);
        }
    }

    private Context context;

    /**
     * The placeholders {baseouname}, {ouname} and {title} are filled in for each item; a null
     * template hides the title line altogether.
     */
    private String titleTemplate = "{title}";
    //是否显示复选框
    private boolean showCheckBox = true;
    //标记上一个选中的复选框 单选用
    private CheckBox lastCheckedBox;

    private List<Map<String, String>> items;
    private ItemClickListener itemClickListener;

    /**
     * Read at bind time and applied only to department rows.
     */
    public void setShowCheckBox(boolean value) {
        this.showCheckBox = value;
    }


    //当前选择了的条目数量
    private int checkedCount = 0;

    /**
     * check之后的接口
     */
    public interface OnItemCheckListener {
        /**
         * pos is the holder's layout position, checked is the new state, and currentCount is
         * checkedCount after the change.
         */
        public void onItemChecked(int pos, boolean checked, int currentCount);
    }

    private OnItemCheckListener checkListener;

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        checkListener = listener;
    }


    /**
     * Keeps the default template, so only the item's title is shown.
     */
    public ChoosePersonAdapter(Context context, List<Map<String, String>> items) {
        this.items = items;
        this.context = context;
    }

    public ChoosePersonAdapter(Context context, List<Map<String, String>> items, String titleTemplate) {
        this.items = items;
        this.context = context;
        this.titleTemplate = titleTemplate;
    }


    @Override
    public int getItemViewType(int position) {
        int type = 0;
        Map<String, String> item = items.get(position);
        // A map carrying either key is shown as a person row (type 1); everything else is a
        // department row (type 0).
        if (item.containsKey("userguid") || item.containsKey("sequenceid")) {
            type = 1;
        } else {
            type = 0;
        }
        return type;
    }

    public Map<String,String> getItem(int pos){
        return items.get(pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final RecyclerView.ViewHolder holder;

        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.wpl_choose_ou_adapter, parent, false);
            holder = new OuItemViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A checked department cannot be opened: the row click is forwarded only while
                    // its box is unchecked.
                    if (itemClickListener != null && !((OuItemViewHolder) holder).ouCheckBox.isChecked()) {
                        itemClickListener.onItemClick(ChoosePersonAdapter.this, v, holder.getLayoutPosition());
                    }
                }
            });

            ((OuItemViewHolder) holder).ouCheckLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a check listener the tap does nothing, so the box is not toggled
                    // either.
                    if (checkListener != null) {
                        boolean isChecked = ((OuItemViewHolder) holder).ouCheckBox.isChecked();

                        ((OuItemViewHolder) holder).ouCheckBox.setChecked(!isChecked);

                        // A checked department's name turns light grey and an unchecked one turns
                        // black, matching how the row is bound.
                        if (!isChecked) {
                            checkedCount++;
                            ((OuItemViewHolder) holder).ouNameView.setTextColor(Color.LTGRAY);
                        } else {
                            checkedCount--;
                            ((OuItemViewHolder) holder).ouNameView.setTextColor(Color.BLACK);

                        }

                        checkListener.onItemChecked(holder.getLayoutPosition(), !isChecked, checkedCount);
                    }
                }
            });


        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.wpl_choose_person_adapter, parent, false);
            holder = new PersonViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = ((PersonViewHolder) holder).checkBox;

                    //checkbox不能用的情况 people层，部分条件下不可用
                    if (!checkBox.isEnabled())
                        return;

                    boolean isChecked = checkBox.isChecked();


                    // When checkboxes are hidden, isChecked is forced to false, so the listener is
                    // told checked=true. No box and no count is touched, and the row acts as a
                    // plain pick.
                    if(SelectionManager.getInstance().hideCheckBox){
                        isChecked = false;
                    }else{
                        if (isChecked) {
                            checkBox.setChecked(false);
                            checkedCount--;
                        } else {
                            checkBox.setChecked(true);
                            checkedCount++;
                            // Example: A is checked (count 1) and then B is tapped. B checks
                            // (count 2), then A is unchecked (count 1), so the listener receives
                            // 1.
                            if(SelectionManager.getInstance().singleSelect){
                                // Comparing against checkBox keeps the box that was just checked
                                // from being unchecked again.
                                if (lastCheckedBox != null && lastCheckedBox != checkBox && lastCheckedBox.isChecked()) {
                                    lastCheckedBox.setChecked(false);
                                    checkedCount--;
                                }
                            }
                        }

                        // The box is remembered after either kind of toggle, so a later
                        // single-select tap unchecks it only if it is still checked.
                        lastCheckedBox = checkBox;
                    }

                    if (checkListener != null) {
                        checkListener.onItemChecked(holder.getLayoutPosition(), !isChecked, checkedCount);
                    }
                }
            });

            ((PersonViewHolder) holder).checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = ((PersonViewHolder) holder).checkBox;
                    // The tap has already toggled the box. Flipping it back and then performing
                    // the row click lets the row handler do the single real toggle, so box taps
                    // and row taps share one path.
                    checkBox.setChecked(!checkBox.isChecked());
                    holder.itemView.performClick();

                }
            });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final Map<String, String> item = items.get(position);

        if (holder instanceof OuItemViewHolder) {

            OuItemViewHolder viewHolder = (OuItemViewHolder) holder;

            int type = getItemViewType(position);

            if (type == 0) {

                viewHolder.ouNameView.setText(item.get("ouname"));
                viewHolder.ouCountView.setText(item.get("usercount"));
                // A department's checked state is looked up by its ouguid.
                viewHolder.ouCheckBox.setChecked(SelectionManager.getInstance().isOuSelected(item.get("ouguid")));
                if (viewHolder.ouCheckBox.isChecked()) {
                    viewHolder.ouNameView.setTextColor(Color.LTGRAY);
                } else {
                    viewHolder.ouNameView.setTextColor(Color.BLACK);
                }

                //定义是否显示OU选择按钮
                if (SelectionManager.getInstance().singleSelect || !showCheckBox) {
                    viewHolder.ouCheckLayout.setVisibility(View.GONE);
                }
            }


        } else {
            final PersonViewHolder viewHolder = (PersonViewHolder) holder;
            final String displayName = item.get("displayname");
            viewHolder.nameView.setText(displayName);
            // The person box is bound from SelectionManager.isSelected for the whole item map.
            viewHolder.checkBox.setChecked(SelectionManager.getInstance().isSelected(item));

            final String avatarUrl = UserSession.getInstance().resolveUrl(item.get("photourl"));
            // The tag records which URL this holder is showing; onLoadingComplete compares against
            // it because holders are recycled.
            viewHolder.avatarView.setTag(avatarUrl);

            //人员选择中需要隐藏的复选框
            if (SelectionManager.getInstance().hideCheckBox) {
                viewHolder.checkBox.setVisibility(View.GONE);
            } else if (SelectionManager.getInstance().isExcluded(item.get("userguid"), item.get("sequenceid"))) {
                viewHolder.checkBox.setChecked(false);
                viewHolder.checkBox.setEnabled(false);
                viewHolder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.checkBox.setEnabled(true);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }


            //titleView
            if (titleTemplate == null) {
                viewHolder.titleView.setVisibility(View.GONE);
            } else {
                // Example: the template {ouname}-{title} with ouname "Sales" and no title gives
                // "Sales-", which is then trimmed to "Sales". At most one leading and one trailing
                // dash are removed.
                String displayTitle = titleTemplate.replace("{baseouname}", item.get("baseouname") == null ? ""
                        : item.get("baseouname")).replace("{ouname}", item.get("ouname") == null ? "" : item.get
                        ("ouname")).replace("{title}", item.get("title") == null ? "" : item.get("title"));


                if (displayTitle.startsWith("-")) {
                    displayTitle = displayTitle.substring(1);
                }

                if (displayTitle.endsWith("-")) {
                    displayTitle = displayTitle.substring(0, displayTitle.length() - 1);
                }

                // If the template leaves nothing, the raw title is used, or an empty string when
                // there is none.
                if (TextUtils.isEmpty(displayTitle)) {
                    displayTitle = item.get("title") == null ? "" : item.get("title");
                }

                viewHolder.titleView.setText(displayTitle);
                if (TextUtils.isEmpty(displayTitle)) {
                    viewHolder.titleView.setVisibility(View.GONE);
                } else {
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                }
            }

            //lineView
            if (position == getItemCount() - 1) {
                viewHolder.lineView.setVisibility(View.GONE);
                viewHolder.lastLineView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lineView.setVisibility(View.VISIBLE);
                viewHolder.lastLineView.setVisibility(View.GONE);
            }

            //头像
            ImageLoader.getInstance().displayImage(avatarUrl, viewHolder.avatarView, AppContext.getImageOptions(0), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                    // Shows the name-based placeholder while the image loads.
                    AvatarUtils.showAvatar(viewHolder.avatarView, viewHolder.tagView, displayName, "");
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    AvatarUtils.showAvatar(viewHolder.avatarView, viewHolder.tagView, displayName, "");
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    // The name tag is hidden only if the holder still shows this URL, since the
                    // view may have been rebound to another person during the load.
                    if (avatarUrl.equals(viewHolder.avatarView.getTag())) {
                        viewHolder.tagView.setVisibility(View.GONE);
                    }
                    // An empty URL gets the name-based placeholder again, even after a completed
                    // load.
                    if (TextUtils.equals(avatarUrl, "")) {
                        AvatarUtils.showAvatar(viewHolder.avatarView, viewHolder.tagView, displayName, "");
                    }
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
