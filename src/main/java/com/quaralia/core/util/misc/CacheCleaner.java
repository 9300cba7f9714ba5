/*
 * Deletes cache files whose names start with a yyyy-MM-dd date at least five days before today,
 * walking the cache directory and its subfolders recursively. Files whose name prefix is not such
 * a date are deleted as well.
 */
package com.quaralia.core.util.misc;

import com.quaralia.core.util.common.PathUtil;

import java.io.File;
import java.util.Date;
import java.util.regex.Pattern;

public class CacheCleaner {

    /**
     * Public and mutable; if another caller points it elsewhere, clearExpiredCache cleans that
     * folder in addition to the default one.
     */
    public static String cacheDir = initCacheDir();

    private static String initCacheDir() {
        return  PathUtil.getCacheDirPath();
    }

    /**
     * 清理过期缓存文件,缓存目录以及frm内部的缓存文件
     */
    public static void clearExpiredCache() {
        String frmFileDir= initCacheDir();
        deleteExpiredFiles(new File(frmFileDir));

        // Skips a second walk of the same directory while cacheDir still holds the default path.
        if(!cacheDir.equals(frmFileDir)){
            deleteExpiredFiles(new File(cacheDir));
        }
    }

    /**
     * 清理指定文件夹中的过期文件
     * @param file File
     */
    private static void deleteExpiredFiles(File file){

        //不是存在的文件夹，直接返回
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }

        // 先取出当前时间
        String now = DateUtil.format3(new Date(), "yyyy-MM-dd");
        Date parseDateNow = DateUtil.parse(now, "yyyy-MM-dd");

        for (File itemFile : file.listFiles()) {
            if (itemFile.exists() && itemFile.isFile()) { // 如果这是个文件的话
                // The date is the name up to the first "_", otherwise up to the first ".",
                // otherwise the whole name; for "yyyy-MM-dd_log.txt" it is the "yyyy-MM-dd" part.
                String fileTime = itemFile.getName().contains("_") ? itemFile.getName().substring(0, itemFile.getName().indexOf("_")) //当_存在时
                        : itemFile.getName().contains(".") ? itemFile.getName().substring(0, itemFile.getName().indexOf(".")) //当_不存在是
                        : itemFile.getName();
                // 如果文件名时间格式不对，也直接删除这个问题文件
                if (Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}").matcher(fileTime).matches()) { // 是一个文件，并且该文件名符合需求格式
                    Date parseDateFile = DateUtil.parse(fileTime, "yyyy-MM-dd");
                    if (parseDateFile != null && parseDateNow != null) {
                        // Both values are midnight of their day, so despite the variable name the
                        // difference is whole days measured in milliseconds.
                        long days = (parseDateNow.getTime() - parseDateFile.getTime());
                        // 432000000 ms is 5 × 24 × 3600 × 1000, so a file dated five or more days
                        // before today is removed and one dated four days back is kept.
                        if (days >= 432000000L) { // 表明这是一个超过5天的文件
                            itemFile.delete(); // 删除该文件
                        }
                    }
                } else { // 如果文件名不符合规范，则表明是一个问题文件，删除
                    itemFile.delete();
                }
            } else if (itemFile.isDirectory()) { // 如果是个文件夹，就进入他的里面
                deleteExpiredFiles(itemFile);
            }
        }

    }
}
