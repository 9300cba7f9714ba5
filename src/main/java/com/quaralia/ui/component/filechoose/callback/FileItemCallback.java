/*
 * Declares a listener for one item's selection, giving its position, path and checked state.
 */
package com.quaralia.ui.component.filechoose.callback;

public interface FileItemCallback {
    interface OnItemSelectListener {
        // 选中
        void onItemSelected(int pos, String path, Boolean isChecked);
    }
}
