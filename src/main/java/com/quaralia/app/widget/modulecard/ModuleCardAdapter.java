/*
 * Adapter for each page's grid: it inflates wpl_module_adapter for every module and fills in the
 * resolved icon, the module name and a tip badge. Taps on a row's root view go to the registered
 * ItemClickListener with the holder's layout position, which ModuleCard turns into an index in the
 * full module list.
 */
package com.quaralia.app.widget.modulecard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.quaralia.ui.widget.BadgeView;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.ItemLongClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页模块RecyclerAdapter。
 */
public class ModuleCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is stored by reference and not copied, so any change to it needs a matching notify
     * call.
     */
    private List<ModuleBean> moduleList;
    private Context context;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    private ImageLoader imageLoader;

    public ModuleCardAdapter(Context context, List<ModuleBean> moduleList) {
        this.moduleList = moduleList;
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_module_adapter, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder viewHolder = ((ItemViewHolder) holder);
            // The listener is set again on every bind, and it reads getLayoutPosition when the
            // click happens, so the reported index is the row's current position rather than the
            // one it was bound at.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(ModuleCardAdapter.this, v, holder.getLayoutPosition());
                    }
                }
            });

            // A long-click handler is attached only if a listener was already set when the row was
            // bound.
            if (itemLongClickListener != null) {
                viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemLongClickListener.onItemLongClick(ModuleCardAdapter.this, v, holder.getLayoutPosition());
                        return true;
                    }
                });
            }

            ModuleBean module = moduleList.get(position);

            String path = UserSession.getInstance().resolveUrl(module.logo);
            // The icon view's tag holds the last path bound to it. The image is cleared only when
            // the path changes, so a recycled row does not show the previous module's icon while
            // the new one loads, and rebinding the same module does not flicker.
            if (viewHolder.iconView.getTag() == null || !TextUtils.equals(viewHolder.iconView.getTag().toString(), path)) {
                viewHolder.iconView.setImageResource(0);
                viewHolder.iconView.setTag(path);
            }
            // img_apply_normal is the placeholder shown while the icon loads.
            imageLoader.displayImage(path, viewHolder.iconView, AppContext.getImageOptions(0, R.mipmap.img_apply_normal, true, true));

            viewHolder.titleView.setText(module.modulename);
            // The badge is hidden when tips is 0 or negative, shows the number from 1 to 99, and
            // shows "99+" above that; 120, for example, is shown as "99+".
            if (module.tips < 1) {
                viewHolder.tipsView.setVisibility(View.GONE);
            } else {
                viewHolder.tipsView.setVisibility(View.VISIBLE);
                if (module.tips > 99) {
                    viewHolder.tipsView.setText("99+");
                } else {
                    viewHolder.tipsView.setText(String.valueOf(module.tips));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return moduleList.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Caches the four views once per inflated row so binding does not search the hierarchy again.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public BadgeView tipsView;
        public RelativeLayout rootView;

        private ItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            tipsView = (BadgeView) itemView.findViewById(R.id.tv_tips);
            rootView = (RelativeLayout) itemView.findViewById(R.id.rl_root);
        }
    }
}
