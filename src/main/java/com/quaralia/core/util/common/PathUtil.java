/*
 * Builds app storage paths under the external files directory, or under the internal one when that
 * is unavailable. Each getter creates the folder if needed and returns its absolute path ending in
 * "/".
 */
package com.quaralia.core.util.common;

import com.quaralia.core.application.AppContext;

import java.io.File;

/**
 * 应用存储目录，均以"/"结尾，不存在时创建
 */
public class PathUtil {

    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        // Folders that already exist are left as they are.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    private static File root() {
        File external = AppContext.getContext().getExternalFilesDir(null);
        return external != null ? external : AppContext.getContext().getFilesDir();
    }

    public static String getStoragePath() {
        // Rebuilds root from its parent and name so the root itself is returned with a trailing
        // "/".
        return dir(root().getParentFile(), root().getName());
    }

    public static String getFileStorePath() {
        return dir(root(), "files");
    }

    public static String getDownloadPath() {
        return dir(root(), "download");
    }

    public static String getDownloadDir(String type) {
        // A null type maps to an empty name, giving the download folder itself; for example, "img"
        // gives .../download/img/.
        return dir(new File(getDownloadPath()), type == null ? "" : type);
    }

    public static String getFolderPath(String sub) {
        return dir(root(), sub);
    }

    public static String getScreenshotPath() {
        return dir(root(), "screenshot");
    }

    /**
     * 缓存专用目录，CacheCleaner会删除其中过期的文件
     */
    public static String getCacheDirPath() {
        return dir(AppContext.getContext().getCacheDir(), "frm");
    }

    private static String getTempPath() {
        return dir(root(), "temp");
    }

    public static long getCacheSize() {
        // The size and clear methods use the same getters, so calling them also creates the folder
        // if it is absent.
        return FileUtil.getFolderSize(new File(getCacheDirPath()));
    }

    public static long getTempFileSize() {
        return FileUtil.getFolderSize(new File(getTempPath()));
    }

    public static void clearCache() {
        FileUtil.deleteFile(new File(getCacheDirPath()));
    }

    public static void clearTempFiles() {
        FileUtil.deleteFile(new File(getTempPath()));
    }
}
