/*
 * Base for MVP presenters: start must be implemented, and onDestroy does nothing unless
 * overridden.
 */
package com.quaralia.ui.baseactivity.control;

/**
 * MVP presenter基类
 */
public interface BasePresenter {
    void start();

    default void onDestroy() {
    }
}
