/*
 * A NetUtil subclass whose overrides only call through to NetUtil, so it behaves like NetUtil for
 * the given service name and handler.
 */
package com.evrotia.bookv4.logic;

import android.content.Context;

import com.evrotia.bookv4.api.NetUtil;

import java.util.Map;

public class TestAysn extends NetUtil{

	public TestAysn(Context context, String wsName, Object handler) {
		super(context, wsName, handler);
	}

	@Override
	protected void setParam(Map<String, Object> param) {
		super.setParam(param);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
	}
	
	
}
