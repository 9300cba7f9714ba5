/*
 * Verifies the user's gesture pattern before unlocking the app, changing the gesture or turning it
 * off, with the mode taken from the "requestCode" extra and defaulting to unlock. Each drawn
 * pattern reaches onPatternComplete, which checks it with GestureLockUtil and either moves on
 * through onVerified or spends one of the remaining tries. When the tries run out, input is
 * disabled; in unlock mode the user is asked to log in again, otherwise the caller gets result 3.
 * remainingTries and lockedOut are saved and restored so recreating the page keeps the count. The
 * static go, startForChange and startForClose helpers build the launching intents.
 */
package com.quaralia.ui.component.lockpattern.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quaralia.core.application.AppContext;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockpattern.helper.GestureLockUtil;
import com.quaralia.ui.component.lockpattern.helper.constant.LockPatternConstants;
import com.quaralia.ui.component.lockpattern.widget.LockPatternView;
import com.quaralia.ui.widget.dialog.DialogHelper;

import java.util.List;

/**
 * 手势密码验证：启动解锁、修改或关闭手势密码前验证原手势
 */
public class GestureLoginActivity extends FrmBaseActivity implements LockPatternView.OnPatternListener {

    /**
     * Wrong patterns allowed before lockout: the fourth wrong draw shows 1 try left and the fifth
     * locks the page.
     */
    private static final int MAX_TRIES = 5;

    private TextView messageView;
    private TextView changeUserButton;
    private LockPatternView patternView;

    /**
     * Counts down once per wrong pattern and is restored in onCreate, so rotating the screen does
     * not reset it.
     */
    private int remainingTries = MAX_TRIES;
    /**
     * Once true, onPatternComplete ignores every pattern; it is saved with the instance state as
     * well.
     */
    private boolean lockedOut = false;
    /**
     * Fully qualified name of the activity to open after a successful unlock; null when go() was
     * called without a class.
     */
    private String mainClassName;
    /**
     * A missing extra means REQUEST_UNLOCK, which is the mode go() relies on since it puts no
     * requestCode.
     */
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_gesture_login_activity);

        mainClassName = getIntent().getStringExtra("mainClassName");
        requestCode = getIntent().getIntExtra("requestCode", LockPatternConstants.REQUEST_UNLOCK);

        messageView = (TextView) findViewById(R.id.tv_gesture_message);
        patternView = (LockPatternView) findViewById(R.id.lpv_gesture);
        patternView.setOnPatternListener(this);
        changeUserButton = (TextView) findViewById(R.id.tv_gesture_changeuser);
        changeUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showConfirmDialog(getActivity(), getString(R.string.gesture_changge_user), getString(R.string.gesture_confirm_changge_user), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming switch-user asks the app context to log in again; the null
                        // negative listener only closes the dialog.
                        AppContext.getInstance().reLogin(getContext());
                    }
                }, null);
            }
        });

        // Unlock mode hides the navigation bar and offers switching user; verify modes show a
        // title and hide the button with INVISIBLE, so it keeps its space in the layout.
        if (requestCode == LockPatternConstants.REQUEST_UNLOCK) {
            pageControl.getNbBar().hide();
            changeUserButton.setVisibility(View.VISIBLE);
        } else {
            setTitle(R.string.gesture_verify_title);
            changeUserButton.setVisibility(View.INVISIBLE);
        }
        messageView.setText(R.string.gesture_draw_unlock);
        // After recreation the saved count wins over MAX_TRIES; a locked-out page disables input
        // again and replaces the prompt set just above.
        if (savedInstanceState != null) {
            remainingTries = savedInstanceState.getInt("remainingTries", MAX_TRIES);
            lockedOut = savedInstanceState.getBoolean("lockedOut", false);
            if (lockedOut) {
                patternView.setInputEnabled(false);
                messageView.setText(getString(R.string.gesture_error_relogin));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("remainingTries", remainingTries);
        outState.putBoolean("lockedOut", lockedOut);
    }

    @Override
    public void onPatternStart() {
        messageView.setText(R.string.gesture_draw_unlock);
    }

    @Override
    public void onPatternComplete(List<Integer> cells) {
        // Guards against patterns that still arrive after lockout, so the count never goes below
        // zero.
        if (lockedOut) {
            return;
        }
        if (GestureLockUtil.checkPattern(cells)) {
            patternView.clearPattern();
            onVerified();
            return;
        }
        // Wrong pattern: it is marked wrong and one try is spent; with 3 left before this draw,
        // the message shows 2.
        patternView.setWrong(true);
        remainingTries--;
        if (remainingTries > 0) {
            messageView.setText(getString(R.string.gesture_error_tries, remainingTries));
            return;
        }
        // Last try spent: from here the page accepts no more input until it is recreated without
        // saved state.
        lockedOut = true;
        patternView.setInputEnabled(false);
        messageView.setText(getString(R.string.gesture_error_relogin));
        // In unlock mode the only way on offered is logging in again; for change or close, result
        // code 3 goes back to the caller and the page closes.
        if (requestCode == LockPatternConstants.REQUEST_UNLOCK) {
            DialogHelper.showConfirmDialog(getActivity(), getString(R.string.prompt),
                    getString(R.string.gesture_error_relogin), false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppContext.getInstance().reLogin(getContext());
                        }
                    });
        } else {
            setResult(3);
            finish();
        }
    }

    /**
     * Runs after a correct pattern; every branch ends in finish(), so this page never stays on top
     * after verification.
     */
    private void onVerified() {
        if (requestCode == LockPatternConstants.REQUEST_UNLOCK) {
            try {
                if (!TextUtils.isEmpty(mainClassName)) {
                    startActivity(new Intent(this, Class.forName(mainClassName)));
                }
            } catch (ClassNotFoundException e) {
                // A bad class name is only logged, so the unlock still returns RESULT_OK and the
                // page still closes.
                e.printStackTrace();
            }
            setResult(RESULT_OK);
        } else if (requestCode == LockPatternConstants.CHANGE_GESTURE) {
            // 原手势验证通过，设置新手势，结果交回给发起修改的页面
            Intent intent = new Intent(this, CreateGestureActivity.class);
            intent.putExtra("requestCode", requestCode);
            // FORWARD_RESULT hands this page's result target to CreateGestureActivity, so the page
            // that called startForChange gets the new gesture's result; no setResult is made here.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In unlock mode Back opens the home screen instead of closing this page, so the app
        // behind it cannot be reached without unlocking; other modes keep normal Back handling.
        if (requestCode == LockPatternConstants.REQUEST_UNLOCK && KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 解锁页面不能返回，回到桌面
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the unlock mode (no requestCode extra) without waiting for a result; a null mainClass
     * means nothing is opened after unlocking.
     */
    public static void go(Context context, Class<?> mainClass) {
        Intent intent = new Intent(context, GestureLoginActivity.class);
        if (mainClass != null) {
            intent.putExtra("mainClassName", mainClass.getName());
        }
        context.startActivity(intent);
    }

    public static void go(Context context) {
        go(context, null);
    }

    /**
     * The caller's requestCode only identifies the answer in onActivityResult; the mode itself is
     * always CHANGE_GESTURE in the extra.
     */
    public static void startForChange(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GestureLoginActivity.class);
        intent.putExtra("requestCode", LockPatternConstants.CHANGE_GESTURE);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForClose(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GestureLoginActivity.class);
        intent.putExtra("requestCode", LockPatternConstants.CLOSE_GESTURE);
        activity.startActivityForResult(intent, requestCode);
    }
}
