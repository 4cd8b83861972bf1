package com.evrotia.bookv4.bitmap;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 图片缓存的公用方法
 */
public class BitmapCommonUtils {

	/**
	 * 磁盘缓存目录: 有SD卡时在SD卡根目录下, 否则在应用的缓存目录下, uniqueName 为其中的子目录(如 "3GBOOK/bookpic")
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// Only MEDIA_MOUNTED counts, so read-only external storage falls back to the app cache
		// dir. The directory is not created here.
		final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment
				.getExternalStorageDirectory().getPath() : context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}
}
