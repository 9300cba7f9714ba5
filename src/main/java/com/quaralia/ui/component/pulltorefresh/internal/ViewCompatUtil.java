/*
 * Wraps three View calls so callers need no version checks: setting a layer type, setting a
 * background, and running a Runnable on the next animation frame. The SDK 16 calls are kept in
 * annotated nested classes. Below SDK 16, setBackground falls back to setBackgroundDrawable and
 * postOnAnimation falls back to a 16 ms postDelayed.
 */
package com.quaralia.ui.component.pulltorefresh.internal;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * 按系统版本为{@link View}设置绘制层类型、设置背景、在下一动画帧执行Runnable的兼容工具
 */
public class ViewCompatUtil {

    public static void setLayerType(View v, int layerType) {
        Api11Impl.setLayerType(v, layerType);
    }

    @TargetApi(11)
    static class Api11Impl {

        public static void setLayerType(View v, int layerType) {
            // The null Paint leaves the layer with the view's default paint.
            v.setLayerType(layerType, null);
        }
    }

    public static void setBackground(View v, Drawable d) {
        if (Build.VERSION.SDK_INT >= 16) {
            Api16Impl.setBackground(v, d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    @TargetApi(16)
    static class Api16Impl {

        public static void setBackground(View v, Drawable d) {
            v.setBackground(d);
        }

        public static void postOnAnimation(View v, Runnable r) {
            v.postOnAnimation(r);
        }
    }

    public static void postOnAnimation(View v, Runnable r) {
        if (Build.VERSION.SDK_INT >= 16) {
            Api16Impl.postOnAnimation(v, r);
        } else {
            v.postDelayed(r, 16);
        }
    }
}
