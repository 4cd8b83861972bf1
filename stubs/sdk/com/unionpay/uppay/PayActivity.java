package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for UnionPay's payment screen (billing is not rebuilt here): it takes no payment and returns
 * "fail" as the pay_result, so an order started through it always stays unpaid.
 */
public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", "fail");
		setResult(RESULT_OK, data);
		finish();
	}
}
