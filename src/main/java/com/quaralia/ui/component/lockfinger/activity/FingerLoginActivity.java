/*
 * Shows a fingerprint prompt that either unlocks the app or checks the user for a caller that
 * expects a result. The requestCode extra picks the mode. REQUEST_UNLOCK is the default and is
 * what go uses: it shows the change-user button, may open the activity named in the mainClassName
 * extra on success, and sends the back key to the home screen. REQUEST_VERIFY comes from
 * startForResult and finishes with result 3 when the check fails. startAuthentication starts the
 * system scan, FingerAuthCallback receives its outcomes, and onDestroy cancels the scan through
 * the shared cancellation signal.
 */
package com.quaralia.ui.component.lockfinger.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockpattern.helper.constant.LockPatternConstants;
import com.quaralia.ui.widget.toast.ToastUtil;
import com.quaralia.ui.widget.dialog.DialogHelper;

public class FingerLoginActivity extends FrmBaseActivity {

    private TextView messageView;
    private TextView changeUserButton;

    /**
     * Created in startAuthentication and cancelled and cleared in onDestroy, so the scan stops
     * with the screen.
     */
    private CancellationSignal cancellationSignal;

    /**
     * Failed matches left before onAuthenticationFailed takes its final branch.
     */
    private int remainingTries;
    private FingerprintManagerCompat fingerprintManager;
    /**
     * Set once a lockout has been handled, so later errors or failures do not show a second
     * dialog.
     */
    private boolean lockedOut = false;
    private String mainClassName;
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_finger_login_activity);
        pageControl.getNbBar().hide();

        changeUserButton = (TextView) findViewById(R.id.changeuserBtn);
        changeUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reLogin runs only from the dialog's click listener; null is passed as the
                // dialog's last listener.
                DialogHelper.showConfirmDialog(getActivity(), getString(R.string.gesture_changge_user), getString(R.string.gesture_confirm_changge_user), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppContext.getInstance().reLogin(getContext());
                    }
                }, null);
            }
        });

        messageView = (TextView) findViewById(R.id.messageTv);
        startAuthentication();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    public void startAuthentication() {
        // Both extras come from the launching intent, and a missing requestCode means unlock mode.
        mainClassName = this.getIntent().getStringExtra("mainClassName");
        requestCode = this.getIntent().getIntExtra("requestCode", LockPatternConstants.REQUEST_UNLOCK);
        // Hidden in verify mode, where the screen only reports a result back to its caller.
        if (requestCode != LockPatternConstants.REQUEST_UNLOCK) {
            changeUserButton.setVisibility(View.INVISIBLE);
        } else {
            changeUserButton.setVisibility(View.VISIBLE);
        }
        // Kept across calls, so onDestroy can cancel whichever scan is running.
        if (cancellationSignal == null) {
            cancellationSignal = new CancellationSignal();
        }
        fingerprintManager = FingerprintManagerCompat.from(this);
        // No crypto object, flags 0 and no handler are passed, and results are delivered to a new
        // FingerAuthCallback.
        fingerprintManager.authenticate(null, 0, cancellationSignal, new FingerAuthCallback(), null);
        // Allows five failed matches, as traced in onAuthenticationFailed.
        setRemainingTries(5);
    }

    public void setRemainingTries(int remainingTries) {
        this.remainingTries = remainingTries;
    }

    /**
     * Vibrates for 200 ms on each failed match; the lint suppression covers the permission check
     * for the vibrator call.
     */
    @SuppressLint("MissingPermission")
    private void vibrate2() {
        Vibrator vibrator = (Vibrator) getSystemService(FingerLoginActivity.this.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * An inner class, so each handler can read requestCode and lockedOut and can call setResult or
     * finish on the enclosing activity.
     */
    public class FingerAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {

            //app是否知道登录甚至没打开指纹认证页面的用户已注销
            if (!UserSession.getInstance().isLogin()) {
                return;
            }

            // Errors are ignored while the activity is finishing or after a lockout, so only the
            // first lockout gets a dialog.
            if (!isFinishing()) {
                if (!lockedOut) {
                    // On lockout, unlock mode offers two choices, confirm (finish with result 3)
                    // or re-login, while verify mode only offers to finish with result 3.
                    if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                        lockedOut = true;
                        if (requestCode == LockPatternConstants.REQUEST_UNLOCK) {
                            DialogHelper.showDialog(getContext(), getString(R.string.prompt), errString.toString(),
                                    false, getString(R.string.confirm),
                                    getString(R.string.finger_relogin),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Result code 3 is what every failure path in this
                                            // class returns.
                                            setResult(3);
                                            finish();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AppContext.getInstance().reLogin(getContext());
                                        }
                                    });
                        } else {
                            DialogHelper.showConfirmDialog(getContext(), getResources().getString(R.string.prompt),
                                    errString.toString(), false, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setResult(3);
                                            finish();
                                        }
                                    });
                        }
                    } else if (requestCode == LockPatternConstants.REQUEST_UNLOCK) {
                        messageView.setText(errString);
                    } else {
                        setResult(3);
                        finish();
                    }
                }
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {

            //app是否知道登录甚至没打开指纹认证页面的用户已注销
            if (!UserSession.getInstance().isLogin()) {
                return;
            }

            messageView.setTextColor(Color.BLACK);
            messageView.setText(getString(R.string.finger_success));
            // Only unlock mode opens a main activity, and only when a class name was passed. An
            // unknown name is logged and the screen still finishes with RESULT_OK.
            if (requestCode == LockPatternConstants.REQUEST_UNLOCK) {
                try {
                    if (!TextUtils.isEmpty(mainClassName)) {
                        Class<?> mainClass;
                        mainClass = Class.forName(mainClassName);
                        startActivity(new Intent(FingerLoginActivity.this, mainClass));
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onAuthenticationFailed() {
            //app是否知道登录甚至没打开指纹认证页面的用户已注销
            if (!UserSession.getInstance().isLogin()) {
                return;
            }
            vibrate2();
            // Example: starting from 5, the fifth failure brings remainingTries to 0 and enters
            // the branch below, while the four before it only show the retry message.
            remainingTries--;
            if (remainingTries <= 0) {
                messageView.setText(getString(R.string.gesture_error_relogin));
                // Unlock mode keeps the screen open and offers re-login once, guarded by
                // lockedOut, while verify mode returns result 3 at once.
                if (requestCode == LockPatternConstants.REQUEST_UNLOCK) {
                    if (!lockedOut) {
                        lockedOut = true;
                        DialogHelper.showConfirmDialog(getActivity(), getString(R.string.prompt),
                                getString(R.string.gesture_error_relogin), false,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppContext.getInstance().reLogin(getContext());
                                    }
                                }, null);
                    }
                } else {
                    setResult(3);
                    finish();
                }
            } else {
                messageView.setText(getString(R.string.finger_error));
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            //app是否知道登录甚至没打开指纹认证页面的用户已注销
            if (!UserSession.getInstance().isLogin()) {
                return;
            }

            // Appending an empty string turns the CharSequence into a String, and a null hint
            // shows as the text null.
            ToastUtil.show(getContext(), helpString + "");

        }
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In unlock mode, back moves the user to the home screen instead of closing this activity,
        // and returning true consumes the key. Other keys, and back in verify mode, fall through
        // to the default handling.
        if (requestCode == LockPatternConstants.REQUEST_UNLOCK && KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {// 是否触发按键为back键
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            pageControl.getActivity().startActivity(i);
            return true;
        } else { // 如果不是back键正常响应
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sets no requestCode extra, so the screen runs in unlock mode. When mainClass is given, its
     * name is passed on and that activity opens after a successful match.
     */
    public static void go(Context context, Class<?> mainClass) {
        Intent intent = new Intent(context, FingerLoginActivity.class);
        if (mainClass != null) {
            intent.putExtra("mainClassName", mainClass.getName());
        }
        context.startActivity(intent);
    }

    public static void go(Context context) {
        go(context, null);
    }

    /**
     * In verify mode the caller's onActivityResult gets REQUEST_VERIFY, with RESULT_OK on a match
     * or 3 from the failure paths.
     */
    public static void startForResult(Activity activity) {
        Intent intent = new Intent(activity, FingerLoginActivity.class);
        intent.putExtra("requestCode", LockPatternConstants.REQUEST_VERIFY);
        activity.startActivityForResult(intent, LockPatternConstants.REQUEST_VERIFY);
    }
}
