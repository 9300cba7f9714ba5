/*
 * Tiles a text string across its bounds at a -20 degree tilt as a watermark. If it is built with
 * empty text, it asks WaterMarkHelper at draw time and keeps the answer; if that is still empty,
 * nothing is drawn. Paint color and text size are read from resources on each draw, and setAlpha
 * and setColorFilter have no effect.
 */
package com.quaralia.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.ui.R;
import com.quaralia.ui.component.watermark.WaterMarkHelper;

public class WatermarkDrawable extends Drawable {
    private Paint paint = new Paint();
    private String text = "";
    private Context context;
    /**
     * When the text is short enough, the width is split into this many parts to set the horizontal
     * gap.
     */
    private int spacing = 4;//横向划分的份数，用于计算水印间距

    public WatermarkDrawable(Context context, String text) {
        this.text = text;
        this.context = context;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if(TextUtils.isEmpty(text))
            text = WaterMarkHelper.getWaterMark();
        if(TextUtils.isEmpty(text))
            return;
        //根据图片的宽高确认绘制的宽和高
        int width = getBounds().right;
        int height = getBounds().bottom;
        if (width == 0 || height == 0) {
            return;
        }

        canvas.drawColor(Color.TRANSPARENT);
        // 绘制带角度的文字
        paint.setColor(context.getResources().getColor(R.color.water_text));
        paint.setAntiAlias(true);
        //设置文字的大小
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.frm_watermark_size));

        //设置画布偏转的角度
        canvas.save();
        canvas.rotate(-20);

        float textWidth = paint.measureText(text);

        // About 1.155 × height, e.g. height 1000 gives 1155; this is the vertical range the rows
        // are laid across.
        int bgHeight = (int) Math.ceil(height / Math.sqrt(3) * 2);

        float paddingX = textWidth;
        float offsetRatio = 2.0f;
        int column = (int) (bgHeight / textWidth);
        int object = spacing;
        float objectWidth = object * textWidth;
        // E.g. width 1080, textWidth 200: 800 <= 1080, so paddingX = 270 with step 540 and column
        // = bgHeight / 200; with textWidth 300, 1200 > 1080, so the ratio drops to 1.3 and column
        // = bgHeight / 270.
        if (objectWidth <= width) {
            paddingX = width / spacing;

        } else if (objectWidth >= width) {
            offsetRatio = 1.3f;
            column = bgHeight / (width / spacing);
        }

        //按照角度方向旋转打印文字
        int paddingY = column != 0 ? bgHeight / column : bgHeight / 1;

        for (int y = paddingY, row = 0; y <= bgHeight; row++, y += paddingY) {
            // Odd rows shift right by paddingX so the tiles stagger, and x starts at -width so the
            // area exposed by the rotation is covered too.
            for (float x = -width + row % 2 * paddingX; x < width; x += paddingX * offsetRatio) {
                canvas.drawText(text, x, y, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
