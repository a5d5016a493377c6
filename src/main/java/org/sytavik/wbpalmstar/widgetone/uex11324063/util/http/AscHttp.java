package org.sytavik.wbpalmstar.widgetone.uex11324063.util.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;

/**
 * HTTP client of the remote services. Requests run on a background executor; onStart runs on the
 * calling (main) thread before the request is sent and every other callback is delivered on the
 * main thread. Each request carries the header "token" when one is stored. A status of 300 or more
 * gives onFailure(null, status, error body); a failed connection gives onFailure(e, 0, message).
 */
public class AscHttp {

	private static final ExecutorService	EXECUTOR	= Executors.newCachedThreadPool();

	private static AscHttp					instance;

	public static AscHttp me() {
		if (instance == null) {
			instance = new AscHttp();
		}
		return instance;
	}

	public void get(String url, AsyncCallBack<String> callback) {
		request(url, null, callback);
	}

	/**
	 * The params are sent as the query string.
	 */
	public void get(String url, Params params, AsyncCallBack<String> callback) {
		String query = params.toQueryString();
		request(query.length() > 0 ? url + "?" + query : url, null, callback);
	}

	/**
	 * The body is sent as JSON.
	 */
	public void post(String url, JsonObject body, AsyncCallBack<String> callback) {
		request(url, body.toString(), callback);
	}

	/**
	 * Downloads url into the file target. With isResume a partial target is continued: the request
	 * asks for the remaining bytes (Range) and they are appended. onSuccess receives the file.
	 */
	public HttpHandler<File> download(final String url, final String target, final boolean isResume,
			final AsyncCallBack<File> callback) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		final String token = App.getToken();
		callback.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					File file = new File(target);
					long current = isResume && file.exists() ? file.length() : 0;
					conn = open(url, token);
					if (current > 0) {
						conn.setRequestProperty("Range", "bytes=" + current + "-");
					}
					int code = conn.getResponseCode();
					if (code >= 300) {
						deliverFailure(handler, callback, null, code, read(conn.getErrorStream()));
						return;
					}
					if (code != HttpURLConnection.HTTP_PARTIAL) {
						// The server sent the whole file: write it from the start.
						current = 0;
					}
					long length = conn.getContentLengthLong();
					long count = length < 0 ? -1 : current + length;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, current > 0);
					try {
						byte[] buffer = new byte[8192];
						long last = 0;
						int n;
						while (!handler.isCancelled() && (n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							current += n;
							long now = System.currentTimeMillis();
							if (callback.progress && count > 0 && now - last >= callback.rate) {
								last = now;
								deliverLoading(handler, callback, count, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					if (handler.isCancelled()) {
						return;
					}
					if (callback.progress && count > 0) {
						deliverLoading(handler, callback, count, current);
					}
					deliverSuccess(handler, callback, file);
				} catch (IOException e) {
					deliverFailure(handler, callback, e, 0, e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
		return handler;
	}

	private void request(final String url, final String body, final AsyncCallBack<String> callback) {
		final HttpHandler<String> handler = new HttpHandler<String>();
		final String token = App.getToken();
		callback.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url, token);
					if (body != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						try {
							out.write(body.getBytes("UTF-8"));
						} finally {
							out.close();
						}
					}
					int code = conn.getResponseCode();
					if (code >= 300) {
						deliverFailure(handler, callback, null, code, read(conn.getErrorStream()));
					} else {
						deliverSuccess(handler, callback, read(conn.getInputStream()));
					}
				} catch (IOException e) {
					deliverFailure(handler, callback, e, 0, e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static HttpURLConnection open(String url, String token) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (token != null && token.length() > 0) {
			conn.setRequestProperty("token", token);
		}
		return conn;
	}

	/**
	 * The whole stream as UTF-8 text, or null when there is no stream.
	 */
	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Runs r on the main thread unless the request was stopped by then.
	 */
	private static void deliver(final HttpHandler<?> handler, final Runnable r) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!handler.isCancelled()) {
					r.run();
				}
			}
		});
	}

	private static <T> void deliverSuccess(HttpHandler<?> handler, final AsyncCallBack<T> callback, final T t) {
		deliver(handler, new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(t);
			}
		});
	}

	private static void deliverFailure(HttpHandler<?> handler, final AsyncCallBack<?> callback, final Throwable t,
			final int errorNo, final String strMsg) {
		deliver(handler, new Runnable() {
			@Override
			public void run() {
				callback.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private static void deliverLoading(HttpHandler<?> handler, final AsyncCallBack<?> callback, final long count,
			final long current) {
		deliver(handler, new Runnable() {
			@Override
			public void run() {
				callback.onLoading(count, current);
			}
		});
	}
}
