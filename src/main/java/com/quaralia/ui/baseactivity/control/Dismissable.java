/*
 * Single-method contract for objects that can be dismissed on request.
 */
package com.quaralia.ui.baseactivity.control;

public interface Dismissable {
    void dismiss();
}
