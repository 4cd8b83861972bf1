package com.evrotia.bookv4.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片处理工具
 */
public class ImageUtils {

	/**
	 * 把图片缩放到指定的宽高
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Each axis scales on its own, so the aspect ratio is not kept: 200x100 to 100x100 scales
		// the width by 0.5 and the height by 1.
		matrix.postScale((float) width / w, (float) height / h);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}
}
