/*
 * Builds a dialog with a password icon, an optional title and message, and a single confirm text,
 * sized to 80% of the screen width. PasswordDialogBuilder setters only store values; create()
 * inflates frm_password_dialog, applies each value to its view and returns the dialog without
 * showing it. An empty title, message or confirm text hides the matching view instead of showing
 * it blank.
 */
package com.quaralia.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.ui.R;

/**
 * 带密码图标的Dialog
 *
 */

public class PasswordDialog extends Dialog {

    public PasswordDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class PasswordDialogBuilder {
        private Context context;
        private String title;
        private String message;
        private boolean cancelable = true;//是否可以被取消
        private OnDismissListener onDismissListener;
        private OnClickListener confirmListener;
        private String confirmText;
        /**
         * A value of 0 keeps whatever image the inflated layout already gives iv_password.
         */
        private int iconResId = 0;

        public PasswordDialogBuilder(Context context) {
            this.context = context;
        }

        public PasswordDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public PasswordDialogBuilder setIconResource(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public PasswordDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PasswordDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Null or empty text hides the confirm view. A null listener still lets a tap dismiss the
         * dialog.
         */
        public PasswordDialogBuilder setConfirmButton(String text, final OnClickListener listener) {
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }


        /**
         * Each call builds a separate dialog. The cancel flag, icon and texts are applied here
         * rather than in the setters, so only the values held at this moment are used.
         */
        public PasswordDialog create() {
            final PasswordDialog dialog = new PasswordDialog(context, R.style.epoint_dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.frm_password_dialog, null);
            TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
            TextView tv_message = (TextView) layout.findViewById(R.id.tv_message);
            TextView tv_confirm = (TextView) layout.findViewById(R.id.tv_confirm);
            ImageView iv_password = (ImageView) layout.findViewById(R.id.iv_password);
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
                iv_password.setImageResource(iconResId);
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

            //设置ConfirmButton
            if (!TextUtils.isEmpty(confirmText)) {
                tv_confirm.setText(confirmText);
                // A tap dismisses the dialog first and then notifies the listener with
                // BUTTON_POSITIVE. The listener field is read at click time, so a later
                // setConfirmButton on the same builder changes it.
                tv_confirm.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (confirmListener != null) {
                            confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            } else {
                tv_confirm.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (null != window) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // The width is 80% of the screen width, truncated to an int, so a 720 px screen
                // gives 576.
                lp.width = (int) (0.8 * ActivityUtil.getScreenWidth(context));
                window.setAttributes(lp);
            }

            return dialog;
        }
    }

}
