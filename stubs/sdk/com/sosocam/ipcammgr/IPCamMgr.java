/*
 * Stand-in for the camera SDK's camera manager (com.sosocam.ipcammgr.IPCamMgr): keeps the cameras
 * in order, connects them, and finds the cameras that answer on the network. Camera addresses come
 * from the settings file (system property sosocam.cameras, default stubs/camera/cameras.properties).
 */
package com.sosocam.ipcammgr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sosocam.ipcam.IPCam;
import com.sosocam.rcipcam.DISCOVERED_CAMERA_INFO;

import org.json.JSONObject;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class IPCamMgr {
	public interface IPCamMgr_Listener {
		void on_camera_added(String camera_id);
		void on_camera_removed(String camera_id);
		void on_cameras_cleared();
		void on_discover_scan_wifi_result(String id, IPCam.ERROR result, int ap_index, int total, ArrayList<IPCam.wifi_scan_listener.ap_info> ap_list);
		void on_discover_restore_factory_done(String did);
		void on_discover_set_wifi_result(String did, IPCam.ERROR result, int index, int total);
	}

	private static Context context;
	private static boolean started = false;
	private static Properties settings;
	private static final LinkedHashMap<String, IPCam> cameras = new LinkedHashMap<String, IPCam>();
	private static final CopyOnWriteArrayList<IPCamMgr_Listener> listeners = new CopyOnWriteArrayList<IPCamMgr_Listener>();
	/** The ids that answered the last discovery scan. */
	private static volatile List<String> discovered = new ArrayList<String>();

	public static void init(Context context) {
		IPCamMgr.context = context.getApplicationContext();
		load_settings();
		started = true;
		rediscover_cameras();
	}

	public static void deinit() {
		for (IPCam cam : cameras.values()) cam.disconnect();
		cameras.clear();
		started = false;
		fire(l -> l.on_cameras_cleared());
	}

	public static boolean need_restart() { return !started; }

	public static void restart() {
		load_settings();
		started = true;
		for (IPCam cam : cameras.values()) cam.connect();
		rediscover_cameras();
	}

	public static void add_listener(IPCamMgr_Listener listener) { listeners.addIfAbsent(listener); }
	public static void remove_listener(IPCamMgr_Listener listener) { listeners.remove(listener); }

	public static IPCam add_camera(String alias, String camera_id, String user, String pwd, boolean https) {
		if (cameras.containsKey(camera_id)) return null;
		String[] a = address(camera_id);
		IPCam cam = a == null ? new IPCam(alias, camera_id, user, pwd, https, null, 0, false)
			: new IPCam(alias, camera_id, user, pwd, https, a[0], Integer.parseInt(a[1]), a[2].equals("relay"));
		cameras.put(camera_id, cam);
		cam.connect();
		fire(l -> l.on_camera_added(camera_id));
		return cam;
	}

	public static void remove_camera(String camera_id) {
		IPCam cam = cameras.remove(camera_id);
		if (cam == null) return;
		cam.disconnect();
		fire(l -> l.on_camera_removed(camera_id));
	}

	public static IPCam get_camera(String camera_id) { return cameras.get(camera_id); }
	public static LinkedHashMap<String, IPCam> get_cameras_list() { return cameras; }

	public static void reset_camera(String camera_id) {
		IPCam cam = cameras.get(camera_id);
		if (cam != null) cam.connect();
	}

	public static void update_camera_user(String camera_id, String user) {
		IPCam cam = cameras.get(camera_id);
		if (cam != null && !user.equals(cam.user())) cam.set_login(user, cam.pwd());
	}

	public static void update_camera_pwd(String camera_id, String pwd) {
		IPCam cam = cameras.get(camera_id);
		if (cam != null) cam.set_login(cam.user(), pwd);
	}

	public static LinkedHashMap<String, DISCOVERED_CAMERA_INFO> get_discovered_cameras_list() {
		LinkedHashMap<String, DISCOVERED_CAMERA_INFO> list = new LinkedHashMap<String, DISCOVERED_CAMERA_INFO>();
		for (String id : discovered) {
			DISCOVERED_CAMERA_INFO info = new DISCOVERED_CAMERA_INFO();
			info.camera_id = id;
			info.used = cameras.containsKey(id);
			list.put(id, info);
		}
		return list;
	}

	/** Asks discover.cgi at each camera address of the settings file, on a background thread. */
	public static void rediscover_cameras() {
		final ArrayList<String[]> addresses = new ArrayList<String[]>();
		for (String key : new TreeSet<String>(settings().stringPropertyNames()))
			if (key.startsWith("camera.") && key.indexOf('.', 7) < 0) addresses.add(address(key.substring(7)));
		Thread t = new Thread(() -> {
			ArrayList<String> found = new ArrayList<String>();
			for (String[] a : addresses) {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL("http://" + a[0] + ":" + a[1] + "/discover.cgi").openConnection();
					c.setConnectTimeout(1000);
					c.setReadTimeout(1000);
					try (InputStream in = c.getInputStream()) {
						String id = new JSONObject(new String(in.readAllBytes(), "UTF-8")).optString("id");
						if (!id.isEmpty() && !found.contains(id)) found.add(id);
					} finally {
						c.disconnect();
					}
				} catch (Exception e) {
					Log.e("sosocam", "discover " + a[0] + ":" + a[1] + ": " + e);
				}
			}
			discovered = found;
		}, "ipcam-discover");
		t.setDaemon(true);
		t.start();
	}

	private static Properties settings() {
		if (settings == null) load_settings();
		return settings;
	}

	private static void load_settings() {
		Properties p = new Properties();
		try (Reader r = new FileReader(System.getProperty("sosocam.cameras", "stubs/camera/cameras.properties"))) {
			p.load(r);
		} catch (IOException e) {
			Log.e("sosocam", "camera settings: " + e);
		}
		settings = p;
	}

	/** {host, port, "relay" or ""} of "camera.<id>=<host>:<port>,<user>,<password>[,relay]", or null. */
	private static String[] address(String camera_id) {
		String v = settings().getProperty("camera." + camera_id);
		if (v == null) return null;
		String[] f = v.split(",");
		int colon = f[0].lastIndexOf(':');
		return new String[] {f[0].substring(0, colon).trim(), f[0].substring(colon + 1).trim(), f.length > 3 ? f[3].trim() : ""};
	}

	/** Calls the listeners on the main thread (at once when already there). */
	private static void fire(final Consumer<IPCamMgr_Listener> call) {
		Runnable r = () -> {
			for (IPCamMgr_Listener l : listeners) call.accept(l);
		};
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else new Handler(Looper.getMainLooper()).post(r);
	}
}
