/*
 * Stand-in for the camera SDK's phone Wi-Fi helper (com.sosocam.util.Wifi).
 */
package com.sosocam.util;

import android.content.Context;

import com.sosocam.ipcam.IPCam;

import java.util.ArrayList;

public class Wifi {
	public interface scan_listener {
		void on_wifi_scan_result(boolean success);
	}

	public static class AP {
		public String ssid = "";
		public IPCam.WIFI_AUTH auth = IPCam.WIFI_AUTH.OPEN;
		/** Signal quality, 0 to 100. */
		public int quality;
	}

	// ---- TODO(sdk): placeholders with the final signatures ----
	public static void init(Context context) {}
	public static void deinit() {}
	public static String get_current_connect_ssid() { return ""; }
	public static ArrayList<AP> get_ap_list() { return new ArrayList<AP>(); }
}
