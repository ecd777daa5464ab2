/*
 * Makes one blocking HTTP request to a base URL read from the server_url resource and returns the
 * body as a string. It returns null on any failure, so it must run off the main thread.
 */
package com.telvovex.ayzx.util;

import android.content.Context;

import com.telvovex.ayzx.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class HttpUtil {

	private final String mBaseUrl;

	public HttpUtil(Context context) {
		// The base is read once. The path given to executeVolley is appended with no separator or
		// encoding added.
		mBaseUrl = context.getString(R.string.server_url);
	}

	/**
	 * 同步请求（在后台线程调用）："get" 或 "post"（JSON 请求体），返回响应内容，失败返回 null
	 */
	public String executeVolley(String method, String url, JSONObject params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mBaseUrl + url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Only the exact string "post" sends a JSON body. Any other method, including "POST",
			// goes out as a plain GET, and a null params for post throws and gives null.
			if ("post".equals(method)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream os = conn.getOutputStream();
				os.write(params.toString().getBytes("UTF-8"));
				os.close();
			}
			// Any status other than 200, even another 2xx, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The "\A" delimiter makes next() return the whole stream as one token. An empty body
			// has no token, so next() throws and the catch returns null.
			return new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			// Timeouts (10 s to connect, 10 s to read), bad URLs and IO errors all collapse into
			// null.
			return null;
		}
	}
}
