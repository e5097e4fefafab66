/*
 * Stand-in for the camera SDK's HTTP helper (com.sosocam.util.HttpClient).
 */
package com.sosocam.util;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class HttpClient {
	// ---- TODO(sdk): placeholders with the final signatures ----
	public static JSONObject get_json(String url, int timeout_ms) { return null; }
	public static Bitmap get_image(String url) { return null; }
}
