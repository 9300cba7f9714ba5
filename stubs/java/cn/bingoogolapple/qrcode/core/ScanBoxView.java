/*
 * Stand-in for BGAQRCode-Android's cn.bingoogolapple.qrcode.core.ScanBoxView (not served by Maven Central):
 * draws the scan frame (a square centred in the view, the rest dimmed) with a tip text under it.
 * Like the library's default it decodes the whole preview, so getScanBoxAreaRect gives null.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

public class ScanBoxView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect framingRect = new Rect();
    private final int rectWidth;
    private String tipText = "将二维码/条码放入框内，即可自动扫描";

    public ScanBoxView(Context context) {
        super(context);
        rectWidth = (int) (200 * context.getResources().getDisplayMetrics().density);
    }

    public int getRectWidth() {
        return rectWidth;
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
        invalidate();
    }

    /**
     * @return 只识别扫描框内时，扫描框在预览数据中的区域；识别整幅预览时为null
     */
    public Rect getScanBoxAreaRect(int previewHeight) {
        // The previewHeight argument is ignored and the result is always null, so only
        // whole-preview decoding exists here; the library's version returns the box's area in the
        // preview when decoding is limited to the scan box.
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int left = (w - rectWidth) / 2;
        int top = (h - rectWidth) / 2;
        framingRect.set(left, top, left + rectWidth, top + rectWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66000000);
        canvas.drawRect(0, 0, w, framingRect.top, paint);
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom, paint);
        canvas.drawRect(framingRect.right, framingRect.top, w, framingRect.bottom, paint);
        canvas.drawRect(0, framingRect.bottom, w, h, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(framingRect, paint);
        if (!TextUtils.isEmpty(tipText)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(tipText, w / 2f, framingRect.bottom + paint.getTextSize() * 2, paint);
        }
    }
}
