/*
 * Self-drawn on/off switch. A click calls toggle, which goes through setChecked, and setChecked
 * redraws and notifies the listener only when the value actually changes. onDraw paints a
 * pill-shaped track whose colour shows the state and a white knob at its left or right end.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.quaralia.ui.R;

/**
 * 开关按钮：点击切换，状态变化时回调
 */
public class SwitchButton extends View implements Checkable {

    private boolean checked;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is made clickable so that taps reach the click listener set below, which
        // toggles the state.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing. Programmatic calls still notify the
        // listener when they change the state, but never twice in a row for the same value.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 50x30 dp, which is 100x60 px at density 2. resolveSize keeps that
        // default within an AT_MOST limit and uses the given size under EXACTLY.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A corner radius of half the height gives fully round ends. The knob, of radius r-2,
        // leaves a 2px rim and centres at x = r when off and x = w - r when on.
        float r = h / 2;
        paint.setColor(getResources().getColor(checked ? R.color.text_blue : R.color.line));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(getResources().getColor(R.color.white));
        canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
    }
}
