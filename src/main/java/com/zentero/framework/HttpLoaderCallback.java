/*
 * Receives a HttpConfig state code and the parsed response, or null.
 */
package com.zentero.framework;

import org.json.JSONObject;

public interface HttpLoaderCallback {
	public void callback(int state, JSONObject json);
}
