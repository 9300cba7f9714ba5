/*
 * Full-screen camera scanner that hands the decoded text back to whichever activity or fragment
 * started it, as a RESULT_OK extra. The camera needs permission first: onStart asks for it or
 * starts preview and recognition, and onStop stops the camera. Results come from three places,
 * with the same return path: a live scan through the QRCodeView.Delegate callbacks, a picked album
 * image decoded by the view, or an entry chosen in ScanHistoryActivity. The static go overloads
 * launch it with the shared request code. An optional "showHistory" value of "1" shows the history
 * entry.
 */
package com.quaralia.ui.component.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.bingoogolapple.qrcode.core.CameraPreview;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.BarcodeType;

import com.quaralia.core.data.ScanHistoryStore;
import com.quaralia.core.util.device.ImagePicker;
import com.quaralia.core.util.device.PermissionUtil;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.NbImageView;
import com.quaralia.ui.widget.NbTextView;

import java.lang.reflect.Field;

public class ScanCaptureActivity extends FrmBaseActivity implements QRCodeView.Delegate {
    /**
     * The request code passed by every go overload, so callers compare against this value in
     * onActivityResult.
     */
    public static int requestCode = 0xc0de;
    private NbTextView historyButton;
    private NbTextView photoButton;
    private NbImageView backButton;
    private LinearLayout scanBar;
    private LinearLayout historyLayout;
    /**
     * The extra key that carries the result text in every RESULT_OK intent sent from this screen.
     */
    public static String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    private EZXingView zxingView;

