/*
 * Adapter used by both grids of the manage screen. With editMode true it shows favourites with a
 * delete button plus one extra dotted placeholder cell at the end; with editMode false it shows
 * the other modules with an add button. A tap on the button reports the adapter position, and the
 * button's tag carries editMode so the receiver can tell which grid the tap came from.
 */
package com.quaralia.app.widget.modulecard;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.bean.ModuleBean;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页模块Adapter。
 */
public class ModuleCardEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and shared by reference with ModuleCardManageActivity, which moves items in and out
     * of this list and then calls notifyDataSetChanged.
     */
    public List<ModuleBean> moduleList;

    private Context context;
    private ItemClickListener itemClickListener;
    /**
     * Fixed when the adapter is created; it decides both the button image and whether the trailing
     * placeholder exists.
     */
    private boolean editMode;
    private ImageLoader imageLoader;

    public ModuleCardEditAdapter(Context context, List<ModuleBean> moduleList, boolean editMode) {
        this.moduleList = moduleList;
        this.context = context;
        this.editMode = editMode;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_module_adapter, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast needs no check, because onCreateViewHolder only creates ItemViewHolder.
        final ItemViewHolder viewHolder = ((ItemViewHolder) holder);
        if (getItemViewType(holder.getAdapterPosition()) == 0) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setVisibility(View.VISIBLE);
            // Stores the Boolean editMode on the button; the activity's onItemClick reads it to
            // decide whether to move the item out of favourites or into them.
            viewHolder.deleteButton.setTag(editMode);

            if (editMode) {
                viewHolder.deleteButton.setImageResource(R.mipmap.img_delect_apply_btn);
                // editmode中，delete按钮特殊处理
                if (getItemCount() <= 2) {
                    viewHolder.deleteButton.setVisibility(View.GONE);
                } else {
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.deleteButton.setImageResource(R.mipmap.img_add_apply_btn);
            }

            // Reports getAdapterPosition at click time; it can be -1 if the row is no longer
            // bound, and the activity checks for that.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(ModuleCardEditAdapter.this, v, holder.getAdapterPosition());
                    }
                }
            });

            ModuleBean module = moduleList.get(holder.getAdapterPosition());

            viewHolder.titleView.setText(module.modulename);
            viewHolder.rootView.setTag(module.moduleguid);
            // Each branch sets visibility and background itself, so a reused holder keeps nothing
            // from what it showed before.
            viewHolder.rootView.setBackgroundColor(Color.parseColor("#FAFAFA"));

            // 设置icon
            String iconUrl = UserSession.getInstance().resolveUrl(module.logo);
            imageLoader.displayImage(iconUrl, viewHolder.iconView, AppContext.getImageOptions(0, R.mipmap.img_apply_normal, true, true));
        } else {
            // The placeholder cell shows only the dotted background and hides the button, icon and
            // title.
            viewHolder.rootView.setBackgroundResource(R.mipmap.img_dotted_apply_bg);
            viewHolder.deleteButton.setVisibility(View.GONE);
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        //编辑状态时多加一个item
        return editMode ? moduleList.size() + 1 : moduleList.size();
    }

    /**
     * Only in edit mode is the last position type 1, the placeholder. With 5 favourites the count
     * is 6, so position 5 is the placeholder and positions 0 to 4 are modules.
     */
    @Override
    public int getItemViewType(int position) {
        if (editMode) {
            if (position == getItemCount() - 1) {
                return 1;
            }
        }
        return 0;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout containerView;
        public RelativeLayout rootView;
        public ImageView iconView;
        public TextView titleView;
        public ImageView deleteButton;


        private ItemViewHolder(View itemView) {
            super(itemView);
            containerView = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            rootView = (RelativeLayout) itemView.findViewById(R.id.rl_root);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_btn);
            // The button is visible by default, and the non-edit grid never hides it.
            deleteButton.setVisibility(View.VISIBLE);
            // Tip badges are not used on this screen, so they are hidden once when the row is
            // created.
            itemView.findViewById(R.id.tv_tips).setVisibility(View.GONE);
        }
    }
}
