/*
 * Stand-in for the camera SDK's phone Wi-Fi helper (com.sosocam.util.Wifi).
 */
package com.sosocam.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sosocam.ipcam.IPCam;

import java.util.ArrayList;
import java.util.List;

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

	private static WifiManager m_wifi;

	public static void init(Context context) {
		m_wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static void deinit() { m_wifi = null; }

	public static String get_current_connect_ssid() {
		WifiInfo info = m_wifi == null ? null : m_wifi.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID))
			return "";
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
			ssid = ssid.substring(1, ssid.length() - 1);
		return ssid;
	}

	public static ArrayList<AP> get_ap_list() {
		ArrayList<AP> list = new ArrayList<AP>();
		List<ScanResult> results = m_wifi == null ? null : m_wifi.getScanResults();
		if (results == null)
			return list;
		for (ScanResult r : results) {
			AP ap = new AP();
			ap.ssid = r.SSID == null ? "" : r.SSID;
			String caps = r.capabilities == null ? "" : r.capabilities;
			if (caps.contains("WPA2") || caps.contains("RSN"))
				ap.auth = IPCam.WIFI_AUTH.WPA2PSK;
			else if (caps.contains("WPA"))
				ap.auth = IPCam.WIFI_AUTH.WPAPSK;
			else if (caps.contains("WEP"))
				ap.auth = IPCam.WIFI_AUTH.WEP;
			ap.quality = Math.max(0, Math.min(100, 2 * (r.level + 100)));
			list.add(ap);
		}
		return list;
	}
}
