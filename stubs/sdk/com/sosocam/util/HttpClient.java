/*
 * Stand-in for the camera SDK's HTTP helper (com.sosocam.util.HttpClient).
 */
package com.sosocam.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {
	private static final int IMAGE_TIMEOUT_MS = 10000;
	private static final ExecutorService worker = Executors.newCachedThreadPool();

	public static JSONObject get_json(String url, int timeout_ms) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, timeout_ms);
			try (Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8")) {
				return new JSONObject(scanner.useDelimiter("\\A").next());
			}
		} catch (Exception e) {
			Log.e("sosocam", "get_json " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** The request runs on a worker thread: a caller on the main thread waits, but does no network itself. */
	public static Bitmap get_image(final String url) {
		try {
			return worker.submit(() -> fetch_image(url)).get();
		} catch (Exception e) {
			return null;
		}
	}

	private static Bitmap fetch_image(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, IMAGE_TIMEOUT_MS);
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			Log.e("sosocam", "get_image " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url, int timeout_ms) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout_ms);
		conn.setReadTimeout(timeout_ms);
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new Exception("HTTP " + code);
		}
		return conn;
	}
}
