/*
 * Stand-in for the camera SDK's IPCam class (com.sosocam.ipcam), which no registry serves.
 * One camera: it connects on its own thread to the camera stand-in (stubs/camera) over HTTP at
 * the address of the settings file and calls its listeners on the main thread.
 */
package com.sosocam.ipcam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sosocam.storage.Storage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class IPCam {
	/**
	 * Nothing in this stub reads hw_decode; setting it changes no decoding.
	 */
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

	private static final String TAG = "sosocam";
	private static final String[] SENSORS = {"brightness", "contrast", "hue", "saturation", "sharpness"};
	private static final ExecutorService workers = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "ipcam-worker");
		t.setDaemon(true);
		return t;
	});

	private final String camera_id, host;
	private final int port;
	private final boolean relay;
	private volatile String alias, user, pwd;
	private volatile boolean https;
	/** The requests of one camera reach it one after another, in the order they were made. */
	private final ExecutorService requests = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
		Thread t = new Thread(r, "ipcam-request");
		t.setDaemon(true);
		return t;
	});
	private final CopyOnWriteArrayList<IPCam_Listener> listeners = new CopyOnWriteArrayList<IPCam_Listener>();

	private volatile CONN_STATUS status = CONN_STATUS.IDLE;
	private volatile ERROR error = ERROR.NO_ERROR;
	private volatile int times_of_retry_auth, delay_of_retry_auth;
	private int conn_gen;
	private volatile SENSOR_CAPABILITY capability = new SENSOR_CAPABILITY();

	// the last get_status.cgi answer
	private volatile ALARM alarm = ALARM.NONE;
	private volatile String alarm_name = "";
	private volatile TF_STATUS tf_status = TF_STATUS.NONE;
	private volatile int tf_capacity, tf_free, recording, wifi_power;
	private volatile boolean upgrade, mjpg;
	private volatile TF_RECORD_TYPE tf_record_type = TF_RECORD_TYPE.NORMAL;

	private volatile IPCamVideoView video_view;
	private volatile PLAY_STATUS video_status = PLAY_STATUS.STOPPED, audio_status = PLAY_STATUS.STOPPED, speak_status = PLAY_STATUS.STOPPED;
	private volatile int video_gen, video_stream;
	private volatile Bitmap last_frame;
	private final Object record_lock = new Object();
	private OutputStream record_out;
	private volatile boolean download_mode;

	private volatile TF_RECORD_STATUS tf_record_status = TF_RECORD_STATUS.STOPPED;
	private volatile int tf_gen, speed;

	/** Made by IPCamMgr; host is null for a camera the settings file lacks. */
	public IPCam(String alias, String camera_id, String user, String pwd, boolean https, String host, int port, boolean relay) {
		this.alias = alias;
		this.camera_id = camera_id;
		this.user = user;
		this.pwd = pwd;
		this.https = https;
		this.host = host;
		this.port = port;
		this.relay = relay;
	}

	public String camera_id() { return camera_id; }
	public String alias() { return alias; }
	public void set_alias(String alias) {
		this.alias = alias;
		fire(l -> l.on_alias_changed(this));
	}
	public String user() { return user; }
	public String pwd() { return pwd; }
	public boolean https() { return https; }
	public String ip() { return host; }
	public int port() { return port; }
	public CONN_STATUS status() { return status; }
	public CONN_TYPE conn_type() { return relay ? CONN_TYPE.CONN_RELAY : "127.0.0.1".equals(host) ? CONN_TYPE.CONN_P2P : CONN_TYPE.CONN_DIRECT; }
	public ERROR error() { return error; }
	public int times_of_retry_auth() { return times_of_retry_auth; }
	public int delay_of_retry_auth() { return delay_of_retry_auth; }
	public void add_listener(IPCam_Listener listener) { listeners.addIfAbsent(listener); }
	public void remove_listener(IPCam_Listener listener) { listeners.remove(listener); }

	// ---- connection (used by IPCamMgr) ----

	/** Connects from scratch, dropping any connection there was. */
	public void connect() {
		final int g;
		synchronized (this) { g = ++conn_gen; }
		if (host == null) {
			set_status(g, CONN_STATUS.OFFLINE, ERROR.NETWORK_ERROR);
			return;
		}
		set_status(g, CONN_STATUS.CONNECTING, ERROR.NO_ERROR);
		Thread t = new Thread(() -> run(g), "ipcam-" + camera_id);
		t.setDaemon(true);
		t.start();
	}

	public void disconnect() {
		final int g;
		synchronized (this) { g = ++conn_gen; }
		set_status(g, CONN_STATUS.IDLE, ERROR.NO_ERROR);
	}

	/** New login values: reconnects, unless nothing changed on a connected camera. */
	public void set_login(String user, String pwd) {
		boolean same = Objects.equals(user, this.user) && Objects.equals(pwd, this.pwd);
		this.user = user;
		this.pwd = pwd;
		if (!same || status != CONN_STATUS.CONNECTED) connect();
	}

	private synchronized boolean alive(int g) { return g == conn_gen; }

	private boolean set_status(int g, CONN_STATUS s, ERROR e) {
		CONN_STATUS old;
		synchronized (this) {
			if (g != conn_gen) return false;
			old = status;
			status = s;
			error = e;
		}
		if (old == CONN_STATUS.CONNECTED && s != CONN_STATUS.CONNECTED) {
			stop_video();
			stop_audio();
			stop_speak();
			stop_local_record();
			stop_tf(e);
		}
		if (old != s) fire(l -> l.on_status_changed(this));
		return true;
	}

	/** Reaches the camera, logs in, then polls its status each second; when it is gone, tries again every 5 s. */
	private void run(int g) {
		while (alive(g)) {
			try {
				// discover.cgi only shows that the host answers; the id it returns is not compared
				// with camera_id.
				json("discover.cgi", null);
				if (!set_status(g, CONN_STATUS.AUTHING, ERROR.NO_ERROR)) return;
				JSONObject a = json("check_user.cgi", null);
				if (a.optInt("error") == 1) {
					if (!alive(g)) return;
					times_of_retry_auth = a.optInt("times_of_retry_auth");
					delay_of_retry_auth = a.optInt("delay_of_retry_auth");
					// A rejected login ends the thread with IDLE and BAD_AUTH and no further
					// attempt; only connect or set_login starts a new one.
					set_status(g, CONN_STATUS.IDLE, ERROR.BAD_AUTH);
					return;
				}
				if (a.optInt("error") != 0) throw new IOException("check_user: " + a);
				read_capability();
				poll(g);
				if (!set_status(g, CONN_STATUS.CONNECTED, ERROR.NO_ERROR)) return;
				while (alive(g)) {
					sleep(1000);
					poll(g);
				}
				return;
			} catch (IOException e) {
				Log.e(TAG, camera_id + ": " + e);
				if (!set_status(g, CONN_STATUS.OFFLINE, ERROR.NETWORK_ERROR)) return;
			}
			sleep(5000);
		}
	}

	private void read_capability() throws IOException {
		StringBuilder q = new StringBuilder();
		for (String n : SENSORS) q.append(n).append("_min=&").append(n).append("_max=&").append(n).append("_default=&");
		JSONObject a = json("get_params.cgi", q.toString());
		SENSOR_CAPABILITY c = new SENSOR_CAPABILITY();
		for (String n : SENSORS) for (String k : new String[] {"_min", "_max", "_default"}) set_field(c, n + k, a);
		capability = c;
	}

	private void poll(int g) throws IOException {
		JSONObject a = json("get_status.cgi", null);
		if (a.optInt("error") != 0) throw new IOException("get_status: " + a);
		if (!alive(g)) return;
		ALARM al = value_of(ALARM.class, a.optString("alarm"), ALARM.UNKNOWN);
		String an = a.optString("alarm_name", "");
		TF_STATUS tf = value_of(TF_STATUS.class, a.optString("tf_status"), TF_STATUS.ERROR);
		int cap = a.optInt("tf_capacity"), free = a.optInt("tf_free"), rec = a.optInt("recording"), wifi = a.optInt("wifi_power");
		boolean up = a.optInt("upgrade") == 1;
		boolean alarm_changed = al != alarm || !an.equals(alarm_name), tf_changed = tf != tf_status || cap != tf_capacity || free != tf_free;
		boolean rec_changed = rec != recording, wifi_changed = wifi != wifi_power, up_changed = up != upgrade;
		alarm = al;
		alarm_name = an;
		tf_status = tf;
		tf_capacity = cap;
		tf_free = free;
		recording = rec;
		wifi_power = wifi;
		upgrade = up;
		mjpg = a.optInt("mjpg") == 1;
		tf_record_type = value_of(TF_RECORD_TYPE.class, a.optString("tf_record_type"), TF_RECORD_TYPE.NORMAL);
		if (alarm_changed) fire(l -> l.on_camera_alarm_changed(this));
		if (tf_changed) fire(l -> l.on_camera_tf_changed(this));
		if (rec_changed) fire(l -> l.on_camera_recording_changed(this));
		if (wifi_changed) fire(l -> l.on_camera_wifi_changed(this));
		if (up_changed) fire(l -> l.on_camera_can_upgrade(this));
	}

	// ---- status of the camera ----

	public ALARM alarm() { return alarm; }
	public String alarm_name() { return alarm_name; }
	public ERROR get_alarm_name(final get_alarm_name_listener listener) {
		return request("get_params.cgi", "alarm_name=", (e, a) -> {
			if (e == ERROR.NO_ERROR) alarm_name = a.optString("alarm_name", "");
			listener.on_get_alarm_name_result(this, e, a.optString("alarm_name", ""));
		});
	}
	public TF_STATUS tf_status() { return tf_status; }
	public int tf_capacity() { return tf_capacity; }
	public int tf_free() { return tf_free; }
	public int camera_recording() { return recording; }
	public int wifi_power() { return wifi_power; }
	public boolean need_upgrade() { return upgrade; }
	public boolean mjpg() { return mjpg; }

	// ---- requests: NOT_CONNECTED at once, else the answer reaches the listener on the main thread ----

	public ERROR get_params(String params, final get_params_listener listener) {
		return request("get_params.cgi", encode(params), listener == null ? null : (e, a) -> listener.on_result(this, e, a));
	}
	public ERROR set_params(String params, final set_params_listener listener) {
		return request("set_params.cgi", encode(params), listener == null ? null : (e, a) -> listener.on_result(this, e));
	}
	public ERROR unplug_tf(final unplug_tf_listener listener) {
		return request("unplug_tf.cgi", null, (e, a) -> listener.on_result(this, e));
	}
	public ERROR format_tf(final format_tf_listener listener) {
		return request("format_tf.cgi", null, (e, a) -> listener.on_result(this, e));
	}
	/**
	 * Only the flag changes, on the camera and here; http() still builds plain http URLs whatever
	 * its value.
	 */
	public ERROR reset_https(final boolean https, final reset_https_listener listener) {
		return request("set_params.cgi", "https=" + (https ? 1 : 0), (e, a) -> {
			if (e == ERROR.NO_ERROR) this.https = https;
			listener.on_reset_https_result(this, e);
		});
	}
	public ERROR get_sensor_params(final get_sensor_params_listener listener) {
		return request("get_params.cgi", "brightness=&contrast=&hue=&saturation=&sharpness=&flip=&power_frequency=", (e, a) -> {
			get_sensor_params_listener.SENSOR_PARAMS p = new get_sensor_params_listener.SENSOR_PARAMS();
			for (String n : new String[] {"brightness", "contrast", "hue", "saturation", "sharpness", "flip", "power_frequency"}) set_field(p, n, a);
			listener.on_result(this, e, p);
		});
	}
	public SENSOR_CAPABILITY get_sensor_capability() { return capability; }
	public ERROR sensor_control(SENSOR_CMD cmd, int value) {
		return request("set_params.cgi", cmd.name().toLowerCase(Locale.US) + "=" + value, null);
	}
	public ERROR ptz_control(PTZ_CMD cmd, int step) {
		return request("ptz_control.cgi", "command=" + cmd.name() + "&step=" + step, null);
	}

	public ERROR list_tf_record2(final list_tf_record2_listener listener) {
		return request("search_record.cgi", null, (e, a) -> {
			ArrayList<list_tf_record2_listener.TF_RECORD2_INFO> list = new ArrayList<list_tf_record2_listener.TF_RECORD2_INFO>();
			JSONArray records = a.optJSONArray("record");
			for (int i = 0; records != null && i < records.length(); i++) {
				JSONObject r = records.optJSONObject(i);
				list_tf_record2_listener.TF_RECORD2_INFO info = new list_tf_record2_listener.TF_RECORD2_INFO();
				info.name = r.optString("name");
				info.t = r.optLong("t");
				info.length = r.optInt("length");
				list.add(info);
			}
			listener.on_list_tf_record2_result(this, e, list);
		});
	}
	public ERROR delete_tf_record2(String name, final delete_tf_record2_listener listener) {
		return request("del_record.cgi", "name=" + enc(name), (e, a) -> listener.on_delete_tf_record2_result(this, e));
	}

	/** Runs the CGI on a worker; done gets the error and the answer (without "error", empty on a network error). */
	private ERROR request(final String cgi, final String query, final BiConsumer<ERROR, JSONObject> done) {
		if (status != CONN_STATUS.CONNECTED) return ERROR.NOT_CONNECTED;
		requests.execute(() -> {
			ERROR e;
			JSONObject a;
			try {
				a = json(cgi, query);
				int code = a.optInt("error", 2);
				e = code == 0 ? ERROR.NO_ERROR : code == 1 ? ERROR.BAD_AUTH : code == 2 ? ERROR.BAD_PARAM : ERROR.DEVICE_ERROR;
				a.remove("error");
			} catch (IOException x) {
				Log.e(TAG, camera_id + " " + cgi + ": " + x);
				e = ERROR.NETWORK_ERROR;
				a = new JSONObject();
			}
			final ERROR fe = e;
			final JSONObject fa = a;
			if (done != null) on_main(() -> done.accept(fe, fa));
		});
		return ERROR.NO_ERROR;
	}

	// ---- live video, audio, snapshot and local recording ----

	public void set_video_view(IPCamVideoView view) { video_view = view; }

	/**
	 * Live video in this stub is a series of snapshot.cgi JPEGs fetched on a shared worker, one
	 * roughly every 125 ms plus the request time, and handed to the IPCamVideoView;
	 * on_camera_video_data, on_camera_video_bgra and on_camera_video_yuv420p are never called.
	 */
	public ERROR play_video(final int stream) {
		if (status != CONN_STATUS.CONNECTED) return ERROR.NOT_CONNECTED;
		if (video_status != PLAY_STATUS.STOPPED && stream == video_stream) return ERROR.NO_ERROR;
		final int g;
		synchronized (this) {
			g = ++video_gen;
			video_stream = stream;
			last_frame = null;
		}
		set_video_status(g, PLAY_STATUS.REQUESTING);
		workers.execute(() -> {
			while (g == video_gen) {
				try {
					byte[] jpeg = http("snapshot.cgi", "stream=" + stream);
					Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
					if (g != video_gen) break;
					if (b != null) {
						last_frame = b;
						show(b);
					}
					write_record(jpeg);
					set_video_status(g, PLAY_STATUS.PLAYING);
				} catch (IOException e) {
					Log.e(TAG, camera_id + " video: " + e);
				}
				sleep(125);
			}
		});
		return ERROR.NO_ERROR;
	}

	/** Stops the video; the last frame becomes the camera's cover. */
	public void stop_video() {
		synchronized (this) {
			if (video_status == PLAY_STATUS.STOPPED) return;
			video_gen++;
			video_status = PLAY_STATUS.STOPPED;
		}
		fire(l -> l.on_video_status_changed(this));
		Bitmap f = last_frame;
		if (f != null) {
			cover = Bitmap.createScaledBitmap(f, 160, Math.max(1, 160 * f.getHeight() / f.getWidth()), true);
			fire(l -> l.on_cover_changed(this));
		}
	}

	private void set_video_status(int g, PLAY_STATUS s) {
		synchronized (this) {
			if (g != video_gen || video_status == s) return;
			video_status = s;
		}
		fire(l -> l.on_video_status_changed(this));
	}

	public PLAY_STATUS video_status() { return video_status; }

	/**
	 * play_audio and start_speak only change their status and notify listeners; no sound is
	 * fetched from or sent to the camera.
	 */
	public ERROR play_audio() {
		if (status != CONN_STATUS.CONNECTED) return ERROR.NOT_CONNECTED;
		set_audio(PLAY_STATUS.PLAYING);
		return ERROR.NO_ERROR;
	}
	public void stop_audio() { set_audio(PLAY_STATUS.STOPPED); }
	public PLAY_STATUS audio_status() { return audio_status; }
	private void set_audio(PLAY_STATUS s) {
		if (audio_status == s) return;
		audio_status = s;
		fire(l -> l.on_audio_status_changed(this));
	}

	public ERROR start_speak() {
		if (status != CONN_STATUS.CONNECTED) return ERROR.NOT_CONNECTED;
		set_speak(PLAY_STATUS.PLAYING);
		return ERROR.NO_ERROR;
	}
	public void stop_speak() { set_speak(PLAY_STATUS.STOPPED); }
	public PLAY_STATUS speak_status() { return speak_status; }
	private void set_speak(PLAY_STATUS s) {
		if (speak_status == s) return;
		speak_status = s;
		fire(l -> l.on_speak_status_changed(this));
	}

	/** Saves the current frame as <yyyyMMddHHmmss>.jpg in the camera's album folder. */
	public ERROR snapshot(final Snapshot_Listener listener) {
		if (status != CONN_STATUS.CONNECTED) return ERROR.NOT_CONNECTED;
		final String folder = Storage.get_album_folder2(camera_id);
		if (folder == null) return ERROR.DEVICE_ERROR;
		workers.execute(() -> {
			try {
				byte[] jpeg = http("snapshot.cgi", "stream=0");
				final File f = new File(folder, now() + ".jpg");
				try (FileOutputStream out = new FileOutputStream(f)) {
					out.write(jpeg);
				}
				on_main(() -> listener.on_snapshot_result(f.getPath()));
			} catch (IOException e) {
				Log.e(TAG, camera_id + " snapshot: " + e);
			}
		});
		return ERROR.NO_ERROR;
	}

	/** Records the live video (Motion-JPEG) into the album folder; null when no video plays. */
	public String start_local_record() {
		String folder = video_status == PLAY_STATUS.STOPPED ? null : Storage.get_album_folder2(camera_id);
		return folder == null ? null : start_local_record(folder, now());
	}

	/**
	 * The file gets the received JPEGs written back to back, with no container or timing data;
	 * only frames fetched while it is open are written.
	 */
	public String start_local_record(String folder, String file) {
		stop_local_record();
		String path = new File(folder, file + ".mjpg").getPath();
		try {
			synchronized (record_lock) { record_out = new FileOutputStream(path); }
		} catch (IOException e) {
			Log.e(TAG, camera_id + " record: " + e);
			return null;
		}
		fire(l -> l.on_local_record_status_changed(this));
		return path;
	}

	public void stop_local_record() {
		OutputStream out;
		synchronized (record_lock) {
			out = record_out;
			record_out = null;
		}
		if (out == null) return;
		try {
			out.close();
		} catch (IOException e) {
			Log.e(TAG, camera_id + " record: " + e);
		}
		fire(l -> l.on_local_record_status_changed(this));
	}

	private void write_record(byte[] jpeg) {
		synchronized (record_lock) {
			if (record_out == null) return;
			try {
				record_out.write(jpeg);
			} catch (IOException e) {
				Log.e(TAG, camera_id + " record: " + e);
			}
		}
	}

	private void show(Bitmap b) {
		IPCamVideoView v = video_view;
		if (v != null) v.set_frame(b);
	}

	// ---- TF card records: one frame per played second, the record time advancing by the speed ----

	public TF_RECORD_TYPE tf_record_type() { return tf_record_type; }
	public TF_RECORD_STATUS tf_record_status() { return tf_record_status; }
	/** Speed codes 0, 3, 4, 5: 1x, 8x, 16x, 32x. */
	public void set_record_performance_speed(int speed) { this.speed = speed; }
	public int record_performance_speed() { return speed; }

	public ERROR play_tf_record_withname_time(final String name, final int second) {
		if (status != CONN_STATUS.CONNECTED) return ERROR.NOT_CONNECTED;
		final int g;
		synchronized (this) {
			g = ++tf_gen;
			error = ERROR.NO_ERROR;
		}
		set_tf_status(g, TF_RECORD_STATUS.REQUESTING);
		workers.execute(() -> play_tf(g, name, second));
		return ERROR.NO_ERROR;
	}

	/**
	 * Record playback fetches one record_frame.cgi JPEG per second of wall time and moves t by the
	 * speed factor; for example, from second 10 at code 4 the frames shown are 10, 26, 42 and
	 * onward. The record's length is looked up again through search_record.cgi rather than taken
	 * from list_tf_record2.
	 */
	private void play_tf(int g, String name, int second) {
		int length = -1;
		ERROR e = ERROR.BAD_PARAM;
		try {
			JSONArray list = json("search_record.cgi", null).optJSONArray("record");
			for (int i = 0; list != null && i < list.length(); i++)
				if (name.equals(list.optJSONObject(i).optString("name"))) length = list.optJSONObject(i).optInt("length");
		} catch (IOException x) {
			e = ERROR.NETWORK_ERROR;
		}
		if (length < 0) {
			end_tf(g, e);
			return;
		}
		final int len = length;
		fire_tf(g, l -> l.on_tf_record_event(this, true, len, false));
		if (tf_record_status == TF_RECORD_STATUS.REQUESTING) set_tf_status(g, TF_RECORD_STATUS.PLAYING);
		for (int t = second; g == tf_gen; ) {
			if (t >= len) {
				end_tf(g, ERROR.DEVICE_DONE);
				return;
			}
			if (tf_record_status == TF_RECORD_STATUS.PLAYING) {
				try {
					byte[] jpeg = http("record_frame.cgi", "name=" + enc(name) + "&t=" + t);
					Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
					if (g != tf_gen) return;
					if (b != null) show(b);
					if (download_mode) write_record(jpeg);
				} catch (IOException x) {
					Log.e(TAG, camera_id + " record frame: " + x);
				}
				final int at = t;
				fire_tf(g, l -> l.on_tf_record2_progress(this, at));
			}
			sleep(1000);
			if (tf_record_status == TF_RECORD_STATUS.PLAYING) t += speed == 3 ? 8 : speed == 4 ? 16 : speed == 5 ? 32 : 1;
		}
	}

	public void stop_tf_record() { stop_tf(ERROR.NO_ERROR); }

	public void pause_tf_record() {
		if (tf_record_status == TF_RECORD_STATUS.PLAYING || tf_record_status == TF_RECORD_STATUS.REQUESTING)
			set_tf_status(tf_gen, TF_RECORD_STATUS.PAUSING);
	}

	public void continue_tf_record() {
		if (tf_record_status == TF_RECORD_STATUS.PAUSING) set_tf_status(tf_gen, TF_RECORD_STATUS.PLAYING);
	}

	public void enable_tf_record_download_mode(boolean enable) { download_mode = enable; }

	private void stop_tf(ERROR e) {
		final int g;
		synchronized (this) {
			g = ++tf_gen;
			if (tf_record_status == TF_RECORD_STATUS.STOPPED) return;
			error = e;
		}
		set_tf_status(g, TF_RECORD_STATUS.STOPPED);
	}

	private void end_tf(int g, ERROR e) {
		synchronized (this) {
			if (g != tf_gen) return;
			error = e;
		}
		set_tf_status(g, TF_RECORD_STATUS.STOPPED);
	}

	private void set_tf_status(int g, TF_RECORD_STATUS s) {
		synchronized (this) {
			if (g != tf_gen || tf_record_status == s) return;
			tf_record_status = s;
		}
		fire_tf(g, l -> l.on_tf_record_status_changed(this));
	}

	/** Like fire, but dropped when another playback has started or it was stopped meanwhile. */
	private void fire_tf(final int g, final Consumer<IPCam_Listener> call) {
		on_main(() -> {
			if (g == tf_gen) for (IPCam_Listener l : listeners) call.accept(l);
		});
	}

	// ---- helpers ----

	/** Calls the listeners on the main thread (at once when already there); the list is iterated as a snapshot. */
	private void fire(final Consumer<IPCam_Listener> call) {
		on_main(() -> {
			for (IPCam_Listener l : listeners) call.accept(l);
		});
	}

	private static void on_main(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else new Handler(Looper.getMainLooper()).post(r);
	}

	private byte[] http(String cgi, String query) throws IOException {
		String url = "http://" + host + ":" + port + "/" + cgi + "?user=" + enc(user) + "&pwd=" + enc(pwd)
			+ (query == null || query.isEmpty() ? "" : "&" + query);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(3000);
		c.setReadTimeout(5000);
		try {
			if (c.getResponseCode() != 200) throw new IOException(cgi + ": HTTP " + c.getResponseCode());
			try (InputStream in = c.getInputStream()) {
				return in.readAllBytes();
			}
		} finally {
			c.disconnect();
		}
	}

	private JSONObject json(String cgi, String query) throws IOException {
		try {
			return new JSONObject(new String(http(cgi, query), "UTF-8"));
		} catch (JSONException e) {
			throw new IOException(cgi + ": " + e);
		}
	}

	/**
	 * "a=1&b=x%26y" as the app writes it: a query string whose values the app has encoded where
	 * they need it. Only what a URL can't carry as it stands (spaces, quotes, brackets) is escaped.
	 */
	private static String encode(String params) {
		StringBuilder b = new StringBuilder();
		for (byte c : params.getBytes(StandardCharsets.UTF_8)) {
			if (c > 32 && c < 127 && "\"#<>[\\]^`{|}".indexOf(c) < 0) b.append((char) c);
			else b.append(String.format("%%%02X", c & 0xff));
		}
		return b.toString();
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the int field named n of o from the answer a (SENSOR_CAPABILITY, SENSOR_PARAMS). */
	private static void set_field(Object o, String n, JSONObject a) {
		try {
			o.getClass().getField(n).setInt(o, a.optInt(n));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <E extends Enum<E>> E value_of(Class<E> type, String name, E fallback) {
		try {
			return Enum.valueOf(type, name);
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
