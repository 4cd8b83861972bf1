package com.evrotia.bookv4.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.bookv4.logic.UserUsingTimeUtil;

import java.util.Stack;

/**
 * 应用程序Activity管理类:用于Activity管理和应用程序退出
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		// Created lazily with no lock; every caller shares this one instance and the static stack.
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public synchronized void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		// Duplicates are not checked: adding the same activity twice keeps two entries, and
		// remove() drops only the first.
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity,并从堆栈移除
	 */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			if (activityStack != null) {
				activityStack.remove(activity);
			}
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用程序:结束所有Activity,再上报本次使用时长(分钟),上报后结束进程
	 */
	public void App_Exit() {
		synchronized (this) {
			if (activityStack != null) {
				// Every activity still on the stack is finished, then the stack is emptied in one
				// step rather than removed from during the loop.
				for (Activity activity : activityStack) {
					if (!activity.isFinishing()) {
						activity.finish();
					}
				}
				activityStack.clear();
			}
		}
		// Whole minutes, truncated: 150000 ms since start gives 2.
		long min = (System.currentTimeMillis() - ReaderApplication.startTime) / (60 * 1000);
		new UserUsingTimeUtil(String.valueOf(min), new Handler(Looper.getMainLooper())).execute();
	}
}
