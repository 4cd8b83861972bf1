package com.evrotia.bookv4.logic;

import java.util.Observable;

/**
 * 图片缩放状态：缩放倍数和平移位置，变化后通知观察者重绘
 */
public class ZoomState extends Observable {
	// 缩放倍数，1为完整显示
	private float mZoom;
	// 显示区域中心在图片上的位置（0到1）
	private float mPanX;
	private float mPanY;

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	public void setPanX(float panX) {
		mPanX = panX;
		// Setters only mark the change; the caller calls notifyObservers once after a batch, so
		// one gesture step redraws once.
		setChanged();
	}

	public void setPanY(float panY) {
		mPanY = panY;
		setChanged();
	}

	public void setZoom(float zoom) {
		mZoom = zoom;
		setChanged();
	}

	/** 按宽高比算出x方向的缩放 */
	public float getZoomX(float aspectQuotient) {
		// With zoom 2 and aspectQuotient 0.5, zoomX is 1 and zoomY is 2; an axis is only ever
		// scaled down from mZoom, never up.
		return Math.min(mZoom, mZoom * aspectQuotient);
	}

	/** 按宽高比算出y方向的缩放 */
	public float getZoomY(float aspectQuotient) {
		return Math.min(mZoom, mZoom / aspectQuotient);
	}
}
