/*
 * Builds and manages the shared page frame for an activity or a fragment: initView inflates a base
 * layout holding an optional navigation bar, a content area, a watermark layer and a status view,
 * and setLayout later adds the page's own layout into the content area. Page settings come from a
 * Bundle (intent extras or fragment arguments) whose keys pageTitle, pageStyle and, for
 * activities, orientation choose the title, the bar type and the screen orientation. The other
 * methods pass work to the bar and status controllers created in initView, run the loading dialog,
 * status bar styling, transition animations and permission dialogs, and release bindings and the
 * pending call in the destroy callbacks. initView must run before any method that touches the
 * layouts or controllers, since those fields stay null until then.
 */
package com.quaralia.ui.baseactivity.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.core.util.device.StatusBarUtil;
import com.quaralia.ui.R;
import com.quaralia.ui.widget.FrmFrameLayout;
import com.quaralia.ui.widget.SlidingLayout;
import com.quaralia.ui.widget.WatermarkDrawable;
import com.quaralia.ui.widget.dialog.DialogHelper;
import com.quaralia.ui.widget.toast.ToastUtil;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class BasePageController implements ActivityControl {
    /**
     * For a fragment this is the fragment's activity captured at construction, so getContext,
     * getActivity and toast all use that one instance.
     */
    private Activity activity;
    private Fragment fragment;
    private Unbinder unbinder;

    private BottomControl.Callback config;
    private LinearLayout rootLayout;
    private FrmFrameLayout contentLayout;
    private FrmFrameLayout waterLayout;
    private View baseContentView;
    private View rootView;
    /**
     * Read once in the constructor; it is null when the intent has no extras or the fragment has
     * no arguments, and then the defaults below apply.
     */
    private Bundle arguments;

    /**
     * Navigation bar chosen by pageStyle in initContentView; it stays null for an unknown style,
     * which turns the title, shadow and hide methods into no-ops.
     */
    private BottomControl pageController;

    private StatusControl statusController;

    /**
     * Network call registered by the page; onDestroy cancels it so a response does not arrive
     * after the page is gone.
     */
    private Call<ResponseBody> callback;

    private ProgressDialog progressDialog;

    /**
     * All three flags default to true; showLoadingEnabled gates showLoading, enterAnimEnabled
     * gates the transition in finish, and exitAnimEnabled gates the one in onStartActivity.
     */
    private boolean showLoadingEnabled = true;
    private boolean enterAnimEnabled = true;
    private boolean exitAnimEnabled = true;
    private SlidingLayout slidingLayout;

    @Override
    public View getContentView() {
        return getContentLayout();
    }

    /**
     * Activity mode reads its settings from the intent extras and applies the requested
     * orientation at once, before any view exists.
     */
    public BasePageController(Activity activity, BottomControl.Callback config) {
        this.activity = activity;
        this.config = config;
        this.arguments = activity.getIntent().getExtras();
        applyOrientation();
    }

    /**
     * Fragment mode applies no orientation; a fragment's getActivity returns null until it is
     * attached, so it must be attached before this runs.
     */
    public BasePageController(Fragment fragment, BottomControl.Callback config) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.config = config;
        this.arguments = fragment.getArguments();
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent; rootView must exist before the findViewById calls below, which
        // search inside it.
        rootView = inflater.inflate(R.layout.frm_base, null);
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        baseContentView = findViewById(R.id.rl_baseContent);
        contentLayout = (FrmFrameLayout) findViewById(R.id.baseContent);
        waterLayout = (FrmFrameLayout) findViewById(R.id.baseWater);
        slidingLayout = new SlidingLayout(getContext());
        // Creates the bar first so the setTitle call below has a controller to pass the title to.
        initContentView();
        // A fragment returns rootView to its caller instead, and the status bar is restyled only
        // for a full activity.
        if (!isInFragment()) {
            getActivity().setContentView(rootView);
            setupStatusBar(true);
        }
        if (null != arguments) {
            setTitle(arguments.getString("pageTitle"));
        }
        // Added last so the status view follows the bar and the content in rootLayout.
        addStatusView();
        return rootView;
    }

    /**
     * 设置Activity方向
     */
    public void applyOrientation() {
        // A missing extra defaults to portrait; only values from -1 to 14 are applied, so for
        // example 20 is ignored and the current orientation stays.
        int orientation = getActivity().getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (orientation > -2 && orientation < 15) {
            getActivity().setRequestedOrientation(orientation);
        }
    }

    @Override
    public void showLoading() {
        showLoading("");
    }

    @Override
    public void showLoading(String text) {
        if (!showLoadingEnabled) {
            return;
        }
        // The dialog is created lazily and reused while it exists; calling showLoading again while
        // it is shown only updates the message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogCustom);
        }
        // An empty or null text falls back to the loading string resource.
        progressDialog.setMessage(TextUtils.isEmpty(text) ? activity.getString(R.string.loading) : text);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        try {
            if (null != progressDialog && progressDialog.isShowing() && getActivity() != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even when dismiss throws, so the next showLoading always builds a fresh
            // dialog.
            progressDialog = null;
        }
    }

    @Override
    public void toast(String text) {
        // Toasts are dropped once the activity is null or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ToastUtil.show(getActivity(), text);
    }

    @Override
    public void setCallback(Call<ResponseBody> callback) {
        this.callback = callback;
    }

    @Override
    public void setLayout(int layoutId) {
        // Inflating with a null parent means the root's layout_ attributes are not applied; the
        // view is then sized by the content frame.
        View contentView = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        setLayout(contentView);
    }

    @Override
    public void setLayout(View contentView) {
        // For activities ButterKnife binds against the activity itself, so rootView must already
        // be its content view through initView; fragments keep the Unbinder for onDestroyView.
        getContentLayout().addView(contentView);
        if (isInFragment()) {
            unbinder = ButterKnife.bind(getFragment(), contentView);
        } else {
            ButterKnife.bind(activity);
        }
    }

    @Override
    public void setTitle(String title) {
        // Null or empty titles are ignored, leaving any current title in place.
        if (!TextUtils.isEmpty(title)) {
            if (pageController != null) {
                pageController.setTitle(title);
            }
        }
    }

    @Override
    public BottomControl.Callback getNbCallback() {
        return config;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    public Call<ResponseBody> getCallback() {
        return callback;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public FrameLayout getContentLayout() {
        return contentLayout;
    }

    @Override
    public View getBaseContent() {
        return baseContentView;
    }

    @Override
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public BottomControl getNbBar() {
        return pageController;
    }

    @Override
    public StatusControl getStatusPage() {
        return statusController;
    }

    @Override
    public void setStatusPage(StatusControl statusController) {
        // Removes the current status view from rootLayout if it is a child; the new controller's
        // view is not added here, so the caller must place it.
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            if (rootLayout.getChildAt(i) == this.statusController.getView()) {
                rootLayout.removeView(this.statusController.getView());
            }
        }
        this.statusController = statusController;
    }

    @Override
    public void setExitAnimEnabled(boolean anim) {
        exitAnimEnabled = anim;
    }

    @Override
    public void setEnterAnimEnabled(boolean anim) {
        enterAnimEnabled = anim;
    }

    @Override
    public void onDestroy() {
        if (getCallback() != null) {
            getCallback().cancel();
        }
        InputMethodLeakFixer.clearInputMethodLeak(getContext());
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void finish() {
        // Plays the slide-back transition, in from the left and out to the right; with the flag
        // off the system default transition is used.
        if (enterAnimEnabled) {
            activity.overridePendingTransition(R.anim.frm_slide_in_from_left, R.anim.frm_slide_out_to_right);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both stay null for request codes not listed here, so the final check shows nothing for
        // them.
        String[] dialogPermission = null;
        String dialogPermissionName = null;
        // Each single-permission code maps to its permission set and a display name; the check
        // below reads the current grant state from PermissionUtil rather than from grantResults.
        if (requestCode == PermissionUtil.REQUEST_MICROPHONE) {
            dialogPermission = PermissionUtil.PERMISSIONS_MICROPHONE;
            dialogPermissionName = getContext().getString(R.string.permission_microphone);
        } else if (requestCode == PermissionUtil.REQUEST_CAMERA) {
            dialogPermission = PermissionUtil.PERMISSIONS_CAMERA;
            dialogPermissionName = getContext().getString(R.string.permission_camera);
        } else if (requestCode == PermissionUtil.REQUEST_SMS) {
            dialogPermission = PermissionUtil.PERMISSIONS_SMS;
            dialogPermissionName = getContext().getString(R.string.permission_sms);
        } else if (requestCode == PermissionUtil.REQUEST_PHONE) {
            dialogPermission = PermissionUtil.PERMISSIONS_PHONE;
            dialogPermissionName = getContext().getString(R.string.permission_phone);
        } else if (requestCode == PermissionUtil.REQUEST_CONTACTS) {
            dialogPermission = PermissionUtil.PERMISSIONS_CONTACTS;
            dialogPermissionName = getContext().getString(R.string.permission_contacts);
        } else if (requestCode == PermissionUtil.REQUEST_LOCATION) {
            dialogPermission = PermissionUtil.PERMISSIONS_LOCATION;
            dialogPermissionName = getContext().getString(R.string.permission_location);
        } else if (requestCode == PermissionUtil.REQUEST_CAMERA_MICROPHONE) {
            //判断相机和录音权限
            boolean cameraRecord = PermissionUtil.hasPermissions(getContext(), PermissionUtil.PERMISSIONS_CAMERA)
                    || PermissionUtil.hasPermissions(getContext(), PermissionUtil.PERMISSIONS_MICROPHONE);
            // When both are missing, one dialog names camera and microphone joined by 、; otherwise
            // the first one still missing is named, so camera granted and microphone denied shows
            // only the microphone dialog.
            if (!cameraRecord) {
                DialogHelper.showPermissionRequest(getContext(), getContext().getString(R.string.permission_camera) + "、" + getContext().getString(R.string.permission_microphone));
                return;
            } else {
                boolean cameraGranted = PermissionUtil.hasPermissions(getContext(), PermissionUtil.PERMISSIONS_CAMERA);
                if (!cameraGranted) {
                    DialogHelper.showPermissionRequest(getContext(), getContext().getString(R.string.permission_camera));
                    return;
                }
                boolean recordGranted = PermissionUtil.hasPermissions(getContext(), PermissionUtil.PERMISSIONS_MICROPHONE);
                if (!recordGranted) {
                    DialogHelper.showPermissionRequest(getContext(), getContext().getString(R.string.permission_microphone));
                    return;
                }
            }
        }
        // The combined camera and microphone code reaches this only when both are granted, and it
        // is then skipped because dialogPermission is null.
        if (dialogPermission != null && !TextUtils.isEmpty(dialogPermissionName)) {
            boolean isGranted = PermissionUtil.hasPermissions(getContext(), dialogPermission);
            if (!isGranted) {
                DialogHelper.showPermissionRequest(getContext(), dialogPermissionName);
            }
        }
    }

    @Override
    public void onStartActivity() {
        // The forward transition slides the new page in from the right.
        if (exitAnimEnabled) {
            activity.overridePendingTransition(R.anim.frm_slide_in_from_right,
                    R.anim.frm_slide_out_to_left);
        }
    }

    @Override
    public void setEnableSlidClose(boolean can) {
        if (can) {
            // Enabling attaches the sliding layout to the activity; disabling only turns the
            // gesture off and leaves any earlier attachment in place.
            slidingLayout.attachToActivity(getActivity());
        } else {
            slidingLayout.setEnableSlidClose(false);
        }
    }

    public boolean isInFragment() {
        return fragment != null;
    }

    /**
     * 用于初始化内容控件
     */
    private void initContentView() {
        // pageStyle 2 uses the search bar, 1 the default bar
        int pageStyle = arguments != null ? arguments
                .getInt("pageStyle", 1) : 1;
        // Style 2 builds the search bar and style 1 the default bar; any other value, such as 0,
        // leaves pageController null and the page has no bar.
        if (pageStyle == 2) {
            pageController = new SearchNbControl(getContext(), config);
        } else if (pageStyle == 1) {
            pageController = new NbControl(getContext(), config);
        }
        if (pageController != null) {
            // Index 0 puts the bar above every other child of rootLayout.
            rootLayout.addView(pageController.getView(), 0);
        }
    }

    /**
     * 用于初始化默认的状态控件
     */
    private void addStatusView() {
        // The default status view wraps this controller so it can hide and show the base content.
        statusController = new StatusView(this);
        rootLayout.addView(statusController.getView());
    }

    @Override
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getActivity().getResources()
                .getIdentifier("status_bar_height",
                        "dimen",
                        "android");
        // getIdentifier returns 0 when the system dimension is not found, and the height is then
        // 0.
        if (resourceId > 0) {
            result = getActivity().getResources()
                    .getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public boolean isImmersive() {
        // True on Android 6.0 and later, or when StatusBarUtil reports support for its window or
        // activity mode.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ||
                StatusBarUtil.supportsWindowMode()
                || StatusBarUtil.supportsActivityMode());
    }

    public void setupStatusBar(boolean darkMode) {
        if (isImmersive()) {
            setStatusBarTransparent();
            // A false darkMode leaves the status bar text as it was.
            if (darkMode) {
                setStatusBarDarkFont(true);
            }
        }
    }

    private void setStatusBarTransparent() {
        // Below Lollipop nothing changes here, even when isImmersive is true through a
        // StatusBarUtil mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = e().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            // Lets content draw under the status bar while the bar color is made transparent
            // below.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private Activity e() {
        return getActivity();
    }

    @Override
    public void setStatusBarDarkFont(boolean isDark) {
        if (StatusBarUtil.supportsWindowMode()) {
            StatusBarUtil.setDarkMode(getActivity().getWindow(), isDark);
        }
        if (StatusBarUtil.supportsActivityMode()) {
            StatusBarUtil.setDarkMode(getActivity(), isDark);
        }
        // setSystemUiVisibility replaces the whole flag set, so LAYOUT_STABLE from
        // setStatusBarTransparent is dropped, while LAYOUT_FULLSCREEN is kept in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isDark) {
                //黑色
                getActivity().getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                //白色
                getActivity().getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    @Override
    public void showWatermark() {
        setWaterMark("");
    }

    @Override
    public void setWaterMark(String waterMark) {
        // The drawable is built only once; a later call with different text only shows the
        // existing background again.
        if (waterLayout.getBackground() == null) {
            WatermarkDrawable drawable = new WatermarkDrawable(getContext(), waterMark);
            waterLayout.setBackgroundDrawable(drawable);
        }

        waterLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setShowLoading(boolean show) {
        showLoadingEnabled = show;
    }

    @Override
    public BottomControl.SearchListener getSearchBar() {
        // The same config object serves as the search listener.
        return config;
    }

    @Override
    public View getBody() {
        // Returns the same view as getRootView.
        return rootView;
    }

    @Override
    public void setTitleVisible(boolean visible) {
        // Does nothing when there is no bar or the bar has no title view.
        if (pageController != null && pageController.getViewHolder().tvTitle != null) {
            pageController.getViewHolder().tvTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void hideNbBar() {
        if (pageController != null) {
            pageController.hide();
        }
    }

    @Override
    public void setShadowVisible(boolean visible) {
        if (pageController != null) {
            pageController.getViewHolder().line.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setShowStatus(boolean show) {
        statusController.getView().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initPageStatus() {
        // Both initPageStatus and onInitFinished hide the status view, which makes the base
        // content visible again.
        statusController.hideStatus();
    }

    @Override
    public void onInitFinished() {
        statusController.hideStatus();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void setStatusBarVisible(boolean visible) {
        ActivityUtil.setStatusBarVisible(getActivity(), visible);
    }

    @Override
    public void setFitStatusBar(boolean fit) {
        rootLayout.setFitsSystemWindows(fit);
        // Requests insets again so the new fitsSystemWindows value takes effect on the current
        // layout.
        rootLayout.requestApplyInsets();
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        // Only toggles the gesture flag; unlike setEnableSlidClose(true), it never attaches the
        // sliding layout.
        slidingLayout.setEnableSlidClose(enabled);
    }
}
