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

public class HttpClient {
	private static final int IMAGE_TIMEOUT_MS = 10000;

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

	public static Bitmap get_image(String url) {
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
