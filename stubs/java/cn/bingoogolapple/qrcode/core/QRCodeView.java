/*
 * Stand-in for BGAQRCode-Android's cn.bingoogolapple.qrcode.core.QRCodeView (cn.bingoogolapple:bga-qrcode-zxing
 * 1.3.x), which Maven Central does not serve. The scan view: opens the back camera (android.hardware.Camera),
 * hands preview frames (rotated upright in portrait) to the subclass's decoder, reports ambient darkness, decodes a
 * picture file, and tells its Delegate the result. Fields mCameraPreview and mScanBoxView keep the library's names
 * (callers read them directly or by reflection). This stand-in does not zoom the camera, and draws no location points.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback {

    private static final long AMBIENT_BRIGHTNESS_INTERVAL = 150;
    private static final int AMBIENT_BRIGHTNESS_DARK = 60;

    protected Camera mCamera;
    protected CameraPreview mCameraPreview;
    protected ScanBoxView mScanBoxView;
    protected Delegate mDelegate;
    protected boolean mSpotAble = false;
    protected int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    private boolean mIsDark = false;
    private long mLastAmbientBrightnessTime = 0;

    public interface Delegate {
        /**
         * @param result 识别结果，识别失败（图片中没有码）时为null
         */
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCameraPreview = new CameraPreview(context);
        mScanBoxView = new ScanBoxView(context);
        addView(mCameraPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setupReader();
    }

    protected abstract void setupReader();

    protected abstract ScanResult processData(byte[] data, int width, int height, boolean isRetry);

    protected abstract ScanResult processBitmapData(Bitmap bitmap);

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    /**
     * 打开后置摄像头开始预览，但并未开始识别
     */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == mCameraId) {
                try {
                    mCamera = Camera.open(id);
                    mCameraPreview.setCamera(mCamera);
                } catch (Exception e) {
                    mCamera = null;
                    break;
                }
                return;
            }
        }
        if (mDelegate != null) {
            mDelegate.onScanQRCodeOpenCameraError();
        }
    }

    public void stopCamera() {
        stopSpot();
        mScanBoxView.setVisibility(GONE);
        if (mCamera != null) {
            mCameraPreview.stopCameraPreview();
            mCameraPreview.setCamera(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 开始识别预览画面
     */
    public void startSpot() {
        mSpotAble = true;
        startCamera();
        requestFrame();
    }

    public void stopSpot() {
        mSpotAble = false;
        if (mCamera != null) {
            try {
                mCamera.setOneShotPreviewCallback(null);
            } catch (Exception e) {
                BGAQRCodeUtil.d("stop spot: " + e);
            }
        }
    }

    public void startSpotAndShowRect() {
        startSpot();
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void openFlashlight() {
        mCameraPreview.openFlashlight();
    }

    public void closeFlashlight() {
        mCameraPreview.closeFlashlight();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /**
     * 识别图片文件中的码，结果交给Delegate.onScanQRCodeSuccess（失败时为null）
     */
    public void decodeQRCode(String picturePath) {
        // This stub decodes the file synchronously on the calling thread and at full resolution.
        // The library instead loads a scaled-down bitmap and decodes it in a background task, so a
        // large picture here can block the caller and use far more memory.
        ScanResult scanResult = null;
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(picturePath)) {
            try (InputStream in = new FileInputStream(picturePath)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                BGAQRCodeUtil.d("decode " + picturePath + ": " + e);
            }
        }
        if (bitmap != null) {
            scanResult = processBitmapData(bitmap);
            bitmap.recycle();
        }
        if (mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(scanResult == null ? null : scanResult.result);
        }
    }

    private void requestFrame() {
        if (mSpotAble && mCamera != null) {
            try {
                mCamera.setOneShotPreviewCallback(this);
            } catch (Exception e) {
                BGAQRCodeUtil.d("preview callback: " + e);
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mSpotAble || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        handleAmbientBrightness(data, width, height);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏时预览数据是横向的，转正后再识别（只转亮度数据）
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            data = rotated;
            int tmp = width;
            width = height;
            height = tmp;
        }
        // Frames are decoded inside the preview callback here, whereas the library passes them to
        // a background task, so a slow processData holds up the thread that delivers preview
        // frames.
        ScanResult scanResult = processData(data, width, height, false);
        if (scanResult != null && !TextUtils.isEmpty(scanResult.result)) {
            mSpotAble = false;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeSuccess(scanResult.result);
            }
        } else {
            requestFrame();
        }
    }

    private void handleAmbientBrightness(byte[] data, int width, int height) {
        long now = System.currentTimeMillis();
        if (now - mLastAmbientBrightnessTime < AMBIENT_BRIGHTNESS_INTERVAL) {
            return;
        }
        mLastAmbientBrightnessTime = now;
        long sum = 0;
        int count = 0;
        int pixels = width * height;
        int step = Math.max(1, pixels / 1000);
        for (int i = 0; i < pixels && i < data.length; i += step) {
            sum += data[i] & 0xff;
            count++;
        }
        boolean isDark = count > 0 && sum / count < AMBIENT_BRIGHTNESS_DARK;
        if (isDark != mIsDark) {
            mIsDark = isDark;
            if (mDelegate != null) {
                mDelegate.onCameraAmbientBrightnessChanged(isDark);
            }
        }
    }

    /**
     * 是否在扫描框上标出识别到的定位点（本替身不绘制）
     */
    protected boolean isShowLocationPoint() {
        return false;
    }

    /**
     * 识别到的二维码过小时是否自动放大（本替身不缩放相机）
     */
    protected boolean isAutoZoom() {
        return false;
    }

    /**
     * 把识别到的点换算到视图坐标；需要放大重试时返回true。本替身不缩放相机，总是返回false
     */
    protected boolean transformToViewCoordinates(PointF[] pointArr, Rect scanBoxAreaRect, boolean isNeedAutoZoom, String result) {
        return false;
    }
}
