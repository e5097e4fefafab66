/*
 * Stand-in for the camera SDK's cloud web service (com.sosocam.webservice.WebService). The app runs
 * offline: the account calls answer that no user is logged in, and the app-update check asks the
 * update stand-in served from stubs/.
 */
package com.sosocam.webservice;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sosocam.util.HttpClient;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

public class WebService {
	public enum ERROR { NO_ERROR, NOT_LOGGED_IN, NETWORK_ERROR }

	public interface Login_Listener { void on_login_status_changed(); }
	public interface check_latest_version_listener {
		enum ERROR { LATEST_VERSION_AVAIABLE, NO_LATEST_VERSION, FAILED }
		void on_check_latest_verion_result(ERROR result, String version, String change_log, String bin_url);
	}
	public interface delete_camera_listener { void on_delete_camera_result(ERROR error); }
	public interface update_camera_listener { void on_update_camera_result(ERROR error); }
	public interface share_camera_listener { void on_share_camera_result(ERROR error, String host, String camera_id, String guest_id); }
	public interface disshare_camera_listener { void on_disshare_camera_result(ERROR error); }

	private static final ArrayList<Login_Listener> m_login_listeners = new ArrayList<Login_Listener>();
	private static boolean m_logged_in = false;

	public static void add_login_listener(Login_Listener listener) {
		if (!m_login_listeners.contains(listener))
			m_login_listeners.add(listener);
	}

	public static void remove_login_listener(Login_Listener listener) { m_login_listeners.remove(listener); }

	public static void logout() {
		if (!m_logged_in)
			return;
		m_logged_in = false;
		for (Login_Listener listener : new ArrayList<Login_Listener>(m_login_listeners))
			listener.on_login_status_changed();
	}

	public static void check_latest_apk(String version, check_latest_version_listener listener) {
		new Thread(() -> {
			check_latest_version_listener.ERROR result = check_latest_version_listener.ERROR.FAILED;
			String latest = "", change_log = "", bin_url = "";
			try {
				JSONObject json = HttpClient.get_json(update_url(), 10000);
				if (json != null) {
					latest = json.getString("version");
					change_log = json.getString("change_log");
					bin_url = json.getString("bin_url");
					result = compare_versions(latest, version) > 0
							? check_latest_version_listener.ERROR.LATEST_VERSION_AVAIABLE
							: check_latest_version_listener.ERROR.NO_LATEST_VERSION;
				}
			} catch (Exception e) {
				Log.e("sosocam", "check_latest_apk failed: " + e);
			}
			final check_latest_version_listener.ERROR r = result;
			final String v = latest, c = change_log, b = bin_url;
			new Handler(Looper.getMainLooper()).post(() -> listener.on_check_latest_verion_result(r, v, c, b));
		}).start();
	}

	public static ERROR share_camera(String sosocam_id, share_camera_listener listener) { return ERROR.NOT_LOGGED_IN; }
	public static ERROR disshare_camera(String sosocam_id, disshare_camera_listener listener) { return ERROR.NOT_LOGGED_IN; }
	public static ERROR update_camera(String obj_id, String params, update_camera_listener listener) { return ERROR.NOT_LOGGED_IN; }

	private static String update_url() throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("sosocam.cameras", "stubs/camera/cameras.properties"))) {
			props.load(in);
		}
		String url = props.getProperty("update.url");
		if (url == null)
			throw new Exception("no update.url");
		return url;
	}

	/** Compares dotted versions part by part as numbers; a missing part counts 0. */
	private static int compare_versions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i].trim()) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i].trim()) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}
}
