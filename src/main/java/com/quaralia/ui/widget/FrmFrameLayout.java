/*
 * FrameLayout that keeps the left, top and right system-window insets for itself and lets only the
 * bottom inset reach its own fitting and its children. On Lollipop and later, both inset callbacks
 * copy those three sides into an array readable through getInsets and zero them before calling the
 * superclass. On older versions the insets pass through unchanged and the array stays zero.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * 可针对系统栏屏蔽的FrameLayout
 */
public class FrmFrameLayout extends FrameLayout {

    /**
     * Index 3 is never written and stays 0. getInsets hands out this same array, so callers see
     * later updates.
     */
    private int[] insets = new int[4];

    public FrmFrameLayout(Context context) {
        super(context);
    }

    public FrmFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrmFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获取被屏蔽的系统栏尺寸
     * 
     * @return 依次为：左、顶、右（底部不记录）
     */
    public final int[] getInsets() {
        return insets;
    }

    @Override
    protected final boolean fitSystemWindows(Rect insetBounds) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            insets[0] = insetBounds.left;
            insets[1] = insetBounds.top;
            insets[2] = insetBounds.right;
            insetBounds.left = 0;
            insetBounds.top = 0;
            insetBounds.right = 0;
        }
        return super.fitSystemWindows(insetBounds);
    }

    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.insets[0] = insets.getSystemWindowInsetLeft();
            this.insets[1] = insets.getSystemWindowInsetTop();
            this.insets[2] = insets.getSystemWindowInsetRight();
            //屏蔽左、顶、右，保留底部
            return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
        }
        return super.onApplyWindowInsets(insets);
    }
}
