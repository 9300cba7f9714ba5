/*
 * Static helpers for bitmaps: copy a view's drawing cache, shrink a bitmap's JPEG encoding toward
 * 100 KB, stack slices into one tall image, and write a bitmap to a JPEG file. Despite the
 * @NonNull markers, each helper checks for null or empty input and returns null or does nothing.
 */
package com.quaralia.ejs.screenshot.util;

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
import java.util.List;

public class BitmapUtils {
    public static final Bitmap viewToBitmap(@NonNull View view) {
        if (view == null) {
            return null;
        }

        // The cache bitmap is copied before the cache is disabled, because disabling it discards
        // that bitmap.
        view.setDrawingCacheEnabled(true);

        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public static final Bitmap compressBitmap(@NonNull Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        //将图片输出到流中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, arrayOutputStream);

        int quality = 100;
        // Lowers quality in steps of 10 while the encoding is over 100 KB, and never goes below
        // 10. For example, 250 KB at 100 and 140 KB at 90, then 95 KB at 80, stops at 80. Decoding
        // the bytes gives the same dimensions with JPEG loss.
        while (arrayOutputStream.toByteArray().length / 1024 > 100) {
            //每次质量压缩-10
            quality -= 10;
            if (quality < 10) {
                break;
            }
            arrayOutputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, arrayOutputStream);
        }
        //从流中读出字节数组
        return BitmapFactory.decodeStream(new ByteArrayInputStream(arrayOutputStream.toByteArray()));
    }

    /**
     * Slice i is drawn at top = its height × i, so the slices should share one height. The width
     * comes from the first slice. For example, with three 1000 px slices, lastHeight 400 and
     * totalHeight 2400, the third slice draws rows 600–1000 into 2000–2400.
     */
    public static final Bitmap concatBitmaps(@NonNull List<Bitmap> bitmaps, int totalHeight, int lastHeight) {

        if (bitmaps == null || bitmaps.size() <= 0) {
            return null;
        }

        int count = bitmaps.size();
        //逐张合并
        Bitmap temp = Bitmap.createBitmap(bitmaps.get(0).getWidth(), totalHeight, Bitmap.Config.RGB_565);
        RectF rectF;
        Rect rect;
        Canvas canvas = new Canvas(temp);

        Paint paint = new Paint();
        for (int i = 0; i < count; i++) {
            Bitmap bmp = bitmaps.get(i);
            float top = bmp.getHeight() * i;
            // With a lastHeight of zero or less, the last slice is drawn whole.
            if (i == count - 1 && lastHeight > 0) {
                //最后一张只绘制底部 lastHeight 高度的部分
                int newTop = bmp.getHeight() - lastHeight;
                rect = new Rect(0, newTop, bmp.getWidth(), bmp.getHeight());
                rectF = new RectF(0, top, bmp.getWidth(), top + lastHeight);
            } else {
                //画出对应矩形区域部分
                rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                rectF = new RectF(0, top, bmp.getWidth(), top + bmp.getHeight());
            }
            //矩形 对应矩形；画笔
            canvas.drawBitmap(bmp, rect, rectF, paint);
        }
        return temp;
    }

    public static final void saveBitmap(@NonNull Bitmap bitmap, @NonNull String filePath) {
        if (bitmap == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        // Encodes a copy of the bitmap. The result of compress is not checked, and stream errors
        // are only printed.
        Bitmap temp = Bitmap.createBitmap(bitmap);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            //将图片压缩到流中
            temp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            //关闭流
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
