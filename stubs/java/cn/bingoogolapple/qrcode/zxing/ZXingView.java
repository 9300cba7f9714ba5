/*
 * Stand-in for BGAQRCode-Android's cn.bingoogolapple.qrcode.zxing.ZXingView (cn.bingoogolapple:bga-qrcode-zxing
 * 1.3.x), which Maven Central does not serve: the QRCodeView that decodes with the real zxing core
 * (com.google.zxing:core) – camera frames as YUV luminance, picture files as RGB luminance.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.ScanResult;

public class ZXingView extends QRCodeView {

    private MultiFormatReader mMultiFormatReader;
    private BarcodeType mBarcodeType;
    private Map<DecodeHintType, Object> mHintMap;

    public ZXingView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ZXingView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void setupReader() {
        mMultiFormatReader = new MultiFormatReader();
        // Any type other than CUSTOM, an unset one included, gets allHints here; the library picks
        // a separate hint set for each of its other types, such as QR only.
        mMultiFormatReader.setHints(mBarcodeType == BarcodeType.CUSTOM ? mHintMap : allHints());
    }

    private static Map<DecodeHintType, Object> allHints() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        return hints;
    }

    /**
     * @param barcodeType 识别的码类型
     * @param hintMap     barcodeType为CUSTOM时使用的识别参数
     */
    public void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hintMap) {
        mBarcodeType = barcodeType;
        mHintMap = hintMap;
        if (mBarcodeType == BarcodeType.CUSTOM && (mHintMap == null || mHintMap.isEmpty())) {
            throw new RuntimeException("barcodeType 为 BarcodeType.CUSTOM 时 hintMap 不能为空");
        }
        setupReader();
    }

    @Override
    protected ScanResult processBitmapData(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    @Override
    protected ScanResult processData(byte[] data, int width, int height, boolean isRetry) {
        // isRetry is ignored and the whole frame is always decoded; the library crops the frame to
        // the scan box when getScanBoxAreaRect gives an area.
        return decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
    }

    private ScanResult decode(LuminanceSource source) {
        Result result = null;
        try {
            result = mMultiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            try {
                result = mMultiFormatReader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (Exception ignored) {
                // 没有识别到
            }
        } finally {
            mMultiFormatReader.reset();
        }
        return result == null ? null : new ScanResult(result.getText());
    }
}
