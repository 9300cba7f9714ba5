/*
 * Gets images from the system album or the camera and shrinks them. The album path is synchronous:
 * openAlbum starts the picker, and getPicturePath turns the returned Intent into a file,
 * downsampling it into a PNG in the cache when imageSize is set. The camera path is split:
 * openCamera remembers the output file in photoPath, and getPhotoPath later compresses that file
 * on a worker thread and reports the result on the main thread.
 */
package com.quaralia.core.util.device;

import android.app.Activity;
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

import com.quaralia.core.util.common.FileUtil;
import com.quaralia.core.util.common.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选取图片：拍照后按宽度与质量压缩；相册图片设置了大小时按该边长缩小后另存
 */
public class ImagePicker {

    /**
     * Used only by the album path; a value of 0 or less keeps the original file.
     */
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
        // The first decode reads only the bounds; if they cannot be read, the halved short side
        // stays below any positive imageSize, so the original path is returned.
        decode(path, options);
        int sample = 1;
        // Doubles the sample while the halved short side still reaches imageSize: 4000x3000 with
        // imageSize 500 goes 1→2→4, since 3000/8=375 is below 500, which gives about 1000x750.
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= imageSize) {
            sample *= 2;
        }
        // No downsampling is needed, so no copy is written.
        if (sample == 1) {
            return path;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            return path;
        }
        // The smaller bitmap is saved losslessly under a timestamped name in the cache; a write
        // failure falls back to the original path, and the bitmap is recycled either way.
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

    /**
     * Returns null when the file cannot be opened; with inJustDecodeBounds set, it also returns
     * null while options receives the size.
     */
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private int quality = 70;
    private int width = 720;
    /**
     * Set by openCamera and read by getPhotoPath, so a second openCamera before getPhotoPath
     * replaces the pending photo.
     */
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
        // The authority is the package name plus ".fileprovider", which must match a FileProvider
        // configured for this app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Grants the camera app read and write access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 压缩最近一次拍的照片（后台进行），在主线程回调压缩后的路径，失败时为空串
     */
    public void getPhotoPath(final OnPhotoPathListener listener) {
        // The path is captured before the thread starts, so a later openCamera does not change
        // what this call compresses.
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
        // Picks the largest power-of-two sample whose halved width still reaches the target: a
        // 4000 px wide photo with width 720 goes 1→2→4, since 4000/8=500 is below 720.
        while (options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(source, options);
        if (bitmap == null) {
            return "";
        }
        if (bitmap.getWidth() > width) {
            // The final exact scale keeps the aspect ratio: 1000x750 after sampling becomes
            // 720x540.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
        }
        // The output sits beside the source, with "_c.jpg" replacing the extension, so IMG_1.jpg
        // becomes IMG_1_c.jpg.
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
