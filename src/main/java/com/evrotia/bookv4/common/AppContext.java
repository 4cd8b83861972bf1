/*
 * Reports device and network facts for the app: connectivity, a coarse network type, device
 * identifiers, model and OS version, package info, a platform id from resources, and whether
 * external storage is mounted. Most instance methods reach system services through
 * ReaderApplication.getInstance(), so they depend on that object being available. The static
 * isNetworkConnected takes a Context instead. The singleton carries no state of its own.
 */
package com.evrotia.bookv4.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evrotia.bcggca.R;

public class AppContext{

	/**
	 * Codes returned by getNetworkType; 0 means there is no active network.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;

	public static final String PREFERENCE_BOOKV4 = "com.evrotia.bookv4";
	public static final String APPEXCEPTION = "appexception";
	public static final String DOWNLOAD_PATH = "download";//测试下载路径
	public static final String NATIVE_BOOK_ID = "native_book_id";//下载阅读书籍ID
	public static final String NATIVE_BOOK_PATH = "native_book_path";//下载阅读书籍路径
	
	private static AppContext appContext;
	
	
	/**
	 * Per-user folder under SDPATH, the same user/ directory in which CacheUtils renames guest and
	 * user files.
	 */
	public static String user_filepath = AppConfig.SDPATH + "user/";
	
	public static AppContext getInstance() {

		if (appContext == null) {
			appContext = new AppContext();
		}
		return appContext;
	}
	
	/**
	 * 获取当前网络是否正常链接
	 * 
	 * @return 关闭返回false，打开返回true
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) ReaderApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Both checks must pass, so a link that is still connecting reports false.
		return ni != null && ni.isConnectedOrConnecting() && ni.getState() == NetworkInfo.State.CONNECTED;
	}	
	
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting() && ni.getState() == NetworkInfo.State.CONNECTED;
	}

	/**
	 * 获取当前网络类型 ConnectivityManager.TYPE_MOBILE;
	 * ConnectivityManager.TYPE_WIFI; TYPE_CM_WAP 需要设置代码理
	 * 
	 * @return 0：没有网络 1：WIFI网络 2：WAP网络 3：NET网络
	 */
	public int getNetworkType() {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) ReaderApplication.getInstance().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();        
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		// Mobile links are split by the name from getExtraInfo: "cmnet" in any case gives 3, any
		// other non-empty name gives 2, and an empty name leaves 0 even though a mobile link is
		// active.
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (!StringUtils.isEmpty(extraInfo)) {
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

	/**
	 * 获取AndroidId
	 * @return
	 */
	public String GetAndroidId(int bookid){
		String android_id = Settings.Secure.getString(ReaderApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		// Without an ANDROID_ID, an id is built from the OS release, the model and the book id;
		// release 4.4, model M and book 12 give "4.4M12".
		if (android_id == null || android_id == "") {
			android_id = android.os.Build.VERSION.RELEASE+android.os.Build.MODEL + bookid;
		}
		if (StringUtils.isEmpty(android_id)) {
			android_id = "";
		}
		return android_id;
	}
	
	/**
	 * 获取手机串号(IMEI)
	 * @return
	 */
	public String getAndroidIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) ReaderApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// An empty or null device id comes back as an empty string.
		String imei = telephonyManager.getDeviceId();
		if (StringUtils.isEmpty(imei)) {
			imei = "";
		}
		return imei;
	}

	
	/**
	 * 获取手机型号
	 * @return
	 */
	public String GetMobileVersion(){
		return android.os.Build.MODEL;
	}
	
	/**
	 * 获取手机系统版本
	 * @return
	 */
	public String GetAndroidVersion(){
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 *  获取Package信息
	 * @return
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = ReaderApplication.getInstance().getPackageManager().getPackageInfo(ReaderApplication.getInstance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// Returns an empty PackageInfo instead of null when the lookup fails, so callers read
		// default fields.
		if (info == null)
			info = new PackageInfo();
		return info;
	}
	
	/**
	 * 获取平台ID
	 * @return
	 */
	public int GetPlatformId(){
		// The platform id is a string resource parsed as an int; a non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(ReaderApplication.getInstance().getString(R.string.platformid));
	}
	
	/**
	 * 检测SD卡是否已挂载，未挂载时提示用户
	 * @param context
	 * @return
	 */
	public static boolean isExistSD(Context context){
		// Shows a long toast before returning false, so the caller's thread must be able to show
		// UI.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, R.string.download_no_sd, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	

}
