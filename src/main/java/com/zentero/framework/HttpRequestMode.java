/*
 * HTTP method that HttpLoadThread.run checks to pick the request path.
 */
package com.zentero.framework;

public enum HttpRequestMode {
	POST, GET
}
