/*
 * Tracks the current directory listing and a stack of entered paths below the external storage
 * root. init fills the list from the root, and enter and back clear and refill that same list in
 * place, so whoever holds the list from getFiles sees each new listing.
 */
package com.quaralia.ui.component.filechoose.model;

import android.os.Environment;
import android.text.TextUtils;

import com.quaralia.core.util.common.FileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileNavigator {
    private List<File> files = new ArrayList<>();
    private ArrayList<String> pathStack = new ArrayList<>();
    private String rootPath = Environment.getExternalStorageDirectory().getPath();

    public void init() {
        if(!TextUtils.isEmpty(rootPath)) {
            files.addAll(listFiles(rootPath));
        } else {
            // This replaces the list instance, so a reference taken from getFiles earlier no
            // longer follows later updates.
            files = new ArrayList<>();
        }
    }

    public List<File> getFiles() {
        return files;
    }

    public ArrayList<String> getPathStack() {
        return pathStack;
    }

    public void enter(String path) {
        pathStack.add(path);

        files.clear();
        files.addAll(listFiles(path));
    }

    public void back() {
        // With one entry on the stack the parent is the root; otherwise it is the second-last
        // entry. For example, the stack [A, B] lists A and then pops B, leaving [A].
        if(pathStack.size() == 1) {
            files.clear();
            files.addAll(listFiles(rootPath));
        } else {
            files.clear();
            files.addAll(listFiles(pathStack.get(pathStack.size() -2)));
        }

        if(pathStack.size() > 0) {
            pathStack.remove(pathStack.size()-1);
        }
    }

    private List<File> listFiles(String path) {
        return FileComparator.sortFiles(path);
    }
}
