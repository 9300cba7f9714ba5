/*
 * Callback pair that a DropDownMenu calls when its popup is shown and dismissed.
 */
package com.quaralia.ui.widget.popup;

public interface DropDownMenuListener {
    void onShow(DropDownMenu menu);
    void onDismiss(DropDownMenu menu);
}
