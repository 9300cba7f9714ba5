/*
 * A FrameLayout that, whichever constructor is used, adds one ImageView showing the application's
 * own icon, centered at its natural size and scaled to fit.
 */
package com.quaralia.app.oa.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 登录页顶部的应用标志区域：居中显示应用图标
 */
public class LogoFrameView extends FrameLayout {

    private ImageView logoView;

    public LogoFrameView(Context context) {
        // The shorter constructors delegate down to the three-argument one, so the logo is added
        // however the view is created.
        this(context, null);
    }

    public LogoFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogoFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        logoView = new ImageView(context);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon comes from the installed application's info rather than a layout resource.
        logoView.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(logoView, lp);
    }

    /**
     * Exposes the inner ImageView so callers can change its image or layout.
     */
    public ImageView getLogoView() {
        return logoView;
    }
}
