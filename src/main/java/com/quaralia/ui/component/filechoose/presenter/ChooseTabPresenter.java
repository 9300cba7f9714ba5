/*
 * Keeps the selected tab index for grouped file lists: loadTabs loads the scanner and hands its
 * groups and the current index to the view, and refreshView forwards to the shared selection
 * manager so its summary redraws.
 */
package com.quaralia.ui.component.filechoose.presenter;

import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.quaralia.ui.component.filechoose.callback.FileGroupCallback;
import com.quaralia.ui.component.filechoose.model.FileScanner;

public class ChooseTabPresenter  {

    private int selectedIndex = 0;
    private ActivityControl control;
    private FileScanner model;
    private FileGroupCallback.OnGroupLoadListener view;

    public ChooseTabPresenter(ActivityControl control, FileGroupCallback.OnGroupLoadListener view) {
        this.control = control;
        this.view = view;
        this.model = new FileScanner(this.control.getActivity());
    }

    public void loadTabs() {
        model.load();
        view.onGroupsLoaded(model.getGroups(), selectedIndex);
    }

    public void selectTab(int index) {
        if (selectedIndex != index) {
            // The view gets the old index before selectedIndex is overwritten, and index must be a
            // valid group position or get(index) throws.
            view.onItemChanged(selectedIndex, index, model.getGroups().get(index).size());
            selectedIndex = index;
        }
    }
    
    public void refreshView() {
        FileChooseManager.getInstance().refreshView();
    }
}
