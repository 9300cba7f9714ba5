/*
 * Button that dims while pressed and ignores repeat clicks for 500 ms after each click. Any
 * listener set on it is stored rather than registered. The button registers itself, and onClick
 * switches clickability off, posts a task that switches it back on, then forwards to the stored
 * listener.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 带有反馈效果，防连续点击的Button控件
 */
public class FrmButton extends AppCompatButton implements View.OnClickListener {
    private View.OnClickListener clickListener;

    public FrmButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked out after a click, the button stays fully opaque, so a press gives no
        // visual feedback.
        if (!isClickable()) {
            setAlpha(1);
        } else {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    setAlpha(1);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 声明将Button的点击监听事件进行了拦截
     */
    @Deprecated
    public void setSaveClickListener(View.OnClickListener l) {
        setOnClickListener(l);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // The view always registers itself, so clicks still reach onClick even when l is null.
        super.setOnClickListener(this);
        clickListener = l;
    }

    @Override
    public void onClick(View v) {
        setClickable(false);
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                setClickable(true);
            }
        }, 500);
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
