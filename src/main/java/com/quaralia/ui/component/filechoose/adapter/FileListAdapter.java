/*
 * Binds a list of File objects to rows with an icon and a name, plus either a size and a check
 * mark for files or a child count and an arrow for directories. Selection state lives in the
 * FileChooseManager singleton, not in the adapter: binding reads it and a row tap toggles it. Each
 * tap on a file row reports the new state through OnCheckListener. A tap on a directory row goes
 * to the ItemClickListener, so the host can open it.
 */
package com.quaralia.ui.component.filechoose.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.core.util.common.FileUtil;
import com.quaralia.ui.R;
import com.quaralia.ui.component.filechoose.presenter.FileChooseManager;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;

import java.io.File;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<File> files;
    private Context context;
    private ItemClickListener itemClickListener;

    private OnCheckListener checkListener;

    /**
     * Called after a file row's selection has already been toggled in FileChooseManager, with the
     * row position and its new state.
     */
    public interface OnCheckListener {
        void onCheckChanged(int pos, boolean select);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createItemHolder is the only source of holders and always returns
        // an ItemViewHolder.
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        bindItem(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lineView;
        LinearLayout lastLineView;
        RelativeLayout rootLayout;
        ImageView headImage;
        ImageView checkImage;
        TextView titleText;
        TextView contentText;
        ImageView arrowImage;
        TextView dirSizeText;


        ItemViewHolder(View view) {
            super(view);
            lineView = (LinearLayout) view.findViewById(R.id.ll_line);
            lastLineView = (LinearLayout) view.findViewById(R.id.ll_lastline);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
            headImage = (ImageView) view.findViewById(R.id.iv_head);
            checkImage = (ImageView) view.findViewById(R.id.iv_check);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            arrowImage = (ImageView) view.findViewById(R.id.iv_arrow);
            dirSizeText = (TextView) view.findViewById(R.id.tv_dir_size);
        }
    }

    public FileListAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.frm_filechoose_app_adapter, parent, false);

        final ItemViewHolder holder = new ItemViewHolder(view);
        // One listener is created per holder, so it reads the current row position from the tag
        // that bindItem stores on rootLayout instead of capturing a position.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();

                if (!files.get(position).isDirectory()) {
                    Boolean isChecked = true;
                    // Toggle: a selected file is deselected and an unselected one selected, and
                    // the check image changes at once instead of waiting for a rebind.
                    if (FileChooseManager.getInstance().isFileSelected(files.get(position))) {
                        //已存在，反选
                        holder.checkImage.setImageResource(R.mipmap.img_unchecked_btn);
                        FileChooseManager.getInstance().deselectFile(files.get(position));
                        isChecked = false;
                    } else {
                        holder.checkImage.setImageResource(R.mipmap.img_checked_btn);
                        FileChooseManager.getInstance().selectFile(files.get(position));
                        isChecked = true;
                    }

                    //发送check事件
                    if(checkListener != null) {
                        checkListener.onCheckChanged(position, isChecked);
                    }
                } else {
                    //进入目录
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(FileListAdapter.this, view, position);
                    }
                }
            }
        });

        return holder;
    }

    public void bindItem(final ItemViewHolder holder, int position) {
        // Stores the position for the click listener set in createItemHolder; it must be refreshed
        // on every bind because holders are recycled between rows.
        holder.rootLayout.setTag(position);

        int iconId;

        File file = files.get(position);
        holder.titleText.setText(file.getName());


        if (file.isDirectory()) {
            iconId = R.mipmap.img_folder;
            holder.contentText.setVisibility(View.GONE);


            holder.dirSizeText.setVisibility(View.VISIBLE);
            // listFiles() returns null for unreadable directories
            File[] children = file.listFiles();
            // A directory with 3 entries shows 3 followed by the unit text; an unreadable
            // directory shows 0.
            int childCount = children != null ? children.length : 0;
            holder.dirSizeText.setText(Html.fromHtml("<font color='#3c80e6' size='30'>" + childCount + "</font>项"));

            // Directories cannot be checked, so the check image is kept INVISIBLE and only the
            // arrow shows.
            holder.checkImage.setVisibility(View.INVISIBLE);
            holder.arrowImage.setVisibility(View.VISIBLE);
        } else {
            iconId = FileUtil.getFileIcon(context, file.getName());
            // Falls back to a default drawable when FileUtil returns 0 for a name it does not
            // recognise.
            if (iconId == 0) {
                iconId = R.drawable.img_default;
            }

            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(FileUtil.formatSize(file.length()));

            holder.dirSizeText.setVisibility(View.GONE);
            holder.arrowImage.setVisibility(View.GONE);
            holder.checkImage.setVisibility(View.VISIBLE);
            // The check image is set on every bind, because a recycled holder may still show the
            // state of the previous row.
            if (FileChooseManager.getInstance().isFileSelected(file)) {
                holder.checkImage.setImageResource(R.mipmap.img_checked_btn);
            } else {
                holder.checkImage.setImageResource(R.mipmap.img_unchecked_btn);
            }
        }

        holder.headImage.setImageResource(iconId);

        // Only the final row, for example position 4 of 5 items, swaps the normal divider for the
        // last-line divider.
        if (position == (getItemCount() - 1)) {
            holder.lineView.setVisibility(View.GONE);
            holder.lastLineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
            holder.lastLineView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setCheckListener(OnCheckListener checkListener) {
        this.checkListener = checkListener;
    }
}
