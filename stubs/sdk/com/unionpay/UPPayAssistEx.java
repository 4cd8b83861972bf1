package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for UnionPay's payment SDK (billing is not rebuilt here): it opens the stand-in PayActivity,
 * which always answers unpaid.
 */
public class UPPayAssistEx {
	public static final int REQUEST_CODE = 10;

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
					String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
