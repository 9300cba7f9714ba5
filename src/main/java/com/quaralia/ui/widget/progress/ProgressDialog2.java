/*
 * Progress dialog that shows a bar, a message, an icon and two labels derived from the bar's state
 * and a caller-supplied total. Values set before the views exist are kept in the pending fields or
 * iconResId and applied in onCreate, and setProgress waits for onStart through the started flag.
 * Each change that reaches the bar posts a message to a Handler, which reads progress and max when
 * it handles the message and rewrites the number and percent labels.
 */
package com.quaralia.ui.widget.progress;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.ui.R;

import java.text.NumberFormat;

public class ProgressDialog2 extends AlertDialog {

    private ProgressBar progressBar;
    private TextView numberText;
    private TextView percentText;

    private TextView messageText;
    private ImageView iconView;

    /**
     * Created in onCreate, so updateProgress cannot run earlier. setMax calls it only once the bar
     * exists, and setProgress only after onStart.
     */
    private Handler progressHandler;

    /**
     * These hold values set before onCreate. onCreate applies pendingMax and pendingProgress only
     * when they are greater than 0.
     */
    private CharSequence pendingMessage;
    private int pendingProgress;
    private int pendingMax;

    private @DrawableRes
    int iconResId = 0;

    /**
     * Scale for the number label; setProgress leaves it unchanged when passed 0.
     */
    private double total;//总进度

    /**
     * True between onStart and onStop; setProgress writes to the bar only while it is true.
     */
    private boolean started;


    private String numberFormatPattern;
    private NumberFormat percentFormat;

    public ProgressDialog2(Context context) {
        super(context);
        initFormats();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frm_progress_dialog);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        numberText = (TextView) findViewById(R.id.progress_number);
        percentText = (TextView) findViewById(R.id.progress_percent);

        messageText = (TextView) findViewById(R.id.progress_message);
        iconView = (ImageView) findViewById(R.id.progress_image);

        // The handler is built without a Looper argument, so it runs on the thread that called
        // onCreate. It computes percent = progress / max in doubles and the achieved amount as
        // total × percent. For example, progress 30, max 100 and total 2048 give 0.3 and 614.4,
        // and the percent label reads 30% because no fraction digits are kept. A max of 0 yields
        // NaN or infinity rather than an exception.
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int progress = progressBar.getProgress();
                int max = progressBar.getMax();


                double percent = (double) progress / (double) max;
                //更新数字，百分比
                double archivement = total * percent;
                double counts = total;

                if (numberFormatPattern != null) {
                    String story = "<font color='#3c80e6'>" + String.format(numberFormatPattern,
                            archivement, counts).replaceFirst("", "");

                    numberText.setText(Html.fromHtml(story));
                } else {
                    numberText.setText("");

                }
                if (percentFormat != null) {
                    SpannableString tmp = new SpannableString(percentFormat.format(percent));
                    tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    String story = "<font color='#3c80e6'>" + tmp.toString().replaceFirst("", "");
                    // html形式

                    percentText.setText(Html.fromHtml(story));
                } else {
                    percentText.setText("");
                }
            }
        };

        // Refresh the labels before the pending max and progress are applied.
        updateProgress();

        // The message and icon are reapplied through their setters, which now see non-null views.
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }

        if (iconResId != 0) {
            setIcon(iconResId);
        }

        // setMax takes the direct path only when the value differs from the bar's current max;
        // otherwise it just stores pendingMax again.
        if (pendingMax > 0) {
            setMax(pendingMax);
        }
        if (pendingProgress > 0) {
            progressBar.setProgress(pendingProgress);
        }
    }

    /**
     * Runs from the constructor. The percent format uses the default locale and rounds to whole
     * percents.
     */
    private void initFormats() {
        numberFormatPattern = "";  //固定
        percentFormat = NumberFormat.getPercentInstance();  //固定
        percentFormat.setMaximumFractionDigits(0);
        //精确到点后0位数
    }

    private void updateProgress() {
        progressHandler.sendEmptyMessage(0);
    }


    /**
     * Returns the bar's max once the bar exists, and the stored pending value before onCreate.
     */
    public int getMax() {
        if (progressBar != null) {
            return progressBar.getMax();
        }

        return pendingMax;
    }

    /**
     * iconResId is kept even when the view exists, so onCreate can reapply it; 0 means no icon is
     * set.
     */
    @Override
    public void setIcon(@DrawableRes int resId) {
        if (iconView != null) {
            iconView.setImageResource(resId);
        }

        iconResId = resId;
    }


    /**
     * Before onCreate the value is stored in pendingMax. After onCreate, a changed max is applied
     * and the labels refresh.
     */
    public void setMax(int max) {
        if (progressBar != null && max != progressBar.getMax()) {
            progressBar.setMax(max);
            updateProgress();
        } else {
            pendingMax = max;
        }
    }

    @Override
    public void show() {

        super.show();
    }

    /**
     * Takes effect only while the dialog is showing and after onCreate; otherwise the call is
     * dropped, not deferred.
     */
    public void startLoadingAnimation() {
        if (isShowing() && iconView != null) {
            Animation appearAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.frm_loading_animation);
            iconView.startAnimation(appearAnimation);
        }
    }


    /**
     * Applied only once the bar exists; earlier calls are not stored.
     */
    public void setIndeterminate(boolean indeterminate) {

        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
    }

    /**
     * On Android N and later the bar animates to the new value. Before onStart the value goes to
     * pendingProgress, which onCreate applies only if it is positive.
     */
    public void setProgress(int value, double total) {

        if (total != 0)
            this.total = total;

        if (started) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(value, true);
            } else {
                progressBar.setProgress(value);
            }
            updateProgress();
        } else {
            pendingProgress = value;
        }
    }

    /**
     * Before onCreate the text is kept in pendingMessage.
     */
    @Override
    public void setMessage(CharSequence message) {

        if (messageText != null) {
            messageText.setText(message);
        } else {
            pendingMessage = message;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After this, setProgress stores values in pendingProgress instead of updating the bar.
        started = false;
    }
}
