/*
 * Runs Callable tasks on a fixed pool of daemon threads and delivers each result, or each thrown
 * error, to the main thread through a Handler. Instances can be created only through Builder,
 * which defaults to one thread. All tasks submitted to one executor share its pool and queue.
 */
package com.quaralia.core.util.thread;

import android.os.Handler;
import android.os.Looper;

import com.quaralia.core.util.callback.TaskCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 线程池执行耗时任务，结果回调到主线程
 */
public class TaskExecutor {

    private final ExecutorService pool;
    /**
     * Bound to the main Looper, so every callback runs on the UI thread no matter which pool
     * thread ran the task.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskExecutor(int poolSize) {
        // Every pool thread gets the same name. Daemon status means these threads do not keep the
        // JVM alive.
        pool = Executors.newFixedThreadPool(poolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "TaskExecutor");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * The callback may be null. The task still runs, and its outcome is dropped when the posted
     * Runnable finds no callback.
     */
    public <T> void execute(final Callable<T> task, final TaskCallback<T> callback) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = task.call();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                    });
                } catch (final Throwable e) {
                    // Catching Throwable also routes Errors to onError, and the pool thread
                    // carries on to its next task.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    public static class Builder {
        /**
         * Defaults to a single thread, so tasks run one at a time in submission order unless a
         * larger size is set.
         */
        private int poolSize = 1;

        public static Builder create() {
            return new Builder();
        }

        /**
         * Nothing checks the value here. A size below 1 makes build() throw
         * IllegalArgumentException from Executors.newFixedThreadPool.
         */
        public Builder setPoolSize(int poolSize) {
            this.poolSize = poolSize;
            return this;
        }

        public TaskExecutor build() {
            return new TaskExecutor(poolSize);
        }
    }
}
