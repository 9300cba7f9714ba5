/*
 * Static helpers for the login screen: measuring the top bar, hiding page chrome on the login
 * page, and sizing an input's left icon to its text.
 */
package com.quaralia.app.oa.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.baseactivity.control.BottomControl;

/**
 * 登录页界面辅助
 */
public class OaViewHelper {

    /**
     * 顶部导航栏高度，未显示出来时取导航栏的默认高度
     */
    public static int getTopBarHeight(BottomControl topBar) {
        if (topBar == null || topBar.getView() == null) {
            return 0;
        }
        View view = topBar.getView();
        // Before layout the view height is 0, so the bar's default dimension is returned instead.
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        return view.getResources().getDimensionPixelSize(R.dimen.frm_nb_bg_height);
    }

    /**
     * 登录页不显示导航栏、状态页和加载框，只显示登录表单
     */
    public static void checkLoginPage(ActivityControl control) {
        // Skips when there is no activity or it is already finishing.
        if (control == null || control.getActivity() == null || control.getActivity().isFinishing()) {
            return;
        }
        control.hideNbBar();
        control.setShowStatus(false);
        control.hideLoading();
    }

    /**
     * 输入框左侧图标，大小随文字
     */
    public static void setInputIcon(Context context, EditText editText, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return;
        }
        // The icon is 1.2 times the text size, truncated to whole pixels, with half that as
        // padding; 40px text gives a 48px icon and 24px padding.
        int size = (int) (editText.getTextSize() * 1.2f);
        // setCompoundDrawables draws only drawables whose bounds are already set, which is why
        // they are set first.
        drawable.setBounds(0, 0, size, size);
        editText.setCompoundDrawables(drawable, null, null, null);
        editText.setCompoundDrawablePadding(size / 2);
    }
}
