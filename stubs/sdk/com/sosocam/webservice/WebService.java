/*
 * Stand-in for the camera SDK's cloud web service (com.sosocam.webservice.WebService). The app runs
 * offline: the account calls answer that no user is logged in, and the app-update check asks the
 * update stand-in served from stubs/.
 */
package com.sosocam.webservice;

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

	// ---- TODO(sdk): placeholders with the final signatures ----
	public static void add_login_listener(Login_Listener listener) {}
	public static void remove_login_listener(Login_Listener listener) {}
	public static void logout() {}
	public static void check_latest_apk(String version, check_latest_version_listener listener) {}
	public static ERROR share_camera(String sosocam_id, share_camera_listener listener) { return ERROR.NOT_LOGGED_IN; }
	public static ERROR disshare_camera(String sosocam_id, disshare_camera_listener listener) { return ERROR.NOT_LOGGED_IN; }
	public static ERROR update_camera(String obj_id, String params, update_camera_listener listener) { return ERROR.NOT_LOGGED_IN; }
}
