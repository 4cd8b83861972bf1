/*
 * Holds app-wide storage roots, plugin package names, list-state codes and the page size, plus a
 * lazily created singleton that wraps SharedPreferences. Each preference method opens the
 * preferences file named after the app's package in mode 0 (private), so all keys share one store.
 * getAppConfig must receive a Context before any preference method is used, because the instance
 * keeps only the first Context it is given.
 */
package com.evrotia.bookv4.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * @description：应用程序配置管理类，主要用于存放全局变量、常量，提供统一的获取和设置方法，任何需要使用全局变量的地方来统一访问此处。
 */
public class AppConfig {
	private static AppConfig appConfig;
	/**
	 * Set once when the singleton is created; contexts passed on later getAppConfig calls are
	 * ignored.
	 */
	private Context mContext;

	/**
	 * Both roots end with a slash, so callers append folder names directly, as in SDPATH +
	 * "cache/".
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/3GBOOK/";
	public static String PLUGIN_SDPATH = Environment.getExternalStorageDirectory().getPath() + "/nativereaderplugin/";

	public static final int PAGE_SIZE = 20;// 默认分页大小
	public static final String NATIVE_PAGENAME = "com.evrotia.nativereaderplugin";
	public static final String VOICEBOOK_PAGENAME = "com.evrotia.voicebookplugin";
	public static final String FONT_PAGENAME = "com.evrotia.fontplugin";
	public static final String TRANSCODING_PAGENAME = "com.evrotia.transcodingplugin";
	public static final String THEME_PAGENAME = "com.evrotia.themeplugin";
	public static final String NATIVE_APK_NAME = "nativereaderplugin";
	public static final String TRANSCODE__APK_NAME = "PluginTransCode";
	/**
	 * The DATA codes describe what a paged list shows and the ACTION codes describe why it loads;
	 * both sets reuse the values 1 to 4, so only the context tells them apart.
	 */
	public static final int LISTVIEW_DATA_EMPTY = 0x04;
	public static final int LISTVIEW_DATA_MORE = 0x01;
	public static final int LISTVIEW_DATA_LOADING = 0x02;
	public static final int LISTVIEW_DATA_FULL = 0x03;

	public static final int LISTVIEW_ACTION_INIT = 0x01;
	public static final int LISTVIEW_ACTION_REFRESH = 0x02;
	public static final int LISTVIEW_ACTION_SCROLL = 0x03;
	public static final int LISTVIEW_ACTION_CHANGE_CATALOG = 0X04;

	public static AppConfig getAppConfig(Context context) {

		if (appConfig == null) {
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig;

	}

	public void setPref(String name, String value) {
		String packagename = mContext.getPackageName();
		SharedPreferences settings = mContext.getSharedPreferences(packagename, 0); //私有 
		SharedPreferences.Editor ed = settings.edit();
		ed.putString(name, value);
		// commit() writes synchronously and blocks until the value is stored.
		ed.commit();
	}

	public String getPref(String name, String value) {
		String packagename = mContext.getPackageName();
		SharedPreferences settings = mContext.getSharedPreferences(packagename, 0);
		// The second argument is the default returned when the key is absent; the boolean and int
		// getters follow the same rule.
		String data = settings.getString(name, value);
		return data;
	}

	public void removePref(String name) {
		String packagename = mContext.getPackageName();
		SharedPreferences settings = mContext.getSharedPreferences(packagename, 0);
		SharedPreferences.Editor ed = settings.edit();
		ed.remove(name);
		ed.commit();
	}

	public void setBooleanPref(String name, boolean value) {
		String packagename = mContext.getPackageName();
		SharedPreferences settings = mContext.getSharedPreferences(packagename, 0); //私有 
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean(name, value);
		ed.commit();
	}

	public boolean getBooleanPref(String name, boolean value) {
		String packagename = mContext.getPackageName();
		SharedPreferences settings = mContext.getSharedPreferences(packagename, 0);
		boolean data = settings.getBoolean(name, value);
		return data;
	}

	public void setIntPref(String name, int value) {
		String packagename = mContext.getPackageName();
		SharedPreferences settings = mContext.getSharedPreferences(packagename, 0); //私有 
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt(name, value);
		ed.commit();
	}

	public int getIntPref(String name, int value) {
		String packagename = mContext.getPackageName();
		SharedPreferences settings = mContext.getSharedPreferences(packagename, 0);
		int data = settings.getInt(name, value);
		return data;
	}
}
