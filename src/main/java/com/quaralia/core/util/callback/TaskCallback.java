/*
 * Receives either the result or the error of a background task.
 */
package com.quaralia.core.util.callback;

/**
 * 后台任务结果回调，在主线程执行
 */
public interface TaskCallback<T> {
    void onSuccess(T result);

    void onError(Throwable e);
}
