/*
 * Orders File objects for a file list. compareFiles picks a rule by mSortMode: directories first
 * then by name, newest or oldest first, or largest or smallest first. sortFiles is a separate
 * static helper with its own inline comparator: folders before files, then plain case-sensitive
 * name order.
 */
package com.quaralia.core.util.common;

import java.io.File;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FileComparator implements Comparator {

    /**
     * Defaults to 0, which selects directories first, then by name.
     */
    private int mSortMode;


    private int compareDirsFirst(File lhs, File rhs) {
        if (lhs.isDirectory() && rhs.isFile()) {
            return -1;
        }
        if (lhs.isDirectory() && rhs.isDirectory()) {
            return compareByName(lhs, rhs);
        }
        if (lhs.isFile() && rhs.isDirectory()) {
            return 1;
        }
        return compareByName(lhs, rhs);
    }

    private int compareByName(File lhs, File rhs) {
        // Uses Chinese-locale collation rather than raw UTF-16 order. A new Collator is fetched on
        // each comparison.
        return Collator.getInstance(Locale.CHINA).compare(lhs.getName(), rhs.getName());
    }

    private int compareBySizeAsc(File lhs, File rhs) {
        // All directories compare equal here and sort before every file, in both size orders; only
        // files are ranked by length.
        if (lhs.isDirectory() && rhs.isDirectory())
            return 0;
        if (lhs.isDirectory() && rhs.isFile())
            return -1;
        if (lhs.isFile() && rhs.isDirectory())
            return 1;
        long s1 = lhs.length(), s2 = rhs.length();
        if (s1 == s2)
            return 0;
        return (s1 > s2) ? 1 : -1;
    }

    private int compareBySizeDesc(File lhs, File rhs) {
        if (lhs.isDirectory() && rhs.isDirectory())
            return 0;
        if (lhs.isDirectory() && rhs.isFile())
            return -1;
        if (lhs.isFile() && rhs.isDirectory())
            return 1;
        long s1 = lhs.length(), s2 = rhs.length();
        if (s1 == s2)
            return 0;
        return (s1 < s2) ? 1 : -1;
    }

    private int compareByTimeAsc(File lhs, File rhs) {
        // Ignores the file/directory distinction; equal timestamps give 0, so a stable sort keeps
        // their input order.
        long l = lhs.lastModified();
        long r = rhs.lastModified();
        if (l == r)
            return 0;
        return l > r ? 1 : -1;
    }

    private int compareByTimeDesc(File lhs, File rhs) {
        long l = lhs.lastModified();
        long r = rhs.lastModified();
        if (l == r)
            return 0;
        return l < r ? 1 : -1;
    }

    public int compareFiles(File f1, File f2) {
        switch (mSortMode) {
            case 0:
            case 7:
                return compareDirsFirst(f1, f2);

            case 1:
                return compareByTimeDesc(f1, f2);

            case 2:
                return compareByTimeAsc(f1, f2);

            case 3:
                return compareBySizeDesc(f1, f2);

            case 4:
                return compareBySizeAsc(f1, f2);

            case 5:
                compareByName(f1, f2);

        }
        // Modes outside 0–4 and 7 end here.
        return compareDirsFirst(f1, f2);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Throws ClassCastException if an element is not a File.
        return compareFiles((File) lhs, (File) rhs);
    }

    public static List<File> sortFiles(String dir) {
        // listFiles() returns null for unreadable or missing folders
        File[] files = new File(dir).listFiles();
        // Arrays.asList gives a fixed-size list backed by the array, which Collections.sort
        // reorders in place. A missing or unreadable folder yields an empty list.
        List<File> list = Arrays.asList(files != null ? files : new File[0]);
        // 文件夹优先，按照文件名称排序
        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareFiles((File) lhs, (File) rhs);
            }

            public int compareFiles(File f1, File f2) {
                // 此处只判断第一级的文件夹和文件
                if (f1.isDirectory() && f2.isFile()) {
                    return -1;
                } else if (f1.isFile() && f2.isDirectory()) {
                    return 1;
                } else {
                    // String.compareTo is case-sensitive, so "B" sorts before "a", unlike the
                    // collator order in compareByName.
                    return f1.getName().compareTo(f2.getName());
                }
            }
        });

        return list;
    }


}
