/*
 * Callback contract for showing a bitmap in an ImageView once a load succeeds or fails.
 */
package com.evrotia.bookv4.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface Displayer {
	public abstract void loadCompletedisplay(ImageView imageView,Bitmap bitmap,BitmapDisplayConfig config);
	
	public abstract void loadFailDisplay(ImageView imageView,Bitmap bitmap);
}
