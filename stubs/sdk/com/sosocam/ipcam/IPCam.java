/*
 * Stand-in for the camera SDK's IPCam class (com.sosocam.ipcam), which no registry serves.
 * One camera: it connects on its own thread to the camera stand-in (stubs/camera) over HTTP on
 * 127.0.0.1 and calls its listeners on the main thread.
 */
package com.sosocam.ipcam;

import android.graphics.Bitmap;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

public class IPCam {
	public static int hw_decode = 0;

	public String sosocam_id = "";
	public int model = 0;
	public Bitmap cover = null;

	public enum CONN_STATUS { IDLE, CONNECTING, P2P_CONNECTING, AUTHING, CONNECTED, OFFLINE }
	public enum CONN_TYPE { CONN_DIRECT, CONN_P2P, CONN_RELAY }
	public enum ERROR { NO_ERROR, BAD_AUTH, NOT_CONNECTED, NETWORK_ERROR, BAD_PARAM, DEVICE_ERROR, DEVICE_DONE }
	public enum ALARM { NONE, MOTION_DETECT, SOUND_DETECT, TRIGGER_DETECT, RF_EMERGENCY, RF_MAGNETIC, RF_PIR, RF_SMOKE, RF_GAS, RF_LOW_VOLTAGE, RF_SHAKE, RF_GLASS_BROKEN, UNKNOWN }
	public enum TF_STATUS { NONE, CHECK, READY, FULL, ERROR }
	public enum PLAY_STATUS { STOPPED, REQUESTING, PLAYING }
	public enum TF_RECORD_STATUS { STOPPED, REQUESTING, PLAYING, PAUSING }
	public enum TF_RECORD_TYPE { NORMAL, OLD_UCCAM }
	public enum WIFI_AUTH { OPEN, WEP, WPAPSK, WPA2PSK, UNKNOWN }
	public enum SENSOR_CMD { BRIGHTNESS, CONTRAST, HUE, SATURATION, SHARPNESS, FLIP, POWER_FREQUENCY }
	public enum PTZ_CMD { UP, DOWN, LEFT, RIGHT }

	public static class SENSOR_CAPABILITY {
		public int brightness_min, brightness_max, brightness_default;
		public int contrast_min, contrast_max, contrast_default;
		public int hue_min, hue_max, hue_default;
		public int saturation_min, saturation_max, saturation_default;
		public int sharpness_min, sharpness_max, sharpness_default;
	}

	public interface IPCam_Listener {
		void on_status_changed(IPCam ipcam);
		void on_alias_changed(IPCam ipcam);
		void on_video_status_changed(IPCam ipcam);
		void on_audio_status_changed(IPCam ipcam);
		void on_speak_status_changed(IPCam ipcam);
		void on_local_record_status_changed(IPCam ipcam);
		void on_cover_changed(IPCam ipcam);
		void on_camera_video_data(IPCam ipcam, com.sosocam.rcipcam.VIDEO_FRAME frame);
		void on_camera_video_bgra(IPCam ipcam, int[] pixels, int width, int height);
		void on_camera_video_yuv420p(IPCam ipcam, byte[] frame, int width, int height);
		void on_camera_ir_frame(IPCam ipcam, com.sosocam.rcipcam.IR_FRAME frame);
		void on_ir_video_status_changed(IPCam ipcam);
		void on_camera_sessions_changed(IPCam ipcam);
		void on_camera_recording_changed(IPCam ipcam);
		void on_camera_tf_changed(IPCam ipcam);
		void on_camera_tf_capacity(IPCam ipcam);
		void on_camera_wifi_changed(IPCam ipcam);
		void on_camera_alarm_changed(IPCam ipcam);
		default void on_camera_arm_changed(IPCam ipcam) {}
		void on_camera_can_upgrade(IPCam ipcam);
		void on_camera_power_down_changed(IPCam ipcam);
		void on_camera_power_down_value_changed(IPCam ipcam);
		void on_camera_swift_low_voltage_status_changed(IPCam ipcam);
		void on_camera_working_scenes_changed(IPCam ipcam);
		void on_camera_juyang_led_changed(IPCam ipcam);
		void on_camera_meijing_led_changed(IPCam ipcam);
		void on_camera_meijing_play_changed(IPCam ipcam);
		void on_camera_motor_changed(IPCam ipcam);
		void on_camera_bell_changed(IPCam ipcam);
		void on_camera_dijia_mute_changed(IPCam ipcam);
		void on_camera_dijia_status_changed(IPCam ipcam);
		void on_camera_dijia_power_changed(IPCam ipcam);
		void on_camera_dijia_speed_changed(IPCam ipcam);
		void on_camera_rf_changed_changed(IPCam ipcam);
		void on_camera_temperature_changed(IPCam ipcam);
		void on_camera_ewig_status_changed(IPCam ipcam);
		void on_statistic(IPCam ipcam);
		void on_register_comm_data_event_result(IPCam ipcam, ERROR error);
		void on_comm_data(IPCam ipcam, byte[] data);
		void on_write_comm_result(IPCam ipcam, ERROR error, int index);
		void on_tf_record_status_changed(IPCam ipcam);
		void on_tf_record2_progress(IPCam ipcam, int seconds);
		void on_tf_record_event(IPCam ipcam, boolean event, int record_length, boolean saved);
		void on_monitored_status_changed(IPCam ipcam, String recog_id, int status);
	}

