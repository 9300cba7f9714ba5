/*
 * Adapts a list of maps to rows that each show the map's "text" value and, in checkbox mode, a
 * check icon. Check state lives in each map under "isChecked": the string "1" means checked and
 * anything else unchecked. getView paints that state through applyCheckState, and toggleItem flips
 * it through toggleCheck while updating the tapped row's views directly. The list is held by
 * reference, so toggles change the caller's own maps.
 */
package com.quaralia.ui.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.ui.R;

import java.util.HashMap;
import java.util.List;

public class SelectAdapter extends BaseAdapter {
    /**
     * The caller's list, kept as given, with no copy made.
     */
    private List<HashMap<String, Object>> lists;
    private Context context;
    private LayoutInflater listContainer;// 视图容器
    /**
     * When false, the check icon is hidden and check state is ignored.
     */
    private boolean showCheckBox = false;


    @Override
    public Object getItem(int position) {
        // Returns the row's map itself.
        return getItemMap(position);
    }


    public SelectAdapter(Context context, List<HashMap<String, Object>> lists) {
        this(context, lists, false);
    }

    public SelectAdapter(Context context, List<HashMap<String, Object>> lists, boolean showCheckBox) {
        this.lists = lists;
        this.context = context;
        this.showCheckBox = showCheckBox;
        listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    public HashMap<String, Object> getItemMap(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 viewHolder = null;

        // Inflates only when no recycled row is offered, and caches the two child views in the tag
        // for reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder2();

            convertView = listContainer.inflate(R.layout.frm_select_adapter, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_right);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder2) convertView.getTag();
        }

        HashMap<String, Object> hashMap = lists.get(position);
        // Every map needs a non-null "text" value, since toString is called on it.
        viewHolder.textView.setText(hashMap.get("text").toString());

        // Visibility is set on every bind, so a recycled row always matches the adapter's mode.
        if (showCheckBox) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            applyCheckState(hashMap, viewHolder.checkIcon, viewHolder.textView);
        } else {
            viewHolder.checkIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void toggleItem(View convertView, int position) {
        // Looks the views up by id on the tapped row rather than through its holder.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_right);
        TextView textView = (TextView) convertView.findViewById(R.id.tv);

        toggleCheck(lists.get(position), imageView, textView);
    }

    private void applyCheckState(HashMap<String, Object> hashMap, ImageView imageView, TextView textView) {
        // Only the String "1" counts as checked; an Integer 1 or "true" reads as unchecked.
        if ("1".equals(hashMap.get("isChecked"))) {
            imageView.setImageResource(R.mipmap.img_checked_btn);
            textView.setTextColor(context.getResources().getColor(R.color.text_blue));
        } else {
            imageView.setImageResource(R.mipmap.img_unchecked_btn);
            textView.setTextColor(context.getResources().getColor(R.color.text_black));
        }
    }

    private void toggleCheck(HashMap<String, Object> hashMap, ImageView imageView, TextView textView) {
        // Writes "0" or "1" back into the map, so the next getView for this row shows the same
        // state.
        if ("1".equals(hashMap.get("isChecked"))) {
            hashMap.put("isChecked", "0");
            imageView.setImageResource(R.mipmap.img_unchecked_btn);
            textView.setTextColor(context.getResources().getColor(R.color.text_black));
        } else {
            hashMap.put("isChecked", "1");
            imageView.setImageResource(R.mipmap.img_checked_btn);
            textView.setTextColor(context.getResources().getColor(R.color.text_blue));
        }
    }


    /**
     * Holds the row's text and icon views so getView can skip findViewById on recycled rows.
     */
    public class ViewHolder2 {
        public TextView textView;
        public ImageView checkIcon;
    }

}
