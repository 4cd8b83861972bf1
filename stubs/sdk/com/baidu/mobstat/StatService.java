package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's StatService (the real SDK can't be had here): it records nothing.
 * Only the calls the app makes.
 */
public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(Context context, String page) {
	}

	public static void onPageEnd(Context context, String page) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
	}
}
