/*
 * Looks up the active network through the system connectivity service; returns null when there is
 * none, when the service is missing or when the lookup throws.
 */
package com.zentero.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class FrameworkUtil {
	
	/**
	 * 获取网络信息
	 * @param context
	 * @return NetworkInfo网络信息
	 */
	public static NetworkInfo getNetworkInfo(Context context)
	{
		NetworkInfo info = null;
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null)
			{
				info = cm.getActiveNetworkInfo();
			}
		} catch (Exception e)
		{
			LogUtil.e("FrameworkUtil", "Exception", e);
		}
		return info;
	}
}
