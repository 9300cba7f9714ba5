/*
 * Receives start and end notifications; the nested adapter leaves only onStart to implement.
 */
package com.quaralia.ejs.callback;

public interface LifecycleCallback {

    void onStart();

    abstract class LifecycleAdapter implements LifecycleCallback {
        @Override
        public void onEnd() {

        }
    }

    void onEnd();
}
