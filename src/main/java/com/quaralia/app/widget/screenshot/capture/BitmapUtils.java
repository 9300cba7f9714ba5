/*
 * Static bitmap helpers: grabbing a view's drawing as a bitmap, lowering JPEG quality toward a
 * size limit, stitching page bitmaps into one tall image and writing a bitmap to a JPEG file. Each
 * returns null or does nothing when its input is null.
 */
package com.quaralia.app.widget.screenshot.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class BitmapUtils {

    /**
     * 将View截取为Bitmap
     *
     * @param view 目标View
     * @return bitmap
     */
    public static final Bitmap viewToBitmap(@NonNull View view) {
        if (view == null) {
            return null;
        }
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return bitmap;
    }

    /**
     * 对Bitmap进行质量压缩
     */
    public static final Bitmap compressBitmap(@NonNull Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;
        // With integer division the loop runs while the JPEG is at least 101 KB (103424 bytes).
        // Quality steps 90, 80, down to 10 and stops before reaching 0, so there are at most nine
        // recompressions and the final bytes can still be over the limit.
        while (baos.toByteArray().length / 1024 > 100) {
            quality -= 10;// 每次都减少10
            if (quality < 10) {
                break;
            }
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

        // The bytes are decoded into a new Bitmap with the same dimensions, so only the lossy JPEG
        // detail changes, not its in-memory size.
        return BitmapFactory.decodeStream(bais);
    }

    /**
     * 拼接图片
     */
    public static final Bitmap mergeBitmaps(@NonNull List<Bitmap> bitmapList, int maxHeight, int singleHeight) {
        if (bitmapList != null && bitmapList.size() > 0) {
            // Width comes from the first bitmap and height from maxHeight, in RGB_565 without
            // alpha. Each piece is placed at its own height times its index, so pieces line up
            // only when they share one height.
            Bitmap mergedBitmap = Bitmap.createBitmap(bitmapList.get(0).getWidth(), maxHeight,
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(mergedBitmap);
            Paint paint = new Paint();
            int bitmapCount = bitmapList.size();
            for (int i = 0; i < bitmapCount; i++) {
                Bitmap bitmap = bitmapList.get(i);
                float top = bitmap.getHeight() * i;
                Rect src;
                RectF dst;
                // For the last piece a positive singleHeight draws only its bottom rows: with
                // three 1000 px pieces, singleHeight 400 and maxHeight 2400, rows 600 to 1000 of
                // the last piece land at 2000 to 2400.
                if (i == bitmapCount - 1 && singleHeight > 0) {
                    src = new Rect(0, bitmap.getHeight() - singleHeight, bitmap.getWidth(), bitmap.getHeight());
                    dst = new RectF(0, top, bitmap.getWidth(), singleHeight + top);
                } else {
                    src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    dst = new RectF(0, top, bitmap.getWidth(), bitmap.getHeight() + top);
                }
                canvas.drawBitmap(bitmap, src, dst, paint);
            }

            return mergedBitmap;
        }

        return null;
    }

    /**
     * 把Bitmap保存到指定路径
     */
    public static final void saveBitmap(@NonNull Bitmap bitmap, @NonNull String filePath) {
        if (bitmap == null || TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        // A copy is written at JPEG quality 100; a path that cannot be opened only prints the
        // stack trace, and the stream is closed in finally either way.
        Bitmap icanvas = Bitmap.createBitmap(bitmap);
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            icanvas.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
