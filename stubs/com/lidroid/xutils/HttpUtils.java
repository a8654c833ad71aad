/*
 * Stand-in for xUtils 2's HttpUtils (not served by any registry): sends a request with
 * RequestParams' body as multipart/form-data on a background thread and reports to the
 * RequestCallBack<String> on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private final Handler main = new Handler(Looper.getMainLooper());

	@SuppressWarnings("unchecked")
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		callBack.onStart();
		new Thread(new Runnable() {
			public void run() {
				try {
					final String result = post(method, url, params, callBack);
					main.post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) result));
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(e.toString(), e), e.toString());
						}
					});
				}
			}
		}).start();
	}

	private String post(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<?> callBack)
			throws Exception {
		// The body is always multipart/form-data, even with only string parameters, which xUtils
		// sends URL-encoded.
		String boundary = "----xutils" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Object[] p : params.bodyParams) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"").getBytes("UTF-8"));
			if (p[1] instanceof File) {
				File file = (File) p[1];
				body.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				in.close();
			} else {
				body.write(("\r\n\r\n" + p[1]).getBytes("UTF-8"));
			}
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method.name());
		conn.setDoOutput(true);
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		final byte[] data = body.toByteArray();
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream out = conn.getOutputStream();
		out.write(data);
		// onLoading is posted once, after the whole body is written, with total equal to current;
		// xUtils reports upload progress step by step.
		main.post(new Runnable() {
			public void run() {
				callBack.onLoading(data.length, data.length, true);
			}
		});
		out.close();
		// Only 200 counts as success here, while xUtils also accepts other codes below 300.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			answer.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return answer.toString("UTF-8");
	}
}
