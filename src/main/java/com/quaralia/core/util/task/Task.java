package com.quaralia.core.util.task;

/**
 * 异步执行的task
 * 
 * @param <T>
 */
public interface Task<T> {

	/**
	 * 执行方法
	 * 
	 * @return 返回结果
	 */
	public Object run();
}
