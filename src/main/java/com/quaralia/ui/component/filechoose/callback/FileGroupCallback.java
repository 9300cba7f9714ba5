/*
 * Declares a listener that is told when grouped file lists load or when one item in a group
 * changes, each time with a new item count.
 */
package com.quaralia.ui.component.filechoose.callback;

import java.io.File;
import java.util.List;

public interface FileGroupCallback {
    interface OnGroupLoadListener {
        void onItemChanged(int groupIndex, int pos, int newItemNum);
        void onGroupsLoaded(List<List<File>> groups, int newItemNum);
    }
}
