/*
 * Builds a list footer in code: a horizontal, centered row holding a spinning gray icon and a gray
 * label, stretched to the list width. The constructor creates both children and applies all sizes;
 * afterwards only the label text can change, through setMessage.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.util.device.DensityUtil;
import com.quaralia.ui.R;

/**
 * 通用的列表尾部加载视图
 */
public class ListFootLoadView extends LinearLayout {
    /**
     * 底部高度
     */
    private int footerHeight = 45;
    /**
     * 图标尺寸
     */
    private int iconSize = 20;
    /**
     * 文字的颜色
     */
    private int textColor = Color.GRAY;
    /**
     * 文字
     */
    private String message;
    /**
     * 文字视图
     */
    private TextView messageTxt;

    public ListFootLoadView(Context context) {
        this(context, null);
    }

    public ListFootLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Field initializers have run by this point, so footerHeight, iconSize and textColor
        // already hold their defaults.
        message = context.getString(R.string.loading);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        // AbsListView.LayoutParams is the type list rows use. The 45 in footerHeight is passed
        // through DensityUtil.dp2px, like the icon size and margin below.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, footerHeight)));

        //图标
        ImageView iconImg = new ImageView(context);
        //尺寸
        iconImg.setLayoutParams(new LayoutParams(DensityUtil.dp2px(context, iconSize), DensityUtil.dp2px(context, iconSize)));
        //动画
        iconImg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.frm_loading_animation));
        //图片
        iconImg.setImageResource(R.mipmap.img_loading_footer);
        //颜色
        iconImg.setColorFilter(textColor);

        //文字
        messageTxt = new TextView(context);
        //尺寸
        messageTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        //颜色
        messageTxt.setTextColor(textColor);
        //布局
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //左外边距
        params.setMargins(DensityUtil.dp2px(context, 10.0f), 0, 0, 0);
        // The 10-unit left margin separates the label from the icon.
        messageTxt.setLayoutParams(params);
        //文字
        messageTxt.setText(message);

        //视图
        addView(iconImg);
        // The icon is added first, so it sits to the left of the text.
        addView(messageTxt);
    }

    /**
     * 文本信息，默认加载中...
     */
    public void setMessage(String message) {
        // Updates both the field and the visible label. messageTxt is created in the constructor,
        // so it is not null here.
        this.message = message;
        messageTxt.setText(message);
    }
}
