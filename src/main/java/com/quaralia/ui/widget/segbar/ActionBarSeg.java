/*
 * LinearLayout that adds nothing to its parent beyond declaring a callback type, which receives
 * the index of a selected segment.
 */
package com.quaralia.ui.widget.segbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 导航栏中的分段选择控件；调用方只用到其分段选中回调
 */
public class ActionBarSeg extends LinearLayout {

    public interface OnSegmentSelectedListener {
        void onSegmentSelected(int position);
    }

    public ActionBarSeg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
