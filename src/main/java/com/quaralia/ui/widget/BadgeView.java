/*
 * Centred white-text label whose background switches between a red and a grey badge drawable. The
 * constructor starts it red, and setNormalStyle or setGreyStyle can switch it again at any time.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.quaralia.ui.R;

/**
 * 未读数角标：红色为普通提醒，灰色为免打扰等弱提醒
 */
public class BadgeView extends AppCompatTextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.white));
        setNormalStyle();
    }

    public void setNormalStyle() {
        setBackgroundResource(R.drawable.frm_badge_red_bg);
    }

    public void setGreyStyle() {
        setBackgroundResource(R.drawable.frm_badge_grey_bg);
    }
}
