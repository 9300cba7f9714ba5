/*
 * Groups file helpers for size formatting, recursive size and delete, MIME and icon lookup, and
 * sharing files with other apps through FileProvider URIs. It also turns a picker result into a
 * local path and copies or decodes data to disk. getExtension feeds both MIME and icon lookup,
 * getUri feeds opening and sending, and copy is the shared stream loop behind the reading and
 * copying methods.
 */
package com.quaralia.core.util.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 文件操作
 */
public class FileUtil {

    /**
     * Picks the largest unit below the next threshold and formats with two decimals. For example,
     * 500 gives "500B", 1536 gives "1.50KB", and 3145728 gives "3.00MB".
     */
    public static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("#0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / 1024.0 / 1024) + "MB";
        }
        return format.format(size / 1024.0 / 1024 / 1024) + "GB";
    }

    /**
     * Sums file lengths recursively; a missing or null file counts as 0, and an unreadable
     * directory contributes nothing.
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 递归删除文件或文件夹
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are deleted first because File.delete fails on a non-empty directory. Only the
        // top-level delete result is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    private static String getExtension(String name) {
        // Uses the last dot and lower-cases in English rules, so "Report.PDF" gives "pdf" and
        // "a.tar.gz" gives "gz". A name without a dot gives "".
        int index = name == null ? -1 : name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index + 1).toLowerCase(Locale.ENGLISH);
    }

    public static String getMimeType(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()));
        return type == null ? "*/*" : type;
    }

    private static Uri getUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider"; it must match a FileProvider
        // declared by the app, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static boolean openFile(Activity activity, File file) {
        return openFile(activity, file, true);
    }

    /**
     * 用其他应用打开文件
     *
     * @param chooser 是否显示应用选择框
     */
    public static boolean openFile(Activity activity, File file, boolean chooser) {
        if (file == null || !file.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(activity, file), getMimeType(file));
        // Grants the receiving app read access to the content URI; without it, the target cannot
        // open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(chooser ? Intent.createChooser(intent, file.getName()) : intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void sendFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, file));
        // NEW_TASK is required because the context may not be an Activity. The flag is set on both
        // the inner intent and the chooser.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, file.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 按文件类型返回图标（mipmap img_file_扩展名，未知类型为img_file_other）
     */
    public static int getFileIcon(Context context, String name) {
        // getIdentifier returns 0 when no resource exists, which triggers the img_file_other
        // fallback. For "notes.doc", it looks up img_file_doc.
        int id = context.getResources().getIdentifier("img_file_" + getExtension(name), "mipmap", context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier("img_file_other", "mipmap", context.getPackageName());
    }

    public static Intent getChooseIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // CATEGORY_OPENABLE limits results to items that openInputStream can read, which
        // getFilePath relies on.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /**
     * 获取选择文件返回的路径，content类型复制到缓存目录
     */
    public static String getFilePath(Context context, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        // File URIs already point to a real path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = "file";
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                // Wrapping the display name in File.getName keeps only its last segment, so the
                // copy stays directly inside the cache directory.
                name = new File(cursor.getString(0)).getName();
            }
            cursor.close();
        }
        // A file with the same name in the cache is overwritten by the new copy.
        File target = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return target.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // Reads in 8 KB chunks until read returns -1; the stream is not closed here, since callers
        // own it.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
    }

    public static String readFileText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            // The whole file is buffered in memory and decoded as UTF-8. Any read failure yields
            // "".
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean copyFile(String oldPath, String newPath) {
        File target = new File(newPath);
        if (target.getParentFile() != null) {
            // Missing parent directories are created first; an existing target is overwritten.
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(oldPath); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean base64ToFile(String base64, String path) {
        File target = new File(path);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            // Invalid Base64 throws IllegalArgumentException, which is caught alongside IO errors
            // and reported as false.
            out.write(Base64.decode(base64, Base64.DEFAULT));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
