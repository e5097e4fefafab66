/*
 * Stand-in for the camera SDK's camera manager (com.sosocam.ipcammgr.IPCamMgr): keeps the cameras
 * in order, connects them, and finds the cameras that answer on the network.
 */
package com.sosocam.ipcammgr;

import android.content.Context;

import com.sosocam.ipcam.IPCam;
import com.sosocam.rcipcam.DISCOVERED_CAMERA_INFO;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class IPCamMgr {
	public interface IPCamMgr_Listener {
		void on_camera_added(String camera_id);
		void on_camera_removed(String camera_id);
		void on_cameras_cleared();
		void on_discover_scan_wifi_result(String id, IPCam.ERROR result, int ap_index, int total, ArrayList<IPCam.wifi_scan_listener.ap_info> ap_list);
		void on_discover_restore_factory_done(String did);
		void on_discover_set_wifi_result(String did, IPCam.ERROR result, int index, int total);
	}

	// ---- TODO(sdk): placeholders with the final signatures ----
	public static void init(Context context) {}
	public static void deinit() {}
	public static boolean need_restart() { return false; }
	public static void restart() {}
	public static void add_listener(IPCamMgr_Listener listener) {}
	public static void remove_listener(IPCamMgr_Listener listener) {}
	public static IPCam add_camera(String alias, String camera_id, String user, String pwd, boolean https) { return null; }
	public static void remove_camera(String camera_id) {}
	public static IPCam get_camera(String camera_id) { return null; }
	public static LinkedHashMap<String, IPCam> get_cameras_list() { return new LinkedHashMap<String, IPCam>(); }
	public static void reset_camera(String camera_id) {}
	public static void update_camera_user(String camera_id, String user) {}
	public static void update_camera_pwd(String camera_id, String pwd) {}
	public static LinkedHashMap<String, DISCOVERED_CAMERA_INFO> get_discovered_cameras_list() { return new LinkedHashMap<String, DISCOVERED_CAMERA_INFO>(); }
	public static void rediscover_cameras() {}
}
