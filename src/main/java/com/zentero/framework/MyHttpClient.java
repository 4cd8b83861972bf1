package com.zentero.framework;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class MyHttpClient {

	/**
	 * 新建 HttpClient:连接和读取超时都是 timeout 毫秒,host 不为空时经 host:port 代理
	 */
	public HttpClient getNewHttpClient(int timeout, String host, int port) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		if (host != null) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
		}
		return new DefaultHttpClient(params);
	}
}
