package com.quaralia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds (answers from background threads arrive there). */
public final class Loop {
    private Loop() {
    }

    public static void until(Callable<Boolean> done) throws Exception {
        // Gives up after 15 s of wall-clock time. Sleeping between idles lets background threads
        // post to the main looper.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
