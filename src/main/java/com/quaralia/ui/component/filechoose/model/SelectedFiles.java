/*
 * Holds the files picked so far with their running total size, plus the absolute paths of the ones
 * whose suffix marks them as images.
 */
package com.quaralia.ui.component.filechoose.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectedFiles {
    private List<File> files = new ArrayList<>();
    private long totalSize = 0;
    private ArrayList<String> paths = new ArrayList<>();

    private List<String> imageSuffixes;

    public SelectedFiles() {
        files.clear();
        totalSize = 0;

        imageSuffixes = Arrays.asList(new String[]{".jpg", ".jpeg", ".png", ".bmp", ".gif"});
    }

    public long getTotalSize() {
        return totalSize;
    }

    public List<File> getFiles() {
        return files;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public boolean contains(File file) {
        return files.contains(file);
    }

    public void remove(File file) {
        files.remove(file);
        // paths holds only image files, so for other files this removal changes nothing.
        paths.remove(file.getAbsolutePath());

        // The subtraction is skipped once the total has reached zero.
        if (totalSize > 0) {
            totalSize -= file.length();
        }

    }

    public void add(File file) {
        files.add(file);
        totalSize += file.length();

        String fileName = file.getName().toLowerCase();
        // Only real files that don't end in .temp are checked for an image suffix. For example,
        // Photo.JPG gives .jpg and its path is recorded, while the file and its size are counted
        // in every case.
        if (file.isFile() && !fileName.endsWith(".temp")) {
            int dotIndex = fileName.lastIndexOf(".");
            String suffix = "";
            if (dotIndex > -1) {
                suffix = fileName.substring(dotIndex, fileName.length());
            }

            if (imageSuffixes.contains(suffix)) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    public void clear() {
        files.clear();
        paths.clear();
        totalSize = 0;
    }
}
