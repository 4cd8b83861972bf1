package com.evrotia.bookv4.bitmap;

import android.graphics.Bitmap;
import android.view.animation.Animation;

/**
 * 图片显示配置: 加载中与加载失败时显示的图片, 以及图片载入后的显示动画
 */
public class BitmapDisplayConfig {

	/** 动画类型: 使用 setAnimation 设置的动画 */
	public static final int ANIMATION_USER_DEFINED = 0;
	/** 动画类型: 淡入 */
	public static final int ANIMATION_FADE_IN = 1;

	private Animation animation;

	/**
	 * Fade-in by default. The animation from setAnimation is only used when the type is something
	 * other than ANIMATION_FADE_IN.
	 */
	private int animationType = ANIMATION_FADE_IN;

	/**
	 * A null loading bitmap clears the view while loading. A null fail bitmap leaves whatever the
	 * view already shows.
	 */
	private Bitmap loadingBitmap;

	private Bitmap loadfailBitmap;

	public Animation getAnimation() {
		return animation;
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	public int getAnimationType() {
		return animationType;
	}

	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public Bitmap getLoadfailBitmap() {
		return loadfailBitmap;
	}

	public void setLoadfailBitmap(Bitmap loadfailBitmap) {
		this.loadfailBitmap = loadfailBitmap;
	}
}
