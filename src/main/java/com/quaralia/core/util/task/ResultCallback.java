package com.quaralia.core.util.task;

/**
 * 任务结果回调
 * 
 * @param <T>
 */
public interface ResultCallback<T> {
	/** 成功回调方法 */
	public void onResult(T result);

}
