/*
 * Lets the user set a gesture pattern by drawing it twice. The first drawing, if it joins enough
 * points, is copied into firstPattern and the view is cleared. A second drawing equal to it is
 * saved through GestureLockUtil and finishes the activity with RESULT_OK, while a different one is
 * marked wrong and a retry is asked for. The reset button clears firstPattern to go back to the
 * first step.
 */
package com.quaralia.ui.component.lockpattern.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockpattern.helper.GestureLockUtil;
import com.quaralia.ui.component.lockpattern.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手势密码：绘制两次一致后保存
 */
public class CreateGestureActivity extends FrmBaseActivity implements LockPatternView.OnPatternListener {

    private TextView messageView;
    private TextView resetButton;
    private LockPatternView patternView;
    /**
     * Null while in the first step; once set, it holds the first drawing until reset.
     */
    private List<Integer> firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_create_gesture_activity);
        setTitle(R.string.gesture_create_title);

        messageView = (TextView) findViewById(R.id.tv_gesture_message);
        patternView = (LockPatternView) findViewById(R.id.lpv_gesture);
        patternView.setOnPatternListener(this);
        resetButton = (TextView) findViewById(R.id.tv_gesture_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgets the first drawing, so the next pattern is treated as a new first one.
                firstPattern = null;
                patternView.clearPattern();
                resetButton.setVisibility(View.INVISIBLE);
                messageView.setText(R.string.gesture_draw_new);
            }
        });
        // Hidden at start because there is no first drawing to reset yet.
        resetButton.setVisibility(View.INVISIBLE);
        messageView.setText(R.string.gesture_draw_new);
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternComplete(List<Integer> cells) {
        if (firstPattern == null) {
            // With MIN_CELLS of 4, a pattern joining 3 points is rejected and firstPattern stays
            // null.
            if (cells.size() < GestureLockUtil.MIN_CELLS) {
                patternView.setWrong(true);
                messageView.setText(getString(R.string.gesture_too_short, GestureLockUtil.MIN_CELLS));
                return;
            }
            // Copied so that later changes to the passed list cannot change the stored first
            // drawing.
            firstPattern = new ArrayList<>(cells);
            patternView.clearPattern();
            resetButton.setVisibility(View.VISIBLE);
            messageView.setText(R.string.gesture_draw_again);
        } else if (firstPattern.equals(cells)) {
            // Saves only a digest of the cells; the enable flag is not set here.
            GestureLockUtil.savePattern(cells);
            toast(getString(R.string.gesture_create_success));
            setResult(RESULT_OK);
            finish();
        } else {
            // firstPattern is kept, so the user can try the second drawing again without starting
            // over.
            patternView.setWrong(true);
            messageView.setText(R.string.gesture_not_match);
        }
    }

    public static void go(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CreateGestureActivity.class);
        intent.putExtra("requestCode", requestCode);
        // The request code is also put in the intent as an extra, as well as being passed to
        // startActivityForResult.
        activity.startActivityForResult(intent, requestCode);
    }
}