    /**
     * Tracks the flashlight state for the toggle button. It starts false, so the first tap turns
     * the light on.
     */
    private Boolean lightOn = false;
    private NbImageView lightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_scan_activity);
        pageControl.setStatusBarVisible(false);
        initViews();
        initListeners();
        // The photo helper is created after the listeners are set, which works because it is only
        // used once the album button is clicked.
        photoHelper = new ImagePicker();
        photoHelper.setImageSize(360);
    }

    private void initViews() {
        pageControl.getNbBar().hide();
        scanBar = (LinearLayout) findViewById(R.id.scan_nbbar);
        zxingView = (EZXingView) findViewById(R.id.zxingview);
        backButton = (NbImageView) findViewById(R.id.iv_back);
        photoButton = (NbTextView) findViewById(R.id.iv_photo);
        historyLayout = (LinearLayout) findViewById(R.id.ll_history);
        historyButton = (NbTextView) findViewById(R.id.tv_history);
        lightButton = (NbImageView) findViewById(R.id.iv_light);
        //是否显示历史入口
        if (getIntent().hasExtra("showHistory")) {
            // Only the exact string "1" turns history on. A missing extra or any other value
            // leaves it off and the entry hidden.
            showHistory = "1".equals(getIntent().getStringExtra("showHistory"));
            if (showHistory) {
                historyLayout.setVisibility(View.VISIBLE);
            }
        }
        //判断是否透明状态栏
        if (pageControl.isImmersive()) {
            // With an immersive status bar, the status bar height is added to the top padding so
            // the custom bar is not drawn under it.
            scanBar.setPadding(
                    scanBar.getPaddingLeft(),
                    scanBar.getPaddingTop() + pageControl.getStatusBarHeight(),
                    scanBar.getPaddingRight(),
                    scanBar.getPaddingBottom());
        }
        zxingView.setType(BarcodeType.ALL, null);
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 routes the picked image to the album branch of onActivityResult.
                photoHelper.openAlbum(pageControl.getActivity(), 1);
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanCaptureActivity.this, ScanHistoryActivity.class);
                // Request code 0 routes the chosen history entry to the first branch of
                // onActivityResult.
                startActivityForResult(intent, 0);
            }
        });

        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!lightOn) {
                    zxingView.openFlashlight();
                    lightButton.setImageResource(R.mipmap.img_light_turnon);
                } else {
                    zxingView.closeFlashlight();
                    lightButton.setImageResource(R.mipmap.img_light_turnoff);
                }
                // The flag is flipped after the call, so it always reflects the state just
                // requested.
                lightOn = !lightOn;

            }
        });
        zxingView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        // Runs on every start, so the camera restarts when the screen returns after onStop.
        // Exceptions are only printed.
        try {
            //检查权限
            if (!PermissionUtil.hasPermissions(this, PermissionUtil.PERMISSIONS_CAMERA)) {
                // Scanning then begins in onRequestPermissionsResult, not here.
                PermissionUtil.requestPermissions(this, PermissionUtil.PERMISSIONS_CAMERA, PermissionUtil.REQUEST_CAMERA);
            }
            //打开后置摄像头开始预览，但是并未开始识别
            else {
                zxingView.startCamera();
                //开始识别
                zxingView.startSpotAndShowRect();
            }
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onStop() {
        zxingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zxingView.onDestroy();
        super.onDestroy();
    }

    private ImagePicker photoHelper;
    private boolean showHistory = false;

    @Override
    public void onScanQRCodeSuccess(String result) {
        // An empty result shows an error toast and restarts recognition so the user can scan
        // again.
        if (TextUtils.isEmpty(result)) {
            toast(getString(R.string.scan_error));
            zxingView.startSpot();
        } else {
            //记录
            ScanHistoryStore.addRecord(result, "scan");
            //返回
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SCAN_RESULT, result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean b) {
        // The brightness tip is appended at most once because of the contains check. Removing it
        // cuts the text at its first occurrence, so anything after the tip is dropped as well.
        String tipText = zxingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = getString(R.string.scan_tips);
        if (b) {
            if (!tipText.contains(ambientBrightnessTip)) {
                zxingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                zxingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        toast(getString(R.string.scan_camera_error));
    }

    /**
     * 从历史中选择结果后，返回对应的扫描结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match the history button (0) and the album button (1).
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // This literal is the initial value of EXTRA_SCAN_RESULT, the key ScanHistoryActivity
            // writes.
            String result = data.getStringExtra("SCAN_RESULT");
            if (showHistory) {
                ScanHistoryStore.addRecord(result, "scan");
            }
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SCAN_RESULT, result);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == 1 && data != null && resultCode == RESULT_OK) {
            String picturePath = photoHelper.getPicturePath(this, data);
            // The image is decoded by the view itself rather than returned to the caller directly.
            zxingView.decodeQRCode(picturePath);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        String[] neededPermission = PermissionUtil.PERMISSIONS_CAMERA;
        if (requestCode == PermissionUtil.REQUEST_CAMERA) {
            //需要的权限没允许返回原界面
            if (!PermissionUtil.hasPermissions(getContext(), neededPermission)) {
                finish();
            }
            //重新开始扫描
            else {
                try {
                    // The lookup climbs two superclasses from EZXingView to read the private
                    // mCameraPreview field. Changing the class hierarchy or the library's field
                    // names breaks it, and the exception is only printed.
                    Field cameraPreviewField = zxingView.getClass().getSuperclass().getSuperclass().getDeclaredField("mCameraPreview");
                    cameraPreviewField.setAccessible(true);
                    CameraPreview cameraPreview = (CameraPreview) cameraPreviewField.get(zxingView);
                    // The preview is set to not previewing and the surface to created before the
                    // camera and recognition are restarted.
                    Field previewingField = cameraPreview.getClass().getDeclaredField("mPreviewing");
                    previewingField.setAccessible(true);
                    previewingField.set(cameraPreview, false);

                    CameraPreview cameraPreview1 = (CameraPreview) cameraPreviewField.get(zxingView);
                    Field surfaceCreatedField = cameraPreview1.getClass().getDeclaredField("mSurfaceCreated");
                    surfaceCreatedField.setAccessible(true);
                    surfaceCreatedField.set(cameraPreview1, true);

                    zxingView.startCamera();
                    zxingView.startSpotAndShowRect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //常用跳转，不要求历史记录
    public static void go(Activity activity) {
        go(activity, null);
    }


    public static void go(android.support.v4.app.Fragment fragment) {
        go(fragment, null);
    }

    public static void go(android.app.Fragment fragment) {
        go(fragment, null);
    }

    /**
     * An empty or null showHistory adds no extra, which leaves the history entry hidden.
     */
    public static void go(Activity activity, String showHistory) {
        Intent intent = new Intent(activity, ScanCaptureActivity.class);
        if (!TextUtils.isEmpty(showHistory)) {
            intent.putExtra("showHistory", showHistory);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The intent is built from the host activity, but the result is delivered to the fragment's
     * onActivityResult.
     */
    public static void go(android.support.v4.app.Fragment fragment, String showHistory) {
        Intent intent = new Intent(fragment.getActivity(), ScanCaptureActivity.class);
        if (!TextUtils.isEmpty(showHistory)) {
            intent.putExtra("showHistory", showHistory);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void go(android.app.Fragment fragment, String showHistory) {
        Intent intent = new Intent(fragment.getActivity(), ScanCaptureActivity.class);
        if (!TextUtils.isEmpty(showHistory)) {
            intent.putExtra("showHistory", showHistory);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean enableSlidClose() {
        return false;
    }
}
