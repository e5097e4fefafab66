/*
 * Stand-in for the camera SDK's helpers (com.sosocam.util.Tools).
 */
package com.sosocam.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import java.util.Locale;

public class Tools {
	private static Toast m_toast;

	public static void showLongToast(Context context, String text) { show_toast(context, text, Toast.LENGTH_LONG); }

	public static void showShortToast(Context context, String text) { show_toast(context, text, Toast.LENGTH_SHORT); }

	public static void cancelToast() {
		if (m_toast != null) {
			m_toast.cancel();
			m_toast = null;
		}
	}

	public static void add_media(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	public static String replaceExceptonChar(String camera_id) {
		return camera_id.replaceAll("[^A-Za-z0-9_]", "_");
	}

	public static String check_language() { return Locale.getDefault().getLanguage(); }

	public static String GetCurrentVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int passwordStrength(String pwd) {
		if (pwd == null || pwd.isEmpty())
			return 0;
		int score = pwd.length() >= 8 ? 1 : 0;
		if (pwd.matches(".*[a-z].*")) score++;
		if (pwd.matches(".*[A-Z].*")) score++;
		if (pwd.matches(".*[0-9].*")) score++;
		if (pwd.matches(".*[^A-Za-z0-9].*")) score++;
		return score;
	}

	private static void show_toast(Context context, String text, int duration) {
		cancelToast();
		m_toast = Toast.makeText(context, text, duration);
		m_toast.show();
	}
}
