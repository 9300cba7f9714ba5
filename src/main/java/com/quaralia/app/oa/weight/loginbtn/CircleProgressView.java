/*
 * Draws a white 270-degree arc and spins it while running. start() builds one endless linear
 * animator whose updates store the arc's start angle and invalidate the view, so onDraw repaints
 * the arc at the new angle. stop() cancels and drops the animator and hides the view, and whether
 * that field is null is the running state isRunning() reports. The view starts hidden, and
 * detaching it from a window stops it.
 */
package com.quaralia.app.oa.weight.loginbtn;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 登录按钮中的转圈进度
 */
public class CircleProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    private float startAngle;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The stroke is 4dp in pixels, e.g. 12px at density 3; onDraw also uses it as the inset of
        // the arc's bounds.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        setVisibility(GONE);
    }

    public void start() {
        setVisibility(VISIBLE);
        // A second start() while running only shows the view again and keeps the current rotation.
        if (animator != null) {
            return;
        }
        // One 0 to 360 sweep per second, repeated forever at constant speed, gives a steady spin.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field makes isRunning() false and lets the next start() build a new
            // animator.
            animator = null;
        }
        setVisibility(GONE);
    }

    public boolean isRunning() {
        return animator != null;
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = paint.getStrokeWidth();
        // The bounds are inset by the stroke width on every side so the stroke, which is centred
        // on the arc path, is not clipped at the view edge.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(oval, startAngle, 270, false, paint);
    }
}
