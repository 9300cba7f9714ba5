/*
 * Runs work on a fixed pool of 10 threads created per instance. It is both a Callable and a
 * TaskCallback. Passing it as both arguments to execute routes task.run() through the executor
 * into callback.onResult.
 */
package com.quaralia.core.util.task;

import com.quaralia.core.util.callback.TaskCallback;
import com.quaralia.core.util.thread.TaskExecutor;

import java.util.concurrent.Callable;

/**
 * 耗时操作
 * 
 */
public class AsyncTask implements TaskCallback, Callable {
	private TaskExecutor executor;
	public Task task;
	public ResultCallback callback;
	
	public AsyncTask(){
		executor = TaskExecutor.Builder.create().setPoolSize(10).build();
	}
	
	public void execute(Callable task, TaskCallback taskCallback) {
		executor.execute(task, taskCallback);
	}

	@Override
	public Object call() throws Exception {
		if(task!=null){
			// A null task completes with a null result.
			return task.run();
		}
		return null;
	}
	/**
	 * 回调结果 如果任务返回为null 也是成功
	 */
	@Override
	public void onSuccess(Object result) {
		if(callback!=null){
			callback.onResult(result);
		}
	}

	@Override
	public void onError(Throwable throwable) {
		if(callback!=null){
			// Errors also deliver null, so a null result can mean failure or a task that returned
			// null.
			callback.onResult(null);
		}
	}

}
