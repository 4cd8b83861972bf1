package com.evrotia.bookv4.api;

import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.common.AppException;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 访问服务器的底层类：拼接地址、GET/POST 请求，把返回的 json 解析成 Result
 */
public class ApiClient {
	private static final String UTF_8 = "UTF-8";
	private static final int TIMEOUT_CONNECTION = 20000;
	private static final int TIMEOUT_SOCKET = 20000;
	/**
	 * Total number of attempts, not extra tries: at most 3 requests, retried at once with no
	 * delay.
	 */
	private static final int RETRY_TIME = 3;
	private static final String BOUNDARY = "----ReaderFormBoundary";

	/**
	 * 拼接请求地址：相对地址加上 ApiUrl.url_domain，参数接在 ? 或 & 之后
	 */
	public static String _MakeURL(String p_url, Map<String, Object> params) {
		// For example, "/a" with {y=2} gives "/a?y=2", and "/a?x=1" with {y=2} gives "/a?x=1&y=2".
		// Pairs follow the map's key order, and a null value becomes "null".
		StringBuilder url = new StringBuilder(p_url);
		if (params == null || params.isEmpty())
			return url.toString();
		if (url.indexOf("?") < 0)
			url.append('?');
		for (String name : params.keySet()) {
			// Avoids a doubled separator when p_url already ends with ? or &.
			char last = url.charAt(url.length() - 1);
			if (last != '?' && last != '&')
				url.append('&');
			url.append(name).append('=').append(String.valueOf(params.get(name)));
		}
		return url.toString();
	}

	private static String fullUrl(String url) {
		// Anything starting with "http" is treated as absolute. Everything else is prefixed with
		// the domain.
		return url.startsWith("http") ? url : ApiUrl.url_domain + url;
	}

	/**
	 * GET 请求
	 * 
	 * @param isRetry 出错时重试
	 * @param isOrg 按原样返回内容，不去掉首尾空白
	 */
	public static Result http_get(String url, Map<String, Object> params, boolean isRetry, boolean isOrg)
					throws AppException {
		return http_get(url, params, isRetry, isOrg, false);
	}

	/**
	 * GET 请求
	 * 
	 * @param keepChangLine 保留返回内容里的换行
	 */
	public static Result http_get(String url, Map<String, Object> params, boolean isRetry, boolean isOrg,
					boolean keepChangLine) throws AppException {
		// The address is built once. Every attempt requests the same URL.
		String getUrl = _MakeURL(fullUrl(url), params);
		int time = 0;
		while (true) {
			HttpURLConnection conn = null;
			try {
				conn = open(getUrl);
				String body = read(conn, keepChangLine);
				return parse(isOrg ? body : body.trim());
			} catch (IOException e) {
				time++;
				if (!isRetry || time >= RETRY_TIME)
					throw AppException.network(e);
			} finally {
				// Each attempt uses a fresh connection, closed here whether it succeeded or not.
				if (conn != null)
					conn.disconnect();
			}
		}
	}

	/**
	 * POST 请求（multipart），可带文件
	 */
	public static Result _post(String url, Map<String, Object> params, Map<String, File> files, boolean isRetry)
					throws AppException {
		int time = 0;
		while (true) {
			HttpURLConnection conn = null;
			try {
				conn = open(fullUrl(url));
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				// Body order is: the fields, then the files, then the closing "--BOUNDARY--" line.
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				if (params != null) {
					for (String name : params.keySet()) {
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
										+ "\"\r\n\r\n" + params.get(name) + "\r\n").getBytes(UTF_8));
					}
				}
				if (files != null) {
					for (String name : files.keySet()) {
						File file = files.get(name);
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
										+ "\"; filename=\"" + file.getName()
										+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8));
						// The whole file is read into memory before being written.
						out.write(readBytes(new FileInputStream(file)));
						out.write("\r\n".getBytes(UTF_8));
					}
				}
				out.write(("--" + BOUNDARY + "--\r\n").getBytes(UTF_8));
				// The body must be closed before read(), which asks for the response code and so
				// ends the request.
				out.close();
				return parse(read(conn, false).trim());
			} catch (IOException e) {
				time++;
				if (!isRetry || time >= RETRY_TIME)
					throw AppException.network(e);
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_CONNECTION);
		conn.setReadTimeout(TIMEOUT_SOCKET);
		return conn;
	}

	private static String read(HttpURLConnection conn, boolean keepChangLine) throws IOException {
		// Any status other than 200, even another 2xx, becomes an IOException and so can be
		// retried.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK)
			throw new IOException("http status " + code);
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), UTF_8));
		StringBuilder sb = new StringBuilder();
		String line;
		// readLine drops line ends, so without keepChangLine "a\nb" comes back as "ab".
		while ((line = reader.readLine()) != null) {
			sb.append(line);
			if (keepChangLine)
				sb.append('\n');
		}
		reader.close();
		return sb.toString();
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			bos.write(buf, 0, n);
		in.close();
		return bos.toByteArray();
	}

	private static Result parse(String body) throws AppException {
		try {
			// Gson returns null for an empty body, so the caller can get a null Result without any
			// exception.
			return new Gson().fromJson(body, Result.class);
		} catch (Exception e) {
			throw AppException.json(e);
		}
	}
}
