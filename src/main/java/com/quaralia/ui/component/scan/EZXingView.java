package com.quaralia.ui.component.scan;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.e;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.b.b.h;
import com.google.b.b.j;
import com.google.b.c_2;
import com.google.b.i;
import com.google.b.k;
import com.google.b.o;
import com.google.b.q;

public class EZXingView extends ZXingView {
    private i barcodeReader;

    public EZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void a() {
        barcodeReader = new i();
        super.a();
    }

    @Override
    protected e a(byte[] data, int width, int height, boolean isRetry) {
        o result = null;
        Rect rect = null;
        try {
            rect = c.a(height);
            k source;
            if (rect != null) {
                source = new k(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
            } else {
                // 未取到识别区域时，按扫描框宽度估算一个居中的识别区域
                int rectWidth = c.getRectWidth();
                int scanBoxHeight = rectWidth + 400;
                int scanBoxWidth = rectWidth + 250;
                if (scanBoxHeight > height) {
                    scanBoxHeight = height;
                }

                int left = (width - scanBoxWidth) / 2;
                int top = (height - scanBoxHeight) / 2;
                if (scanBoxWidth > width) {
                    scanBoxWidth = width;
                    left = 0;
                }
                source = new k(data, width, height, left, top, scanBoxWidth, scanBoxHeight, false);
            }
            c_2 bitmap = new c_2(new h(source));
            result = barcodeReader.a(bitmap);
            if (result == null) {
                result = barcodeReader.a(new c_2(new j(source)));
                if (result != null) {
                    cn.bingoogolapple.qrcode.core.a_2.a("GlobalHistogramBinarizer 没识别到，HybridBinarizer 能识别到");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            barcodeReader.a();
        }

        if (result == null) {
            return null;
        }
        String content = result.a();

        if (TextUtils.isEmpty(content)) {
            return null;
        }
        com.google.b.a_2 format = result.d();
        cn.bingoogolapple.qrcode.core.a_2.a("格式为：" + format.name());
        boolean isQRCodeFormat = isQrCodeFormat(format);
        if (m() || isQRCodeFormat) {
            q[] resultPoints = result.c();
            PointF[] pointArr = new PointF[resultPoints.length];
            int i = 0;
            for (q resultPoint : resultPoints) {
                pointArr[i] = new PointF(resultPoint.a(), resultPoint.b());
                i++;
            }

            if (a(pointArr, rect, isQRCodeFormat, content)) {
                return null;
            }
        }

        return new e(content);
    }

    private boolean isQrCodeFormat(com.google.b.a_2 format) {
        boolean isQRCodeBarCodeEnabled = n();
        boolean isQRCodeFormat = isQRCodeBarCodeEnabled && format == com.google.b.a_2.QR_CODE;
        return isQRCodeFormat;
    }
}
