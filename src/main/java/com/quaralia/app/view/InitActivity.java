/*
 * Splash entry screen. It closes at once when the launch only resurfaces an existing task.
 * Otherwise it shows a full-screen image, makes sure storage permission is granted, and then
 * starts InitPresenter. The presenter reports through CacheCallback: onClearStart routes to a lock
 * screen, the send-to screen or the main screen; onClearEnd opens BJM_ChooseActivity with an
 * update check; onCacheError opens a page through the plugin registry; onCacheLoaded shows the
 * text in a warning dialog.
 */
package com.quaralia.app.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaralia.app.R;
import com.quaralia.app.bjm.view.BJM_ChooseActivity;
import com.quaralia.app.bjm.view.BJM_MainActivity;
import com.quaralia.app.contract.CacheContract;
import com.quaralia.app.presenter.InitPresenter;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.app.widget.sendto.SendToSession;
import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.plugin.dispatch.PluginRegistry;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockfinger.helper.FingerLockUtil;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.helper.GestureLockUtil;
import com.quaralia.ui.widget.dialog.DialogHelper;

import java.util.HashMap;
import java.util.Map;

public class InitActivity extends FrmBaseActivity implements CacheContract.CacheCallback {

    /**
     * Built in initSplashView and used as the whole layout.
     */
    private ImageView splashImage;
    /**
     * Assigned only when permission was already granted in onCreate; otherwise it stays null,
     * which onDestroy checks for.
     */
    private CacheContract.CacheView presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A launch that only brings an existing task to the front is closed again
        boolean isCreate = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
                || !isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(getIntent().getAction());
        // When the app context needs a restart, the duplicate-launch check is ignored and start-up
        // runs in full.
        if (isCreate && AppContext.getInstance().needsRestart()) {
            isCreate = false;
        }

        // super.onCreate runs before finish because Android requires it in every onCreate, even
        // for an instance that closes right away.
        super.onCreate(savedInstanceState);

        if (isCreate) {
            finish();
            return;
        }

        initSplashView();

        // Without storage permission, a request is made and start-up continues in
        // onRequestPermissionsResult.
        if (!PermissionUtil.hasPermissions(getContext(), PermissionUtil.PERMISSION_STORAGE)) {
            PermissionUtil.requestPermissions(getContext(), PermissionUtil.PERMISSION_STORAGE, PermissionUtil.REQUEST_CODE_PERMISSION);
        } else {
            presenter = new InitPresenter(pageControl, this);
            presenter.start();
        }
    }

    public void initSplashView() {
        // Hides the status bar, the navigation bar and the loading and status overlays, then fills
        // the screen with a centre-cropped image.
        ActivityUtil.setStatusBarVisible(this, false);
        pageControl.setShowLoading(false);
        pageControl.setShowStatus(false);

        pageControl.getNbBar().hide();

        splashImage = new ImageView(this);
        splashImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashImage.setBackgroundResource(R.mipmap.img_init_bg);

        setLayout(splashImage);
    }

    @Override
    public void onClearStart() {
        // Fingerprint lock takes precedence over gesture lock. In each branch the destination is
        // SendToActivity when SendToSession holds a file path, and the main screen otherwise.
        if (FingerLockUtil.isFingerLockEnabled()) {
            if (SendToSession.getInstance().hasFilePath()) {
                FingerLoginActivity.go(this, SendToActivity.class);
            } else {
                FingerLoginActivity.go(this, BJM_MainActivity.class);
            }
        } else if (GestureLockUtil.isGestureLockEnabled()) {
            if (SendToSession.getInstance().hasFilePath()) {
                GestureLoginActivity.go(this, SendToActivity.class);
            } else {
                GestureLoginActivity.go(this, BJM_MainActivity.class);
            }
        } else {
            if (SendToSession.getInstance().hasFilePath()) {
                // This path returns before finish, so the splash activity is not finished on it.
                SendToActivity.go(getActivity());
                return;
            }
            BJM_MainActivity.go(getContext(), false);
        }
        finish();
    }

    @Override
    public void onClearEnd() {
        Intent intent = new Intent(this, BJM_ChooseActivity.class);
        intent.putExtra("needCheckUpdate", true);
        // Incoming extras are copied over, so BJM_ChooseActivity sees the same launch data
        // alongside needCheckUpdate.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onCacheError(String jsonStr) {
        Map<String, String> params = new HashMap<>();
        // The string is passed as "pageurl" to the plugin path "ejs.provider.openNewPage", and
        // then the splash closes.
        params.put("pageurl", jsonStr);
        PluginRegistry.getInstance().invokeByPath(this, "ejs.provider.openNewPage", params, null);
        finish();
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }

    @Override
    public void onCacheLoaded(String jsonStr) {
        // The text becomes the warning message, and the activity closes when the dialog button is
        // pressed.
        DialogHelper.showConfirmDialog(this, getString(R.string.warn), jsonStr, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InitActivity.this.finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code is handled; other codes get just the super call.
        if (requestCode == PermissionUtil.REQUEST_CODE_PERMISSION) {
            try {
                if (PermissionUtil.hasPermissions(getContext(), PermissionUtil.PERMISSION_STORAGE)) {
                    // Permission granted now, so a new InitPresenter starts; it is not stored in
                    // presenter, so onDestroy does not call refreshCache on it.
                    new InitPresenter(pageControl, this).start();
                } else {
                    // Still denied: the confirm button opens the app's settings page and closes;
                    // the other button just closes.
                    DialogHelper.showConfirmDialog(getContext(), getString(R.string.permission_storage), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PermissionUtil.openAppSettings(getActivity());
                            InitActivity.this.finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            InitActivity.this.finish();
                        }
                    });
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from this block is logged, and start-up does not
                // continue.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // refreshCache runs before super.onDestroy, and only when a presenter was stored.
        if (presenter != null) {
            presenter.refreshCache();
        }
        super.onDestroy();
    }
}
