package com.quaralia.core.util.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.quaralia.core.util.common.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从相册选取图片，取得本地路径；设置了图片大小时按该边长缩小后另存
 */
public class ImagePicker {

    private int imageSize;

    /**
     * @param imageSize 图片缩小后的最短边长（像素），0为原图
     */
    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @return 相册返回的图片的本地路径，无法读取时为null
     */
    public String getPicturePath(Activity activity, Intent data) {
        String path = FileUtil.getFilePath(activity, data);
        if (path == null || imageSize <= 0) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= imageSize) {
            sample *= 2;
        }
        if (sample == 1) {
            return path;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            return path;
        }
        File target = new File(activity.getCacheDir(), "album_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return target.getAbsolutePath();
        } catch (IOException e) {
            return path;
        } finally {
            bitmap.recycle();
        }
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
