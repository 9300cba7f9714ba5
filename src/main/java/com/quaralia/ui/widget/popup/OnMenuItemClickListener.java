/*
 * Receives the tapped row's position after a DropDownMenu hides its popup.
 */
package com.quaralia.ui.widget.popup;

public interface OnMenuItemClickListener {
    void onMenuItemSelected(int index);
}
