/*
 * Builds a confirm-style dialog with an optional title, a message or custom content view, and up
 * to two buttons, sized to 80% of the screen width. MessageDialogBuilder setters only store
 * values; create() inflates frm_dialog, applies them to the views in a fixed order and returns the
 * dialog without showing it. The positive button defaults to the confirm string, so it appears
 * unless it is given empty text. The negative button appears only when it is given text. Button
 * backgrounds and the divider line are chosen from which buttons end up visible.
 */
package com.quaralia.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.toast.ToastUtil;

/**
 * 系统Dialog
 *
 */

public class MessageDialog extends Dialog {

    private MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class MessageDialogBuilder {
        private Context context;
        private String title;
        private String message;
        private View customView;
        /**
         * When this is true and a title is shown, the title container gets the filled
         * frm_dialog_title_bg background.
         */
        private boolean titleBackground = false;//标题背景是否使用填充
        private int titleGravity = Gravity.CENTER;//标题位置
        private int messageGravity = Gravity.CENTER;//消息位置
        private boolean cancelable = true;//是否可以被取消
        private OnDismissListener onDismissListener;
        private OnClickListener positiveListener;
        private String positiveText;
        private String negativeText;
        private OnClickListener negativeListener;

        public MessageDialogBuilder(Context context) {
            this.context = context;
            // This default positive text means a dialog built without setPositiveButton still
            // shows one confirm button that just dismisses it.
            this.positiveText = context.getString(R.string.confirm);
        }

        public MessageDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MessageDialogBuilder setTitleBackground(boolean titleBackground) {
            this.titleBackground = titleBackground;
            return this;
        }

        /**
         * Sets both gravities at once. A later setTitleGravity or setMessageGravity overrides one
         * of them, while calling this afterwards overwrites both. For example, setGravity(CENTER)
         * followed by setTitleGravity(LEFT) gives a left-aligned title and a centred message.
         */
        public MessageDialogBuilder setGravity(int gravity) {
            this.titleGravity = gravity;
            this.messageGravity = gravity;
            return this;
        }

        public MessageDialogBuilder setTitleGravity(int gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public MessageDialogBuilder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        public MessageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setCustomView(View v) {
            this.customView = v;
            return this;
        }

        public MessageDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MessageDialogBuilder setOnDismissListener(OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public MessageDialogBuilder setPositiveButton(int textId, final OnClickListener listener) {
            // The text is resolved from the resource immediately, using the builder's context.
            this.positiveText = context.getText(textId).toString();
            this.positiveListener = listener;
            return this;
        }

        /**
         * Passing null or empty text hides the positive button, which also switches the negative
         * button's background in create().
         */
        public MessageDialogBuilder setPositiveButton(String text, final OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }


        public MessageDialogBuilder setNegativeButton(String text, final OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }


        public MessageDialog create() {
            if (context == null) {
                return null;
            }

            final MessageDialog dialog = new MessageDialog(context, R.style.epoint_dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.frm_dialog, null);
            LinearLayout ll_content = (LinearLayout) layout.findViewById(R.id.ll_content);
            final View ll_title = layout.findViewById(R.id.ll_title);
            final View line = layout.findViewById(R.id.line);
            TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
            TextView tv_message = (TextView) layout.findViewById(R.id.tv_message);
            // Lets a long message scroll inside the TextView.
            tv_message.setMovementMethod(ScrollingMovementMethod.getInstance());
            final Button btn_positive = (Button) layout.findViewById(R.id.btn_positive);
            final Button btn_negative = (Button) layout.findViewById(R.id.btn_negative);
            View ll_negative = layout.findViewById(R.id.ll_negative);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            //长按复制
            tv_message.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardUtil.copyText(context, message);
                    ToastUtil.show(context, context.getString(R.string.copy_success));
                    return false;
                }
            });

            //设置是否可以按回退键取消
            dialog.setCancelable(cancelable);

            //设置dissmiss监听
            if (onDismissListener != null) {
                dialog.setOnDismissListener(onDismissListener);
            }

            //设置Title
            if (!TextUtils.isEmpty(title)) {
                tv_title.setText(title);
                tv_title.setGravity(titleGravity);
                tv_title.setVisibility(View.VISIBLE);

                if (titleBackground) {
                    ll_title.setBackgroundResource(R.drawable.frm_dialog_title_bg);
                }
            } else {
                tv_title.setVisibility(View.GONE);
            }

            //设置Message
            if (!TextUtils.isEmpty(message)) {
                tv_message.setText(message);
                tv_message.setGravity(messageGravity);
                tv_message.setVisibility(View.VISIBLE);
            } else {
                tv_message.setVisibility(View.GONE);
                // The title container is hidden only when the title and the message are both
                // empty; with a title alone it stays visible.
                if (TextUtils.isEmpty(title)) {//如果都为空，则隐藏调布局
                    ll_title.setVisibility(View.GONE);
                }
            }

            //设置PositiveButton
            if (!TextUtils.isEmpty(positiveText)) {
                btn_positive.setText(positiveText);
                btn_positive.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Dismissal runs first, and then the listener, read at click time,
                                // is notified with BUTTON_POSITIVE.
                                dialog.dismiss();
                                if (positiveListener != null) {
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            }
                        });
            } else {
                btn_positive.setVisibility(View.GONE);
                // With no positive button, the negative button takes the right-button background.
                btn_negative.setBackgroundResource(R.drawable.frm_click_dialog_right_btn_bg);
            }

            //设置NegativeButton
            if (!TextUtils.isEmpty(negativeText)) {
                btn_negative.setText(negativeText);
                ll_negative.setVisibility(View.VISIBLE);
                btn_negative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            } else {
                // There are three outcomes. If both buttons are hidden, the divider line is
                // hidden. If only the positive button is visible, it gets the single-button
                // background. If both are shown, the layout's own backgrounds are kept.
                ll_negative.setVisibility(View.GONE);
                if (btn_positive.getVisibility() == View.GONE) {//如果PositiveButton及NegativeButton都隐藏，隐藏分割线
                    line.setVisibility(View.GONE);
                } else {
                    btn_positive.setBackgroundResource(R.drawable.frm_click_dialog_single_btn_bg);
                }
            }

            //设置自定义view
            if (customView != null) {
                ll_content.addView(customView);
                tv_message.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (null != window) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // The width is 80% of the screen width, truncated, so a 1440 px screen gives 1152.
                lp.width = (int) (0.8 * ActivityUtil.getScreenWidth(context));
                window.setAttributes(lp);
            }
            return dialog;
        }
    }

}
