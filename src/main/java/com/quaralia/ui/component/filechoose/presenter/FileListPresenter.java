/*
 * Drives a directory browser. A navigator model holds the current listing and a path stack, and
 * each action updates the model and then hands the listing to the view. The boolean passed to
 * onFilesShown is true when the path stack is empty, which is also the value load passes after
 * init.
 */
package com.quaralia.ui.component.filechoose.presenter;

import com.quaralia.ui.component.filechoose.callback.FileListCallback;
import com.quaralia.ui.component.filechoose.model.FileNavigator;

import java.io.File;

public class FileListPresenter  {

    private FileNavigator model;
    private FileListCallback.OnFileListListener view;

    public FileListPresenter(FileListCallback.OnFileListListener view) {
        this.view = view;
        this.model = new FileNavigator();
    }

    public void load() {
    	this.model.init();
    	if(model.getFiles().size()<=0){
    		view.onEmpty();
    	}else{
    		view.onFilesShown(model.getFiles(), true);
    	}
    }

    public void openItem(int position) {
        // Only directories react, so tapping a plain file does nothing here, and position must
        // index the current listing.
        File file = model.getFiles().get(position);
        if (file.isDirectory()) {
            String path = file.getAbsolutePath();
            model.enter(path);
            view.onFilesShown(model.getFiles(), model.getPathStack().isEmpty());
        }
    }

    public void refresh() {
        view.onFilesShown(model.getFiles(), model.getPathStack().isEmpty());
    }

    public void goUp() {
        model.back();
        view.onFilesShown(model.getFiles(), model.getPathStack().isEmpty());
    }
    
    public void notifyChooseView() {
        FileChooseManager.getInstance().refreshView();
    }
}
