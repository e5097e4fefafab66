/*
 * Stand-in for the camera SDK's helpers (com.sosocam.util.Tools).
 */
package com.sosocam.util;

import android.content.Context;

public class Tools {
	// ---- TODO(sdk): placeholders with the final signatures ----
	public static void showLongToast(Context context, String text) {}
	public static void showShortToast(Context context, String text) {}
	public static void cancelToast() {}
	public static void add_media(Context context, String path) {}
	public static String replaceExceptonChar(String camera_id) { return camera_id; }
	public static String check_language() { return "en"; }
	public static String GetCurrentVersion(Context context) { return ""; }
	public static int passwordStrength(String pwd) { return 0; }
}
