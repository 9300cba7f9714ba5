package com.quaralia.core.util.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.quaralia.core.util.common.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 拍照：打开相机拍照到文件，再按宽度与质量压缩
 */
public class ImagePicker {
    private int quality = 70;
    private int width = 720;
    private String photoPath;

    /**
     * @param quality JPEG 压缩质量 0-100
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * @param width 压缩后的最大宽度（px）
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 打开相机，照片写入应用目录，结果回到 fragment 的 onActivityResult(requestCode)
     */
    public void openCamera(Fragment fragment, int requestCode) {
        Context context = fragment.getContext();
        File file = new File(PathUtil.getFolderPath("camera"), "IMG_" + System.currentTimeMillis() + ".jpg");
        photoPath = file.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 压缩最近一次拍的照片（后台进行），在主线程回调压缩后的路径，失败时为空串
     */
    public void getPhotoPath(final OnPhotoPathListener listener) {
        final String source = photoPath;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = compress(source);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPhotoPath(result);
                    }
                });
            }
        }).start();
    }

    private String compress(String source) {
        if (source == null || !new File(source).exists()) {
            return "";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(source, options);
        if (bitmap == null) {
            return "";
        }
        if (bitmap.getWidth() > width) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
        }
        File target = new File(source.substring(0, source.lastIndexOf('.')) + "_c.jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return target.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public interface OnPhotoPathListener {
        void onPhotoPath(String photoPath);
    }
}
