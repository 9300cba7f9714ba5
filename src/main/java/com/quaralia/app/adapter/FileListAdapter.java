/*
 * Lists files in a RecyclerView with name, modification time, size and a type icon, and supports a
 * selection mode. In normal mode, taps and long presses go to the registered listeners. In edit
 * mode, taps toggle a file in selectedFiles, and each change is reported to the Handler as a
 * message with what 0 and arg1 holding the change in count. Listeners are attached once per holder
 * and find their row through the position tag that binding writes on the root layout.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.FileUtil;
import com.quaralia.core.util.misc.DateUtil;
import com.quaralia.ui.widget.recyclerview.listener.ItemClickListener;
import com.quaralia.ui.widget.recyclerview.listener.ItemLongClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<File> files;
    private Handler handler;
    /**
     * Holds the selected File objects themselves; contains and remove compare them with
     * File.equals, which goes by path.
     */
    private List<File> selectedFiles = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    private boolean editMode = false;
    /**
     * Set true only through setAllSelected; cleared by setEditMode, by deselecting any file, or by
     * setAllSelected(false).
     */
    private boolean allSelected = false;
    public FileListAdapter(Context context, Handler mhandler, List<File> files) {
        this.context = context;
        this.files = files;
        this.handler = mhandler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.wpl_filemanage_adapter, parent, false);
        final FileViewHolder holder = new FileViewHolder(itemView);
        // Created once per holder; the tapped row comes from the tag set in onBindViewHolder, not
        // captured here, so recycled holders report the right file.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                if (editMode) {
                    // Toggle: an already selected file is removed with delta -1 and clears
                    // allSelected; otherwise it is added with delta +1. The check icon is updated
                    // on this holder directly, without rebinding.
                    if (selectedFiles.contains(files.get(pos))) {
                        holder.checkImage.setImageResource(R.mipmap.img_unchecked_btn);
                        selectedFiles.remove(files.get(pos));
                        allSelected = false;
                        notifySelectionChanged(-1);
                    } else {
                        holder.checkImage.setImageResource(R.mipmap.img_checked_btn);
                        selectedFiles.add(files.get(pos));
                        notifySelectionChanged(1);
                    }
                } else {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(FileListAdapter.this, v, pos);
                    }
                }

            }
        });

        holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In edit mode the long press is not consumed, so it is never forwarded to the
                // listener.
                if (editMode) {
                    return false;
                }
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(FileListAdapter.this, v, (int) v.getTag());
                    return true;
                }
                return false;
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder myViewHolder = (FileViewHolder) holder;
        // The position tag must be written on every bind because the click listeners read it.
        myViewHolder.rootLayout.setTag(position);

        File f = files.get(position);
        myViewHolder.titleText.setText(f.getName());

        String str1 = DateUtil.format3(new Date(f.lastModified()), DateUtil.dateTimeFormat24h);
        String str2 = FileUtil.formatSize(f.length());
        // The subtitle joins the 24-hour timestamp and the formatted size with " | ".
        myViewHolder.contentText.setText(str1 + " | " + str2);

        int resId = FileUtil.getFileIcon(context, f.getName());
        // A zero resource id from FileUtil means no matching icon, so the default drawable is
        // used.
        if (resId == 0) {
            resId = R.drawable.img_default;
        }
        myViewHolder.headImage.setImageResource(resId);

        if (position == getItemCount() - 1) {
            myViewHolder.lineView.setVisibility(View.GONE);
            myViewHolder.lastLineView.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.lineView.setVisibility(View.VISIBLE);
            myViewHolder.lastLineView.setVisibility(View.GONE);
        }

        if (editMode) {
            myViewHolder.checkImage.setVisibility(View.VISIBLE);
            if (selectedFiles.contains(f)) {
                myViewHolder.checkImage.setImageResource(R.mipmap.img_checked_btn);
            } else {
                myViewHolder.checkImage.setImageResource(R.mipmap.img_unchecked_btn);
            }
        } else {
            myViewHolder.checkImage.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setEditMode(boolean isEdit) {
        this.editMode = isEdit;
        // Switching mode either way drops the selection and reports a delta of 0, so the handler
        // can refresh its count.
        selectedFiles.clear();
        allSelected = false;
        notifyDataSetChanged();
        notifySelectionChanged(0);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        // Repeat calls with the same flag do nothing. Outside edit mode the flag is stored and the
        // list cleared without any notification.
        if (this.allSelected == allSelected) {
            return;
        }
        this.allSelected = allSelected;
        if (!editMode) {
            selectedFiles.clear();
            return;
        }
        // Skips the rebuild when the list is already full or already empty.
        if (allSelected && selectedFiles.size() == getItemCount()) {
            return;
        }
        if (!allSelected && selectedFiles.size() == 0) {
            return;
        }
        int lastSize = selectedFiles.size();
        selectedFiles.clear();
        if (allSelected) {
            selectedFiles.addAll(files);
        }
        notifyDataSetChanged();
        // Delta is the change in count: with 10 files and 3 selected, selecting all sends 7;
        // clearing 10 selected files sends -10.
        notifySelectionChanged(selectedFiles.size() - lastSize);
    }

    public List<File> getSelectedFiles() {
        // Returns the live list, so changes made through it alter the adapter's selection.
        return selectedFiles;
    }

    private void notifySelectionChanged(int delta) {
        if (handler != null) {
            // Messages carry what = 0 and the count change in arg1; nothing is sent when no
            // handler was given.
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.arg1 = delta;
            handler.sendMessage(msg);
        }
    }

    class FileViewHolder extends RecyclerView.ViewHolder {


        RelativeLayout rootLayout;

        ImageView headImage;

        ImageView checkImage;

        TextView titleText;

        TextView contentText;

        LinearLayout lineView;
        LinearLayout lastLineView;


        FileViewHolder(View itemView) {
            super(itemView);
            lineView = (LinearLayout) itemView.findViewById(R.id.ll_line);
            lastLineView = (LinearLayout) itemView.findViewById(R.id.ll_lastline);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_root);
            headImage = (ImageView) itemView.findViewById(R.id.iv_head);
            checkImage = (ImageView) itemView.findViewById(R.id.iv_check);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
