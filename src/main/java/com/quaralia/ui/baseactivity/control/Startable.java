/*
 * Single-method contract for objects that can be told to start.
 */
package com.quaralia.ui.baseactivity.control;

public interface Startable {
    void start();
}
