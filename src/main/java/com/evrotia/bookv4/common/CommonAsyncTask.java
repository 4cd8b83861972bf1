package com.evrotia.bookv4.common;

import android.os.AsyncTask;

/**
 * 应用的异步任务基类:开始执行时登记到 AsyncTaskManager,结束或取消后移除,
 * 以便 AsyncTaskManager.cancelAll() 取消还没完成的任务
 */
public abstract class CommonAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the main thread before doInBackground, so a task is listed before any work
		// starts.
		ReaderApplication.getInstance().getAsyncTaskManager().addTask(this);
	}

	/**
	 * 子类可覆盖的开始前回调,本类不调用
	 */
	protected void onPreExecute(Progress... values) {
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// A cancelled task gets onCancelled instead of onPostExecute, so both paths must remove
		// it.
		ReaderApplication.getInstance().getAsyncTaskManager().removeTask(this);
	}

	@Override
	protected void onCancelled(Result result) {
		super.onCancelled(result);
		ReaderApplication.getInstance().getAsyncTaskManager().removeTask(this);
	}
}
