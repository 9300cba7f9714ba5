/*
 * Draws two filled sine waves across the lower part of the view and animates them sideways. While
 * the view is attached, an animator sweeps phase from 0 to 2π every 3 seconds and redraws. onDraw
 * paints the same wave twice, the second a quarter period ahead and more opaque. The path and
 * paint fields are reused on every draw.
 */
package com.quaralia.app.oa.weight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 登录页底部的波浪背景：两条相位不同的正弦波持续平移
 */
public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ValueAnimator animator;
    /**
     * Current wave offset in radians, between 0 and 2π, written by the animator and read by
     * onDraw.
     */
    private float phase;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
    }

    public void startAnim() {
        // An animator that is already running is kept, so repeated calls do not stack animators.
        if (animator != null && animator.isRunning()) {
            return;
        }
        // One animator cycle equals one full wave period, so the motion loops without a jump.
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            // Dropped so the next startAnim builds a new animator.
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Nothing is drawn before layout, which also keeps the width divisor in drawWave from
        // being zero.
        if (w == 0 || h == 0) {
            return;
        }
        drawWave(canvas, w, h, phase, Color.argb(0x40, 0x2E, 0x7C, 0xF6));
        // Adding π/2 shifts the second wave a quarter period; its alpha 0x66 is higher than the
        // first wave's 0x40, with the same RGB.
        drawWave(canvas, w, h, phase + (float) Math.PI / 2, Color.argb(0x66, 0x2E, 0x7C, 0xF6));
    }

    private void drawWave(Canvas canvas, int w, int h, float offset, int color) {
        // For a 300px tall view, the wave centres on y=150 with amplitude 50, so crest and trough
        // lie between y=100 and y=200 and the fill covers everything below the wave.
        float amplitude = h / 6f;
        float baseLine = h / 2f;
        path.reset();
        // Starting at the bottom-left and closing at the bottom-right makes the path a filled
        // shape under the wave line.
        path.moveTo(0, h);
        // Samples a point every 4px along x, with one full period spanning the width. If the width
        // is not a multiple of 4, the last sampled point falls short of it before the path drops
        // to the bottom-right corner.
        for (int x = 0; x <= w; x += 4) {
            float y = (float) (baseLine + amplitude * Math.sin(2 * Math.PI * x / w + offset));
            path.lineTo(x, y);
        }
        path.lineTo(w, h);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