	public interface set_params_listener { void on_result(IPCam ipcam, ERROR error); }
	public interface get_params_listener { void on_result(IPCam ipcam, ERROR error, JSONObject result); }
	public interface unplug_tf_listener { void on_result(IPCam ipcam, ERROR error); }
	public interface format_tf_listener { void on_result(IPCam ipcam, ERROR error); }
	public interface reset_https_listener { void on_reset_https_result(IPCam ipcam, ERROR error); }
	public interface get_alarm_name_listener { void on_get_alarm_name_result(IPCam ipcam, ERROR error, String alarm_name); }
	public interface Snapshot_Listener { void on_snapshot_result(String path); }
	public interface get_sensor_params_listener {
		class SENSOR_PARAMS {
			public int brightness, contrast, hue, saturation, sharpness, flip, power_frequency;
		}
		void on_result(IPCam ipcam, ERROR error, SENSOR_PARAMS params);
	}
	public interface list_tf_record2_listener {
		class TF_RECORD2_INFO implements Serializable {
			public String name;
			/** Start time, seconds since the epoch. */
			public long t;
			/** Length in seconds. */
			public int length;
		}
		void on_list_tf_record2_result(IPCam ipcam, ERROR error, ArrayList<TF_RECORD2_INFO> info);
	}
	public interface delete_tf_record2_listener { void on_delete_tf_record2_result(IPCam ipcam, ERROR error); }
	public interface wifi_scan_listener {
		class ap_info {
			public String ssid;
		}
	}

	// ---- TODO(sdk): everything below is a placeholder with the final signatures ----
	public String camera_id() { return null; }
	public String alias() { return null; }
	public void set_alias(String alias) {}
	public String user() { return null; }
	public String pwd() { return null; }
	public boolean https() { return false; }
	public String ip() { return null; }
	public int port() { return 0; }
	public CONN_STATUS status() { return CONN_STATUS.IDLE; }
	public CONN_TYPE conn_type() { return CONN_TYPE.CONN_DIRECT; }
	public ERROR error() { return ERROR.NO_ERROR; }
	public int times_of_retry_auth() { return 0; }
	public int delay_of_retry_auth() { return 0; }
	public void add_listener(IPCam_Listener listener) {}
	public void remove_listener(IPCam_Listener listener) {}

	public ALARM alarm() { return ALARM.NONE; }
	public String alarm_name() { return ""; }
	public ERROR get_alarm_name(get_alarm_name_listener listener) { return ERROR.NOT_CONNECTED; }
	public TF_STATUS tf_status() { return TF_STATUS.NONE; }
	public int tf_capacity() { return 0; }
	public int tf_free() { return 0; }
	public int camera_recording() { return 0; }
	public int wifi_power() { return 0; }
	public boolean need_upgrade() { return false; }
	public boolean mjpg() { return false; }

	public ERROR get_params(String params, get_params_listener listener) { return ERROR.NOT_CONNECTED; }
	public ERROR set_params(String params, set_params_listener listener) { return ERROR.NOT_CONNECTED; }
	public ERROR unplug_tf(unplug_tf_listener listener) { return ERROR.NOT_CONNECTED; }
	public ERROR format_tf(format_tf_listener listener) { return ERROR.NOT_CONNECTED; }
	public ERROR reset_https(boolean https, reset_https_listener listener) { return ERROR.NOT_CONNECTED; }
	public ERROR get_sensor_params(get_sensor_params_listener listener) { return ERROR.NOT_CONNECTED; }
	public SENSOR_CAPABILITY get_sensor_capability() { return new SENSOR_CAPABILITY(); }
	public ERROR sensor_control(SENSOR_CMD cmd, int value) { return ERROR.NOT_CONNECTED; }
	public ERROR ptz_control(PTZ_CMD cmd, int step) { return ERROR.NOT_CONNECTED; }

	public void set_video_view(IPCamVideoView view) {}
	public ERROR play_video(int stream) { return ERROR.NOT_CONNECTED; }
	public void stop_video() {}
	public PLAY_STATUS video_status() { return PLAY_STATUS.STOPPED; }
	public ERROR play_audio() { return ERROR.NOT_CONNECTED; }
	public void stop_audio() {}
	public PLAY_STATUS audio_status() { return PLAY_STATUS.STOPPED; }
	public ERROR start_speak() { return ERROR.NOT_CONNECTED; }
	public void stop_speak() {}
	public PLAY_STATUS speak_status() { return PLAY_STATUS.STOPPED; }
	public ERROR snapshot(Snapshot_Listener listener) { return ERROR.NOT_CONNECTED; }
	public String start_local_record() { return null; }
	public String start_local_record(String folder, String file) { return null; }
	public void stop_local_record() {}

	public ERROR list_tf_record2(list_tf_record2_listener listener) { return ERROR.NOT_CONNECTED; }
	public ERROR delete_tf_record2(String name, delete_tf_record2_listener listener) { return ERROR.NOT_CONNECTED; }
	public TF_RECORD_TYPE tf_record_type() { return TF_RECORD_TYPE.NORMAL; }
	public TF_RECORD_STATUS tf_record_status() { return TF_RECORD_STATUS.STOPPED; }
	public void set_record_performance_speed(int speed) {}
	public int record_performance_speed() { return 0; }
	public ERROR play_tf_record_withname_time(String name, int second) { return ERROR.NOT_CONNECTED; }
	public void stop_tf_record() {}
	public void pause_tf_record() {}
	public void continue_tf_record() {}
	public void enable_tf_record_download_mode(boolean enable) {}
}
