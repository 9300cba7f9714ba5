/*
 * Shows a list of titles, with optional icons and a check mark on one selected row, in a focusable
 * popup dropped below an anchor view and aligned to the anchor's right edge. The popup is built
 * lazily by createPopup on the first show and reused after that. Subclasses replace createPopup
 * and reuse MenuAdapter, which reads titles, images, iconTint and selectedIndex from the outer
 * object each time it binds a row. A row tap hides the popup and then passes the row index to
 * OnMenuItemClickListener, while DropDownMenuListener, when set, hears shows and dismissals.
 */
package com.quaralia.ui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DropDownMenu implements AdapterView.OnItemClickListener {
    Context context;
    View anchor;
    String[] titles;
    /**
     * Optional. Each entry is an Integer drawable resource or a String image URI, indexed in step
     * with titles.
     */
    Object[] images;
    /**
     * 0 means no color filter is applied to icons.
     */
    int iconTint;
    OnMenuItemClickListener itemListener;
    DropDownMenuListener listener;
    /**
     * The row drawn with the highlight color and a visible check mark; -1, the default, matches no
     * row.
     */
    int selectedIndex = -1;

    PopupWindow popupWindow;

    public DropDownMenu(Context context, View anchor,
                        String[] titles, Object[] images, int selectedIndex,
                        OnMenuItemClickListener itemListener) {
        this.context = context;
        this.anchor = anchor;
        this.titles = titles;
        this.images = images;

        this.itemListener = itemListener;
        this.selectedIndex = selectedIndex;
        // A length mismatch is only logged by printing a stack trace. Construction continues, and
        // getView still indexes images by title position.
        if (images != null && images.length != titles.length) {
            try {
                throw new Exception(
                        "titles number can not match images count");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public DropDownMenu(Context context, View anchor,
                        String[] titles, Object[] images,
                        OnMenuItemClickListener itemListener) {
        this(context, anchor, titles, images, -1, itemListener);
    }

    public void setIconTint(int iconTint) {
        this.iconTint = iconTint;
    }

    /**
     * Creates the popup once, then measures the content with unspecified specs so its width is
     * known before showing. The x offset (anchor width minus content width) lines up the right
     * edges: a 300 px anchor and a 480 px menu give −180, shifting the popup left. A call while
     * the popup is already showing does nothing, and onShow fires only when the popup is actually
     * shown.
     */
    public void show() {
        if (popupWindow == null) {
            createPopup();
        }
        if (!popupWindow.isShowing()) {
            popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWindow.showAsDropDown(anchor, anchor.getWidth() - popupWindow.getContentView().getMeasuredWidth(), 0);

            if (listener != null)
                listener.onShow(this);

        }
    }

    /**
     * Wraps a white, 150 dp wide ListView with 20 px margins in a 200 dp LinearLayout, and creates
     * a focusable, wrap-content PopupWindow around it. Outside touches are enabled together with a
     * non-null background drawable. The dismiss listener forwards each dismissal, including the
     * one made by hide, to DropDownMenuListener.
     */
    public void createPopup() {
        ListView listView = new ListView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 150.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 20);
        listView.setDividerHeight(1);
        listView.setLayoutParams(params);
        listView.setBackgroundColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= 21)
            listView.setElevation(15f);
        MenuAdapter adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        LinearLayout parent = new LinearLayout(context);
        parent.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dp2px(context, 200.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(listView);

        popupWindow = new PopupWindow(parent,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if (listener != null)
                    listener.onDismiss(DropDownMenu.this);
            }
        });
    }

    /**
     * Does nothing before the first show or when the popup is already hidden.
     */
    public void hide() {

        if (popupWindow == null)
            return;
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The row count is titles.length. getItem and getItemId return placeholders, so row identity
     * comes only from position.
     */
    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only once per
            // inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.frm_list_pop_adapter, null);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.ivIcon);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tvIcon);
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Without images the icon is hidden. With images, Integer entries load a drawable
            // resource and String entries go through ImageLoader with AppContext's options; any
            // other type leaves the view's current image as it is.
            if (images == null) {
                holder.iconView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);

                if (images[position] instanceof Integer) {
                    holder.iconView.setImageResource((Integer) images[position]);
                } else if (images[position] instanceof String) {
                    ImageLoader.getInstance().displayImage((String) images[position],
                            holder.iconView,
                            AppContext.getImageOptions(0));
                }

                if (iconTint != 0) {
                    holder.iconView.setColorFilter(iconTint);
                }
            }

            // The selected row gets blue text and a visible check. Other rows get black text and
            // an INVISIBLE check, which still keeps its space in the layout.
            if (position == selectedIndex) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.text_blue));
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.text_black));
                holder.checkView.setVisibility(View.INVISIBLE);
            }
            holder.titleView.setText(titles[position]);
            return convertView;
        }

    }

    public class ViewHolder {
        // 标题
        public TextView titleView;
        // 图标
        public ImageView iconView;
        // 判断是否选中
        public ImageView checkView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

        // Hides the popup first, then reports the tapped position.
        hide();
        if (itemListener != null)
            itemListener.onMenuItemSelected(position);
    }

}
