package com.evrotia.bookv4.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步任务管理:记录正在执行的 CommonAsyncTask
 */
public class AsyncTaskManager {

	private final List<CommonAsyncTask<?, ?, ?>> tasks = new ArrayList<CommonAsyncTask<?, ?, ?>>();

	/**
	 * 登记任务
	 */
	public synchronized void addTask(CommonAsyncTask<?, ?, ?> task) {
		tasks.add(task);
	}

	/**
	 * 移除任务
	 */
	public synchronized void removeTask(CommonAsyncTask<?, ?, ?> task) {
		tasks.remove(task);
	}

	/**
	 * 取消所有还没完成的任务
	 */
	public synchronized void cancelAll() {
		// Cancels from a copy, and the list is cleared first, so removeTask calls caused by
		// cancellation never change the list being iterated.
		List<CommonAsyncTask<?, ?, ?>> running = new ArrayList<CommonAsyncTask<?, ?, ?>>(tasks);
		tasks.clear();
		for (CommonAsyncTask<?, ?, ?> task : running) {
			if (!task.isCancelled()) {
				task.cancel(true);
			}
		}
	}
}
