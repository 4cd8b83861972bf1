package com.evrotia.bookv4.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 应用程序异常类:网络请求出错时抛出;同时也是应用的未捕获异常处理器,
 * 崩溃时把错误日志写到 filepath + filename,并记下标志 appexception,下次启动时 AppService 提交日志
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

	/** 错误日志目录 */
	public static String filepath = AppConfig.SDPATH + "log/";
	/** 错误日志文件名 */
	public static String filename = "crash.log";

	private Context mContext;
	/** 系统默认的未捕获异常处理器 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/**
	 * Used for network and json errors. This path leaves the handler fields unset.
	 */
	private AppException(String msg, Exception e) {
		super(msg, e);
	}

	private AppException(Context context) {
		this.mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// 再次安装时接到原来的系统处理器上,不一层层套着
		this.mDefaultHandler = old instanceof AppException ? ((AppException) old).mDefaultHandler : old;
	}

	/** 网络请求异常 */
	public static AppException network(Exception e) {
		return new AppException("网络请求异常", e);
	}

	/** 返回数据解析异常 */
	public static AppException json(Exception e) {
		return new AppException("数据解析异常", e);
	}

	/**
	 * 获取并安装APP异常崩溃处理对象
	 */
	public static AppException getAppExceptionHandler(Context context) {
		AppException handler = new AppException(context);
		// Replaces the process-wide default handler. The previous one is kept in mDefaultHandler.
		Thread.setDefaultUncaughtExceptionHandler(handler);
		return handler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Failures while logging are swallowed, so the previous handler still runs.
		try {
			saveErrorLog(ex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Passing on lets the previous handler deal with the crash. If there is none, nothing runs
		// after the log.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存错误日志,并记下有待提交的日志
	 */
	private void saveErrorLog(Throwable ex) {
		StringBuilder log = new StringBuilder();
		log.append("----").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append("----\n");
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			log.append("Version: ").append(info.versionName).append('(').append(info.versionCode).append(")\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		log.append("Android: ").append(Build.VERSION.RELEASE).append('(').append(Build.MODEL).append(")\n");
		log.append(Log.getStackTraceString(ex)).append('\n');

		// The flag is set only after the log is written. commit is synchronous because the process
		// is about to end.
		if (FileUtils.WriterTxtFile(filepath, filename, log.toString(), true)) {
			mContext.getSharedPreferences("com.evrotia.bookv4", Context.MODE_PRIVATE).edit()
					.putBoolean("appexception", true).commit();
		}
	}
}
