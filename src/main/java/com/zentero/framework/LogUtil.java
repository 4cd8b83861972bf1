package com.zentero.framework;

import android.util.Log;

import com.evrotia.bookv4.common.LogUtils;

/**
 * 框架的日志,统一交给应用的 LogUtils 输出
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		LogUtils.debug(tag, msg);
	}

	public static void w(String tag, String msg) {
		LogUtils.debug(tag, msg);
	}

	public static void e(String tag, String msg) {
		LogUtils.debug(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		LogUtils.debug(tag, msg + "\n" + Log.getStackTraceString(tr));
	}
}
