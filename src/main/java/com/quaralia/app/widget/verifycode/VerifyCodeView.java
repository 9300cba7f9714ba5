/*
 * Builds a six-box code entry over a hidden EditText. After each text change, every typed
 * character is copied into its TextView box and the listener is told whether the code is complete.
 * A cursor View is moved to the next empty box and blinks through a CountDownTimer that switches
 * its visibility. The box centres are computed 10 ms after construction, once the view has a
 * measured width. The blink timer stops when all six characters are in, starts again when text is
 * deleted, and is cancelled on detach.
 */
package com.quaralia.app.widget.verifycode;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.util.device.DensityUtil;

public class VerifyCodeView extends RelativeLayout {
    /**
     * The constructor binds exactly six box ids, and the layout maths and afterTextChanged use the
     * literal 6, so changing this value also means changing those places.
     */
    private static int codeLength = 6;
    private TextView[] codeViews;
    private View cursor;
    private int[] cursorPositions;
    private EditText editText;
    private CountDownTimer cursorTimer;
    private String content;
    private int inputLength;
    private boolean cursorHidden = false;
    private InputCompleteListener listener;

    public VerifyCodeView(final Context context) {
        this(context, null);
    }

    public VerifyCodeView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.wpl_verify_code_layout, this);
        codeViews = new TextView[codeLength];
        cursorPositions = new int[codeLength];
        cursor = findViewById(R.id.cursor);
        codeViews[0] = findViewById(R.id.tv_0);
        codeViews[1] = findViewById(R.id.tv_1);
        codeViews[2] = findViewById(R.id.tv_2);
        codeViews[3] = findViewById(R.id.tv_3);
        codeViews[4] = findViewById(R.id.tv_4);
        codeViews[5] = findViewById(R.id.tv_5);
        editText = findViewById(R.id.edit_text_view);
        editText.setCursorVisible(false);
        // The measured width is not known yet inside the constructor, so the positions are
        // computed in a delayed post. Until that post runs, every entry in cursorPositions is 0.
        cursor.postDelayed(new Runnable() {
            @Override
            public void run() {
                int width = DensityUtil.dp2px(context, 46.0F);
                // This is the gap between boxes: (width − 6 × box) / 5. With a 138 px box and a
                // 1000 px view, the gap is (1000 − 828) / 5 = 34.
                int padding = (getMeasuredWidth() - width * 6) / 5;
                for (int i = 0; i < codeLength; i++) {
                    // This is the centre of box i. For i = 2 that gives 34 × 2 + 138 × 5 / 2 = 68
                    // + 345 = 413.
                    cursorPositions[i] = padding * i + width * (2 * i + 1) / 2;
                }
                cursor.animate().translationX(cursorPositions[0]).setDuration(1).start();
            }
        }, 10);

        // Long.MAX_VALUE keeps the countdown from finishing in practice, so onTick fires every 600
        // ms until the timer is cancelled.
        cursorTimer = new CountDownTimer(Long.MAX_VALUE, 600) {
            @Override
            public void onTick(long millisUntilFinished) {
                cursor.setVisibility(cursor.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }

            @Override
            public void onFinish() {
            }
        };
        cursorTimer.start();
        initTextWatcher();
    }

    private void initTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 每次text内容改变之后将当前的code取出
                content = editText.getText().toString();
                inputLength = content.length();
                // Below six characters, inputLength stays within 0 to 5, which keeps the
                // cursorPositions index in bounds.
                if (inputLength < 6) {
                    // The timer is restarted only after it was cancelled when the code reached
                    // full length.
                    if (cursorHidden) {
                        cursorTimer.start();
                        cursorHidden = false;
                    }
                    cursor.animate().translationX(cursorPositions[inputLength]).setDuration(0).start();
                } else {
                    // 验证码已经输入完，隐藏光标
                    cursorTimer.cancel();
                    cursor.setVisibility(GONE);
                    cursorHidden = true;
                }

                if (listener != null) {
                    if (inputLength < codeLength) {
                        listener.onIncomplete();
                    } else {
                        listener.onComplete();
                    }
                }

                // If more than six characters are entered, only the first six are shown.
                for (int i = 0; i < codeLength; i++) {
                    if (i < inputLength) {
                        codeViews[i].setText(String.valueOf(content.charAt(i)));
                    } else {
                        codeViews[i].setText("");
                    }
                }
            }
        });
    }

    /**
     * Setting the text triggers the watcher, so the boxes and listener update at once. An empty or
     * null code also opens the soft keyboard.
     */
    public void setCode(Activity act, String code) {
        editText.setText(code);
        if (TextUtils.isEmpty(code)) {
            ActivityUtil.showSoftInput(editText);
        }
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the text as of the last change, or null if the text has not changed yet.
     */
    public String getEditContent() {
        return content;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cursorTimer.cancel();
    }

    /**
     * After every change, onComplete is called when the length is codeLength or more and
     * onIncomplete otherwise.
     */
    public interface InputCompleteListener {
        void onComplete();

        void onIncomplete();
    }

}
