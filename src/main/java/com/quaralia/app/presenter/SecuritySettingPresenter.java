/*
 * Drives the security settings screen: start shows the current gesture, fingerprint and face login
 * states, the switch methods launch the matching lock screens, and onResult stores and displays
 * the outcome by request code. Gesture lock and fingerprint lock are kept mutually exclusive, so
 * turning one on while the other is enabled only shows a toast. onDestroy clears the view and
 * control references, so every method checks them before use and does nothing once the screen is
 * gone.
 */
package com.quaralia.app.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.quaralia.app.R;
import com.quaralia.app.contact.FaceLoginStatus;
import com.quaralia.app.contract.MainTabContract;
import com.quaralia.app.view.ChangePwdActivity;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockfinger.helper.FingerLockUtil;
import com.quaralia.ui.component.lockpattern.activity.CreateGestureActivity;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.helper.GestureLockUtil;
import com.quaralia.ui.component.lockpattern.helper.constant.LockPatternConstants;
import com.quaralia.ui.widget.dialog.DialogHelper;

public class SecuritySettingPresenter implements MainTabContract.Presenter {

    private ActivityControl control;
    /**
     * Only consulted for the face login state.
     */
    private MainTabContract.Model model;
    private MainTabContract.IView view;

    public SecuritySettingPresenter(ActivityControl control, MainTabContract.IView view) {
        this.control = control;
        this.view = view;
        this.model = new FaceLoginStatus();
    }

    /**
     * The fingerprint row is only updated when the hardware is available. For face login, a
     * negative state leaves the row untouched, 1 shows it switched on, and any other non-negative
     * value, such as 0, shows it off.
     */
    @Override
    public void start() {
        // 是否开启了手势密码
        if (view != null)
            view.showGestureLock(GestureLockUtil.isGestureLockEnabled());

        // 是否开启了指纹识别
        if (FingerLockUtil.isHardwareAvailable() && view != null) {
            view.showFingerLock(FingerLockUtil.isFingerLockEnabled());
        }

        // 是否开启了人脸登录
        int facePosition = model.getFaceLoginState();
        if (facePosition > -1 && view != null) {
            view.showFaceLogin(facePosition == 1);
        }

    }

    /**
     * @description 点击修改登录密码点击事件
     */
    @Override
    public void modifyPassword() {
        if (control != null)
            ChangePwdActivity.go(control.getContext());
    }

    /**
     * @description 点击指纹解锁点击事件
     */
    @Override
    public void switchFingerLock() {
        // Checks run in order. An enabled gesture lock blocks the change with a toast. Next, a
        // device with no enrolled fingerprints gets a dialog offering the system settings. Only
        // otherwise is FingerLoginActivity started for a result.
        if (GestureLockUtil.isGestureLockEnabled() && control != null) {
            // 手势密码是开启状态
            control.toast(control.getContext().getString(R.string.set_toast_lockpattern_close));
        } else if (!FingerLockUtil.hasEnrolledFingers() && control != null) {
            // 未录入指纹
            DialogHelper.showConfirmDialog(control.getContext(), control.getContext().getString(R.string.prompt), control.getContext().getString(R.string.set_text_lockfinger_remind1)
                    ,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the main system settings screen so the user can enroll a
                            // fingerprint there.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            control.getContext().startActivity(intent);
                        }
                    });

        } else {
            if (control != null)
                FingerLoginActivity.startForResult(control.getActivity());
        }
    }

    /**
     * @description 开启手势点击事件
     */
    @Override
    public void switchGestureLock(boolean status) {
        // status is the switch's current on state: true starts the close flow and false starts the
        // create flow. If control is already null, the else branch still runs, but
        // openGestureActivity then starts nothing.
        if (FingerLockUtil.isFingerLockEnabled() && control != null) {   // 已经开启了指纹识别
            control.toast(control.getContext().getString(R.string.set_toast_lockfinger_close));
        } else {    // 关闭了指纹识别
            if (status) {
                openGestureActivity(LockPatternConstants.CLOSE_GESTURE);
            } else {
                openGestureActivity(LockPatternConstants.CREATE_GESTURE);
            }
        }
    }

    /**
     * @description 点击人脸识别开启点击事件
     */
    @Override
    public void switchFaceLogin(boolean status) {
    }

    @Override
    public void changeGesture() {
        openGestureActivity(LockPatternConstants.CHANGE_GESTURE);
    }

    @Override
    public void onResult(int requestCode, Intent data) {
        // The data intent is ignored; only the request code decides the action. Each branch
        // requires the view, so a result arriving after onDestroy changes no stored lock state.
        // FINGER_LOCK toggles: an enabled fingerprint lock is reset, otherwise "1" is saved to
        // enable it.
        if (requestCode == LockPatternConstants.CREATE_GESTURE && view != null) {
            // 开启手势密码
            GestureLockUtil.enableGestureLock();
            view.showGestureLock(true);
        } else if (requestCode == LockPatternConstants.CLOSE_GESTURE && view != null) {
            // 关闭手势密码
            GestureLockUtil.disableGestureLock();
            view.showGestureLock(false);
        } else if (requestCode == LockPatternConstants.FINGER_LOCK && view != null) {
            //指纹密码
            if (FingerLockUtil.isFingerLockEnabled()) {
                FingerLockUtil.reset();
                view.showFingerLock(false);
            } else {
                FingerLockUtil.saveValue("1");
                view.showFingerLock(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (view != null) {
            view = null;
        }
        if (control != null) {
            control = null;
        }
    }

    /**
     * Maps the request type to its lock-pattern activity and passes the same type along; any other
     * type starts nothing.
     */
    private void openGestureActivity(int type) {
        if (type == LockPatternConstants.CREATE_GESTURE && control != null) {
            //设置手势密码
            CreateGestureActivity.go(control.getActivity(), type);
        } else if (type == LockPatternConstants.CHANGE_GESTURE && control != null) {
            GestureLoginActivity.startForChange(control.getActivity(), type);
        } else if (type == LockPatternConstants.CLOSE_GESTURE && control != null) {
            //关闭手势密码
            GestureLoginActivity.startForClose(control.getActivity(), type);
        }
    }
}
