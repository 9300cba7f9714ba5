/*
 * Decodes barcodes from camera preview frames, replacing the ZXing view's decoding with a local
 * MultiFormatReader. Each frame is cropped to the scan box, or to an estimated centred area, and
 * decoded with GlobalHistogramBinarizer first and HybridBinarizer second. The reader is reset
 * after every frame. A decoded result is dropped when its text is empty, or when the superclass
 * coordinate transform returns true.
 */
package com.quaralia.ui.component.scan;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.core.ScanResult;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

public class EZXingView extends ZXingView {
    /**
     * Created in setupReader before the superclass sets up its own reader. processData relies on
     * it being non-null.
     */
    private MultiFormatReader barcodeReader;

    public EZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void setupReader() {
        barcodeReader = new MultiFormatReader();
        super.setupReader();
    }

    @Override
    protected ScanResult processData(byte[] data, int width, int height, boolean isRetry) {
        // Both stay null when the crop or decode throws. rect also stays null when the scan box
        // has no area, which the coordinate transform later receives.
        Result result = null;
        Rect rect = null;
        try {
            rect = mScanBoxView.getScanBoxAreaRect(height);
            PlanarYUVLuminanceSource source;
            if (rect != null) {
                source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
            } else {
                // 未取到识别区域时，按扫描框宽度估算一个居中的识别区域
                int rectWidth = mScanBoxView.getRectWidth();
                // Example with rectWidth 600 on a 1080x1920 frame: the box becomes 850 wide and
                // 1000 high, so left = 115 and top = 460.
                int scanBoxHeight = rectWidth + 400;
                int scanBoxWidth = rectWidth + 250;
                // The height is clamped before top is computed, so top never goes negative.
                if (scanBoxHeight > height) {
                    scanBoxHeight = height;
                }

                int left = (width - scanBoxWidth) / 2;
                int top = (height - scanBoxHeight) / 2;
                // The width is clamped after left was computed, so left is reset to 0 here to keep
                // the crop inside the frame.
                if (scanBoxWidth > width) {
                    scanBoxWidth = width;
                    left = 0;
                }
                source = new PlanarYUVLuminanceSource(data, width, height, left, top, scanBoxWidth, scanBoxHeight, false);
            }
            BinaryBitmap bitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
            // A NotFoundException from the first binarizer only clears the result, so the second
            // pass still runs.
            try {
                result = barcodeReader.decodeWithState(bitmap);
            } catch (NotFoundException e) {
                result = null;
            }
            if (result == null) {
                // If this second pass also fails, its exception goes to the outer catch and result
                // stays null.
                result = barcodeReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                if (result != null) {
                    BGAQRCodeUtil.d("GlobalHistogramBinarizer 没识别到，HybridBinarizer 能识别到");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so no decoder state carries over into the next
            // frame.
            barcodeReader.reset();
        }

        if (result == null) {
            return null;
        }
        String content = result.getText();

        if (TextUtils.isEmpty(content)) {
            return null;
        }
        BarcodeFormat format = result.getBarcodeFormat();
        BGAQRCodeUtil.d("格式为：" + format.name());
        boolean isQRCodeFormat = isQrCodeFormat(format);
        // Result points are built only when location points are shown, or when the code counts as
        // a QR code under isQrCodeFormat.
        if (isShowLocationPoint() || isQRCodeFormat) {
            ResultPoint[] resultPoints = result.getResultPoints();
            PointF[] pointArr = new PointF[resultPoints.length];
            int i = 0;
            for (ResultPoint resultPoint : resultPoints) {
                pointArr[i] = new PointF(resultPoint.getX(), resultPoint.getY());
                i++;
            }

            // A true return discards this frame's result, and null is returned instead of the
            // content.
            if (transformToViewCoordinates(pointArr, rect, isQRCodeFormat, content)) {
                return null;
            }
        }

        return new ScanResult(content);
    }

    /**
     * True only when auto zoom is on and the format is QR_CODE; any other format under auto zoom
     * gives false.
     */
    private boolean isQrCodeFormat(BarcodeFormat format) {
        boolean isQRCodeBarCodeEnabled = isAutoZoom();
        boolean isQRCodeFormat = isQRCodeBarCodeEnabled && format == BarcodeFormat.QR_CODE;
        return isQRCodeFormat;
    }
}
