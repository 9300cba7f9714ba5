/*
 * Builds a rounded blue button in code: a full-size centred label and a 28dp spinner stacked in a
 * FrameLayout over a GradientDrawable background. startLoading() remembers the full width, hides
 * the label, shrinks the width to the height and starts the spinner. reset() stops the spinner,
 * restores the label and clickability, and runs a 300ms animator that widens the button back.
 * Widths change through the layout params, so the parent lays the button out again at each step.
 */
package com.quaralia.app.oa.weight.loginbtn;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * 登录按钮：点击后收缩成圆形并转圈，失败时恢复（getAnimatorBack）成按钮
 */
public class LoginButton extends FrameLayout {

    private TextView textView;
    private CircleProgressView progressBar;
    private GradientDrawable background;
    /**
     * Runs from 0 to 1 over 300ms; each update maps the fraction to a width between the current
     * height and fullWidth.
     */
    private ValueAnimator animatorBack;
    /**
     * Width before the first shrink. 0 means it has not been captured yet, and reset() then skips
     * the widening.
     */
    private int fullWidth;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        background = new GradientDrawable();
        background.setColor(context.getResources().getColor(R.color.nbbar_bg_blue));
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22,
                context.getResources().getDisplayMetrics()));
        setBackground(background);

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setGravity(Gravity.CENTER);
        textView.setText(context.getString(R.string.login_btn));
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new CircleProgressView(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));

        animatorBack = ValueAnimator.ofFloat(0f, 1f);
        animatorBack.setDuration(300);
        animatorBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The width grows linearly: height + (fullWidth − height) × fraction. For example,
                // height 132, fullWidth 900 and fraction 0.5 give 132 + 384 = 516.
                setButtonWidth(getHeight() + (int) ((fullWidth - getHeight()) * (float) animation.getAnimatedValue()));
            }
        });
    }

    /**
     * 登录中：按钮收缩成圆形并转圈
     */
    public void startLoading() {
        // Cancels a widening still in progress so its next update cannot undo the shrink.
        animatorBack.cancel();
        // Captured only on the first call, so a later call made while shrunk cannot store the
        // shrunk width as the full width.
        if (fullWidth == 0) {
            fullWidth = getWidth();
        }
        setClickable(false);
        textView.setVisibility(INVISIBLE);
        // Before layout the height is 0, so the shrink is skipped; only the label hides and the
        // spinner starts.
        if (getHeight() > 0) {
            setButtonWidth(getHeight());
        }
        progressBar.start();
    }

    /**
     * 恢复成按钮
     */
    public void reset() {
        progressBar.stop();
        textView.setVisibility(VISIBLE);
        setClickable(true);
        // Animates back only when a full width is known and the button is not already at it.
        if (fullWidth > 0 && getWidth() != fullWidth) {
            animatorBack.start();
        }
    }

    public boolean isLoading() {
        // Loading state is read from the spinner: true from startLoading() until reset() or until
        // the spinner is detached.
        return progressBar.isRunning();
    }

    public CircleProgressView getProgressBar() {
        return progressBar;
    }

    public Animator getAnimatorBack() {
        return animatorBack;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    private void setButtonWidth(int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Without layout params the view has no parent to size it, and a non-positive width is not
        // applied.
        if (lp == null || width <= 0) {
            return;
        }
        lp.width = width;
        setLayoutParams(lp);
    }
}
