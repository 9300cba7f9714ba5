/*
 * Text view that shows one icon on a chosen side and can dim itself to half opacity while pressed.
 * setDrawable loads the resource, sizes its bounds and places it on exactly one side, clearing the
 * other three. onTouchEvent changes alpha before passing the event on to the normal text-view
 * handling, so clicks still work.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

/**
 * 带图标的文字按钮，可开启按下时的透明度动画
 */
public class DrawableText extends AppCompatTextView {

    private boolean clickAnimation;

    public DrawableText(Context context) {
        super(context);
    }

    public DrawableText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param position 图标位置：1上 2左 3右 4下
     * @param width    图标宽度，-1为图片原始大小
     * @param height   图标高度，-1为图片原始大小
     */
    public DrawableText(Context context, String text, int drawableRes, int position, int width, int height) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        setDrawable(drawableRes, position, width, height);
    }

    public void setDrawable(int resId, int position) {
        setDrawable(resId, position, -1, -1);
    }

    /**
     * 设置文字旁的图标，其余位置的图标清空
     *
     * @param position 图标位置：1上 2左 3右 4下
     * @param width    图标宽度，-1为图片原始大小
     * @param height   图标高度，-1为图片原始大小
     */
    public void setDrawable(int resId, int position, int width, int height) {
        // A resId of 0 yields null, which clears every side.
        Drawable drawable = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        if (drawable != null) {
            // Bounds must be set here because setCompoundDrawables, unlike its WithIntrinsicBounds
            // variant, draws with the bounds already on the drawable. A negative width or height
            // falls back to the intrinsic size.
            drawable.setBounds(0, 0, width < 0 ? drawable.getIntrinsicWidth() : width,
                    height < 0 ? drawable.getIntrinsicHeight() : height);
        }
        // The arguments are ordered left, top, right, bottom, so 2 is left, 1 top, 3 right and 4
        // bottom; any other position shows no icon.
        setCompoundDrawables(position == 2 ? drawable : null, position == 1 ? drawable : null,
                position == 3 ? drawable : null, position == 4 ? drawable : null);
    }

    public void setClickAnimation(boolean clickAnimation) {
        this.clickAnimation = clickAnimation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Alpha changes only while the view is clickable. ACTION_MOVE leaves it dimmed until the
        // finger lifts or the gesture is cancelled.
        if (clickAnimation && isClickable()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                setAlpha(1f);
            }
        }
        return super.onTouchEvent(event);
    }
}
