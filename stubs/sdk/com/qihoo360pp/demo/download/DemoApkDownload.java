package com.qihoo360pp.demo.download;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for a payment SDK's download helper (billing is not rebuilt here): there is no payment app to
 * download, so checkUpdate answers at once with message 4 (an error text), and nothing is paid.
 */
public class DemoApkDownload {
	private Handler handler;

	public DemoApkDownload(Context context, Handler handler) {
		this.handler = handler;
	}

	public void checkUpdate(String merCode) {
		handler.obtainMessage(4, "支付插件不可用").sendToTarget();
	}
}
