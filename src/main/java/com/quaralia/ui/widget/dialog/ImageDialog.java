/*
 * Builds a dialog showing an icon, an optional title and message, one action button and a close
 * icon, sized to 80% of the screen width. Callers chain the ImageDialogBuilder setters, which only
 * store values, and then call create(). create() inflates frm_image_dialog, applies each stored
 * value to its view and returns the dialog without showing it. After the first layout pass, a
 * one-time listener caps the scroll area's height when the content is nearly as tall as the
 * screen.
 */
package com.quaralia.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.ui.R;

/**
 * 带图片的Dialog
 *
 */

public class ImageDialog extends Dialog {

    private ImageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class ImageDialogBuilder {
        private Context context;
        private String title;
        private String message;
        private boolean cancelable = true;//是否可以被取消
        private OnDismissListener onDismissListener;
        private OnClickListener positiveListener;
        private OnClickListener closeListener;
        private String positiveText;
        /**
         * A value of 0 means no override: create() leaves whatever image the inflated layout
         * already gives iv_right.
         */
        private int iconResId = 0;
        private int closeIconResId = 0;
        /**
         * Any value other than 0 shows the close icon, so 1 and -1 both keep it visible.
         */
        private int closeVisibility = 1;//0隐藏关闭图标，其他值显示

        public ImageDialogBuilder(Context context) {
            this.context = context;
        }

        public ImageDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ImageDialogBuilder setIconResource(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        /**
         * Both values are read in create(). A 0 iconResId keeps the layout's close image, and a
         * null listener makes a close tap simply dismiss the dialog.
         */
        public ImageDialogBuilder setCloseIcon(int iconResId, OnClickListener listener) {
            this.closeIconResId = iconResId;
            this.closeListener = listener;
            return this;
        }

        public ImageDialogBuilder setCloseVisibility(int closeVisibility) {
            this.closeVisibility = closeVisibility;
            return this;
        }

        public ImageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ImageDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ImageDialogBuilder setOnDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public ImageDialogBuilder setPositiveButton(String text, final OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }


        /**
         * Each call returns a new dialog that is not yet shown. The click handlers read the
         * builder's listener fields when clicked, so a later setter call on the same builder
         * changes what an already-created dialog invokes.
         */
        public ImageDialog create() {
            final ImageDialog dialog = new ImageDialog(context, R.style.epoint_dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.frm_image_dialog, null);
            final LinearLayout ll_root = (LinearLayout) layout.findViewById(R.id.ll_root);
            final ScrollView sv = (ScrollView) layout.findViewById(R.id.sv);
            TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
            TextView tv_message = (TextView) layout.findViewById(R.id.tv_message);
            ImageView iv_right = (ImageView) layout.findViewById(R.id.iv_right);
            ImageView iv_cancel = (ImageView) layout.findViewById(R.id.iv_cancel);
            Button btn = (Button) layout.findViewById(R.id.btn);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            //设置是否可以按回退键取消
            dialog.setCancelable(cancelable);

            //设置dissmiss监听
            if (onDismissListener != null) {
                dialog.setOnDismissListener(onDismissListener);
            }

            //设置图标
            if (this.iconResId != 0) {
                iv_right.setImageResource(iconResId);
            }

            //设置关闭图标
            if (closeIconResId != 0) {
                iv_cancel.setImageResource(closeIconResId);
            }
            if (closeVisibility == 0) {
                iv_cancel.setVisibility(View.GONE);
            } else {
                iv_cancel.setVisibility(View.VISIBLE);
            }

            // The click handler is attached only when the icon was just made visible, which
            // happens when closeVisibility is non-zero.
            if (iv_cancel.getVisibility() == View.VISIBLE) {
                iv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When a close listener is set, the dialog is not dismissed here: the
                        // listener gets BUTTON_NEUTRAL and must dismiss the dialog itself if
                        // needed.
                        if (closeListener != null) {
                            closeListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }

            //设置Title
            if (!TextUtils.isEmpty(title)) {
                tv_title.setText(title);
                tv_title.setVisibility(View.VISIBLE);
            } else {
                tv_title.setVisibility(View.GONE);
            }

            //设置Message
            if (!TextUtils.isEmpty(message)) {
                tv_message.setText(message);
                tv_message.setVisibility(View.VISIBLE);
            } else {
                tv_message.setVisibility(View.GONE);
            }

            //设置PositiveButton
            if (!TextUtils.isEmpty(positiveText)) {
                btn.setText(positiveText);
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Dismissal runs before the callback, so the listener is notified with
                        // BUTTON_POSITIVE on an already-dismissed dialog.
                        dialog.dismiss();
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            } else {
                // Null or empty button text hides the button, and no click handler is set.
                btn.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (null != window) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // The width is 80% of the screen width, truncated to an int, so a 1080 px screen
                // gives 864.
                lp.width = (int) (0.8 * ActivityUtil.getScreenWidth(context));
                window.setAttributes(lp);

                //内容过高时限制滚动区域高度
                ll_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed at once so the height check runs only on the
                        // first global layout. It does not run on later relayouts, including the
                        // one its own setLayoutParams triggers.
                        ll_root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // The status bar height is added before comparing. Example: with a screen
                        // height of 2000, a status bar of 60 and a root of 1750, the sum is 1810,
                        // which is at least 1800 (90%), so the ScrollView is fixed at 800 px
                        // (40%). A root of 1700 gives 1760 and leaves it unchanged.
                        double contentHeight = ll_root.getHeight() + ActivityUtil.getStatusBarHeight(context);
                        if (contentHeight >= ActivityUtil.getScreenHeight(context) * 0.9) {//如果内容高度大于或等于屏幕高度的90%
                            // This cast requires sv to sit directly inside a LinearLayout in
                            // frm_image_dialog.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sv.getLayoutParams();
                            layoutParams.height = (int) (ActivityUtil.getScreenHeight(context) * 0.4);
                            sv.setLayoutParams(layoutParams);
                        }
                    }
                });
            }

            return dialog;
        }
    }

}
