/*
 * Variant of DropDownMenu whose popup spans the parent's full width instead of using a fixed 150
 * dp list. It keeps the inherited show, hide, adapter and click handling. The inherited show calls
 * this createPopup on first display, and setSelectedIndex lets the check mark move after
 * construction.
 */
package com.quaralia.ui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 选择量的下拉窗口
 */
public class FullWidthDropDownMenu extends DropDownMenu {
    public FullWidthDropDownMenu(Context context, View anchor, String[] titles, Object[] images, int selectedValue, OnMenuItemClickListener itemListener) {
        super(context, anchor, titles, images, selectedValue, itemListener);
    }

    @Override
    public void createPopup() {
        ListView listView = new ListView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 20);
        listView.setLayoutParams(params);
        listView.setBackgroundColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= 21)
            listView.setElevation(15f);
        listView.setPadding(20, 0, 20, 0);
        MenuAdapter adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        LinearLayout parent = new LinearLayout(context);
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(listView);

        popupWindow = new PopupWindow(parent,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if (listener != null)
                    listener.onDismiss(FullWidthDropDownMenu.this);
            }
        });
    }

    /**
     * Values at or beyond titles.length are ignored, while negative values are accepted, so -1
     * clears the check. The adapter reads the field when it binds rows, so the change shows on
     * rows bound after this call.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex < titles.length)
            this.selectedIndex = selectedIndex;
    }
}
