/*
 * Single-method contract for objects that can be told to load.
 */
package com.quaralia.ui.baseactivity.control;

public interface Loadable {
    void load();
}
