package com.evrotia.bookv4.common;

import android.util.Log;

/**
 * 日志工具类,应用和框架(com.zentero.framework.LogUtil)的日志都由这里输出
 */
public class LogUtils {

	/**
	 * 输出 debug 级别日志
	 */
	public static void debug(String tag, String msg) {
		// Tag and message go straight to Log.d with no filtering.
		Log.d(tag, msg);
	}
}
