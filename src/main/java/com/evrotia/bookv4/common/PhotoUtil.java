package com.evrotia.bookv4.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像照片处理：拍照、相册取图后的压缩、旋转角度和保存
 */
public class PhotoUtil {

	/**
	 * SD卡是否可用
	 */
	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 按屏幕大小缩小图片后以quality质量写回原文件
	 */
	public static void compressImage(String path, int quality, Display display) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight; no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = getSampleSize(options, display);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A file that cannot be decoded is left as it was; otherwise it is overwritten with the
		// smaller JPEG.
		if (bitmap != null) {
			writeToFile(path, bitmap, quality);
			bitmap.recycle();
		}
	}

	/**
	 * 从相册返回的uri读取图片，按屏幕大小缩小
	 */
	public static Bitmap getBitpMap(Context context, Uri uri, Display display) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = getSampleSize(options, display);
			// The bounds pass used up the first stream, so a second one is opened for the real
			// decode.
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// null when the uri cannot be read.
		return null;
	}

	/**
	 * 缩小倍数：宽高都不超过屏幕
	 */
	private static int getSampleSize(BitmapFactory.Options options, Display display) {
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int sampleSize = 1;
		// Powers of two only; doubles while half the size still reaches the screen on either side.
		// A 4000x3000 photo on a 1080x1920 screen: 4000/2 = 2000 is at least 1080, so 2; 4000/4 =
		// 1000 and 3000/4 = 750 are both smaller, so 2 is returned and the decode is 2000x1500.
		while (options.outWidth / (sampleSize * 2) >= dm.widthPixels
				|| options.outHeight / (sampleSize * 2) >= dm.heightPixels) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * 读取照片的旋转角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Other orientation values, such as flips or undefined, and read errors give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * uri对应的文件路径；媒体库里查不到时用uri自己的路径
	 */
	public static String getPath(Context context, Uri uri) {
		String path = uri.getPath();
		// Only content uris are looked up; for file uris, and when the DATA column is missing or
		// null, the uri's own path is returned.
		if ("content".equals(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index != -1 && cursor.moveToFirst() && cursor.getString(index) != null) {
					path = cursor.getString(index);
				}
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 把图片以jpg格式写到path
	 */
	public static void writeToFile(String path, Bitmap bitmap, int quality) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// quality is JPEG quality from 0 to 100; the file at path is replaced.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
