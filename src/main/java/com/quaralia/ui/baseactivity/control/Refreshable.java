/*
 * Single-method contract for objects that can be told to refresh.
 */
package com.quaralia.ui.baseactivity.control;

public interface Refreshable {
    void refresh();
}
