/*
 * Stands in for the IP camera (and the app-update server): one HTTP server per camera of the
 * settings file, answering the CGIs of the camera stand-in protocol from a state kept in memory.
 * Run from the project root:  java stubs/camera/standin/CameraStandIn.java [settings-file]
 * (default stubs/camera/cameras.properties); it serves until the process is stopped.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class CameraStandIn {
	/** Parameters whose values are JSON arrays, kept as their JSON text. */
	private static final List<String> ARRAYS = List.of("record_schedule_list", "rf_devices_list");
	private static final String[] STATUS = {"alarm", "alarm_name", "tf_status", "tf_capacity", "tf_free",
		"recording", "wifi_power", "upgrade", "mjpg", "firmware", "tf_record_type"};

	private static class Cam {
		String id, user;
		InetSocketAddress addr;
		int index;
		final Map<String, Object> state = new ConcurrentHashMap<>();
		final List<Map<String, Object>> records = new CopyOnWriteArrayList<>();
		int tries = 5;
		long locked_until;
		volatile HttpServer server;
	}

	private final Map<String, Cam> cams = new LinkedHashMap<>();
	private final ThreadFactory daemon = r -> {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	};
	private final ExecutorService pool = Executors.newCachedThreadPool(daemon);
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon);
	private HttpServer update_server;
	private String update_url;
	private volatile boolean stopped;

	public static void main(String[] args) throws Exception {
		CameraStandIn s = start(Paths.get(args.length > 0 ? args[0] : "stubs/camera/cameras.properties"));
		for (Cam c : s.cams.values())
			System.out.println("camera " + c.id + " on http://" + c.addr.getHostString() + ":" + c.addr.getPort() + "/ (user " + c.user + ")");
		if (s.update_url != null) System.out.println("app update on " + s.update_url);
		Thread.currentThread().join();
	}

	/** Starts a server for each camera of the settings file (and the update server); returns at once. */
	public static CameraStandIn start(Path settings) {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(settings)) {
			p.load(r);
			CameraStandIn s = new CameraStandIn();
			TreeSet<String> keys = new TreeSet<>(p.stringPropertyNames());
			for (String key : keys) {
				if (!key.startsWith("camera.") || key.indexOf('.', 7) >= 0) continue;
				String[] f = p.getProperty(key).split(",");
				Cam c = new Cam();
				c.id = key.substring(7);
				int colon = f[0].trim().lastIndexOf(':');
				c.addr = new InetSocketAddress(f[0].trim().substring(0, colon), Integer.parseInt(f[0].trim().substring(colon + 1)));
				c.user = f[1].trim();
				c.index = s.cams.size();
				defaults(c, f[2].trim());
				s.cams.put(c.id, c);
			}
			for (String key : keys) {
				int dot = key.indexOf('.', 7);
				Cam c = key.startsWith("camera.") && dot > 0 ? s.cams.get(key.substring(7, dot)) : null;
				if (c == null) continue;
				String name = key.substring(dot + 1), value = p.getProperty(key).trim();
				c.state.put(name, c.state.get(name) instanceof Integer ? (Object) Integer.valueOf(value) : value);
			}
			for (Cam c : s.cams.values()) s.serve(c);
			if (p.getProperty("update.url") != null) s.serve_update(p.getProperty("update.url"), p.getProperty("update.file"));
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		stopped = true;
		for (Cam c : cams.values()) c.server.stop(0);
		if (update_server != null) update_server.stop(0);
		timer.shutdownNow();
		pool.shutdownNow();
	}

	/** The live, mutable state of a camera: its parameters, status values and TF records ("records"). */
	public Map<String, Object> state(String camera_id) {
		return cams.get(camera_id).state;
	}

	private static void defaults(Cam c, String pwd) {
		Map<String, Object> s = c.state;
		for (String n : new String[] {"brightness", "contrast", "hue", "saturation", "sharpness"}) {
			s.put(n, 128);
			s.put(n + "_min", 0);
			s.put(n + "_max", 255);
			s.put(n + "_default", 128);
		}
		// Every camera starts from these fixed values; only pwd1 comes from the camera's settings
		// line, and keys of the form camera.<id>.<name> are applied afterwards, parsed as Integer
		// where the default is an Integer.
		Object[] kv = {"flip", 0, "power_frequency", 1, "pan", 180, "tilt", 45, "arm_schedule", 2,
			"alarm_mail", 1, "alarm_mail_images", 3, "alarm", "NONE", "alarm_name", "Front door",
			"record_schedule_list", "[]", "rf_devices_list", "[{\"id\":1,\"name\":\"Front door\",\"type\":\"RF_MAGNETIC\"}]",
			"https", 0, "wifi_ssid", "Home-2G", "wifi_auth", 3, "wifi_wpapsk", "12345678", "pwd1", pwd,
			"pwd2", "", "group2", 0, "firmware", "1.2.3", "upgrade", 0, "tf_status", "READY",
			"tf_capacity", 7580, "tf_free", 63, "recording", 0, "wifi_power", 72, "mjpg", 0,
			"tf_record_type", "NORMAL"};
		for (int i = 0; i < kv.length; i += 2) s.put((String) kv[i], kv[i + 1]);
		long now = System.currentTimeMillis() / 1000;
		int[] lengths = {20, 45, 90};
		for (int i = 0; i < lengths.length; i++) {
			long t = now - 3600L * (i + 1);
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("name", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(t * 1000)) + ".rec");
			r.put("t", t);
			r.put("length", lengths[i]);
			c.records.add(r);
		}
		s.put("records", c.records);
	}

	private void serve(Cam c) {
		if (stopped) return;
		try {
			HttpServer server = HttpServer.create(c.addr, 0);
			server.createContext("/", ex -> {
				try {
					handle(c, ex);
				} catch (RuntimeException e) {
					send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					ex.close();
				}
			});
			server.setExecutor(pool);
			server.start();
			c.server = server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void serve_update(String url, String file) throws IOException {
		update_url = url;
		URI u = URI.create(url);
		Path dir = Paths.get(file).toAbsolutePath().getParent();
		update_server = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort()), 0);
		update_server.createContext("/", ex -> {
			try {
				String path = ex.getRequestURI().getPath();
				Path f = path.equals(u.getPath()) ? Paths.get(file).toAbsolutePath() : dir.resolve(path.substring(1)).normalize();
				String n = f.getFileName().toString();
				String type = n.endsWith(".json") ? "application/json" : n.endsWith(".html") ? "text/html; charset=utf-8"
					: n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
				if (f.startsWith(dir) && Files.isRegularFile(f)) send(ex, 200, type, Files.readAllBytes(f));
				else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		update_server.setExecutor(pool);
		update_server.start();
	}

	/** The camera is away for 3 s: its server closes (connections refused), then opens again. */
	private void reboot(Cam c) {
		// A reboot only closes this camera's HTTP server after 100 ms and opens it again 3 s
		// later, so connections are refused meanwhile; the state map is kept, so parameters set
		// before the reboot are still there afterwards.
		timer.schedule(() -> {
			c.server.stop(0);
			timer.schedule(() -> serve(c), 3, TimeUnit.SECONDS);
		}, 100, TimeUnit.MILLISECONDS);
	}

	private void handle(Cam c, HttpExchange ex) throws IOException {
		String cgi = ex.getRequestURI().getPath().substring(1);
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		Map<String, Object> s = c.state;
		if (cgi.equals("discover.cgi")) {
			answer(ex, 0, "id", c.id);
			return;
		}
		boolean auth = c.user.equals(q.get("user")) && String.valueOf(s.get("pwd1")).equals(q.get("pwd"));
		if (cgi.equals("check_user.cgi")) {
			check_user(c, ex, auth);
			return;
		}
		boolean image = cgi.equals("snapshot.cgi") || cgi.equals("alarm_snapshots.cgi") || cgi.equals("record_frame.cgi");
		if (!auth) {
			if (image) send(ex, 401, "text/plain", "bad auth".getBytes(StandardCharsets.UTF_8));
			else answer(ex, 1);
			return;
		}
		q.remove("user");
		q.remove("pwd");
		q.remove("json");
		boolean ready = "READY".equals(s.get("tf_status"));
		long now = System.currentTimeMillis();
		switch (cgi) {
		case "get_status.cgi": {
			Map<String, Object> m = new LinkedHashMap<>();
			for (String n : STATUS) m.put(n, s.get(n));
			if (!String.valueOf(s.get("alarm")).startsWith("RF_")) m.put("alarm_name", "");
			answer(ex, 0, m);
			break;
		}
		case "get_params.cgi": {
			Map<String, Object> m = new LinkedHashMap<>();
			for (String n : q.keySet()) if (s.containsKey(n)) m.put(n, s.get(n));
			answer(ex, 0, m);
			break;
		}
		case "set_params.cgi":
			set_params(c, ex, q);
			break;
		case "unplug_tf.cgi":
			if ("NONE".equals(s.get("tf_status"))) {
				answer(ex, 3);
				break;
			}
			s.put("tf_status", "NONE");
			s.put("recording", 0);
			answer(ex, 0);
			break;
		case "format_tf.cgi":
			if ("NONE".equals(s.get("tf_status"))) {
				answer(ex, 3);
				break;
			}
			s.put("tf_status", "CHECK");
			c.records.clear();
			// Formatting clears the records at once and shows CHECK for 2 s, then READY with
			// tf_free set to 100; tf_capacity stays as it was.
			timer.schedule(() -> {
				s.put("tf_status", "READY");
				s.put("tf_free", 100);
			}, 2, TimeUnit.SECONDS);
			answer(ex, 0);
			break;
		case "ptz_control.cgi": {
			int step = Integer.parseInt(q.getOrDefault("step", "1"));
			int pan = (Integer) s.get("pan"), tilt = (Integer) s.get("tilt");
			switch (q.getOrDefault("command", "")) {
			case "UP": tilt = Math.min(90, tilt + step); break;
			case "DOWN": tilt = Math.max(0, tilt - step); break;
			case "LEFT": pan = Math.max(0, pan - step); break;
			case "RIGHT": pan = Math.min(360, pan + step); break;
			default: answer(ex, 2); return;
			}
			s.put("pan", pan);
			s.put("tilt", tilt);
			answer(ex, 0);
			break;
		}
		case "snapshot.cgi": {
			boolean sub = "1".equals(q.get("stream"));
			int w = sub ? 320 : 640, h = sub ? 180 : 360;
			// The picture is a drawn frame (see frame), 640×360 or 320×180 for stream=1, not a
			// sensor image; its bar moves one pixel per 40 ms of wall clock and wraps at w - w/20,
			// which is 608 for the main stream.
			send(ex, 200, "image/jpeg", frame(c, w, h, now / 1000, (int) (now / 40 % (w - w / 20)), sub ? 1 : 0));
			break;
		}
		case "alarm_snapshots.cgi": {
			int n = number(q.get("number"), 0);
			if (n < 1 || n > 10) send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
			else send(ex, 200, "image/jpeg", frame(c, 640, 360, n * 7, n * 50, 2));
			break;
		}
		case "wifi_scan.cgi":
			// The scan answer is fixed: the same three access points on every call, whatever the
			// surroundings.
			answer(ex, 0, "aps", List.of(
				ap("Home-2G", "00:11:22:33:44:55", 80, 3), ap("Office", "00:11:22:33:44:66", 55, 2), ap("Guest", "00:11:22:33:44:77", 30, 0)));
			break;
		case "search_record.cgi": {
			if (!ready) {
				answer(ex, 3);
				break;
			}
			List<Map<String, Object>> list = new ArrayList<>(c.records);
			list.sort((a, b) -> Long.compare((Long) b.get("t"), (Long) a.get("t")));
			answer(ex, 0, "record", list);
			break;
		}
		case "del_record.cgi":
			if (!ready) answer(ex, 3);
			else answer(ex, c.records.removeIf(r -> r.get("name").equals(q.get("name"))) ? 0 : 2);
			break;
		case "record_frame.cgi": {
			Map<String, Object> r = record(c, q.get("name"));
			int t = number(q.get("t"), -1);
			if (r == null || t < 0 || t >= (Integer) r.get("length"))
				send(ex, 404, "text/plain", "no such frame".getBytes(StandardCharsets.UTF_8));
			else send(ex, 200, "image/jpeg", frame(c, 640, 360, (Long) r.get("t") + t, t * 16 % 608, 3));
			break;
		}
		default:
			send(ex, 404, "text/plain", "unknown cgi".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void check_user(Cam c, HttpExchange ex, boolean auth) throws IOException {
		long now = System.currentTimeMillis();
		int tries;
		long wait;
		synchronized (c) {
			if (c.locked_until != 0 && now >= c.locked_until) {
				c.locked_until = 0;
				c.tries = 5;
			}
			if (c.locked_until == 0 && auth) c.tries = 5;
			else if (c.locked_until == 0 && --c.tries == 0) c.locked_until = now + 60000;
			tries = c.tries;
			wait = c.locked_until == 0 ? 0 : (c.locked_until - now + 999) / 1000;
		}
		if (auth && wait == 0) answer(ex, 0);
		else answer(ex, 1, "times_of_retry_auth", tries, "delay_of_retry_auth", wait);
	}

	private void set_params(Cam c, HttpExchange ex, Map<String, String> q) throws IOException {
		Map<String, Object> s = c.state, changes = new LinkedHashMap<>();
		boolean reboot = false, upgrade = false;
		for (Map.Entry<String, String> e : q.entrySet()) {
			String n = e.getKey(), v = e.getValue();
			Object cur = s.get(n);
			if (n.equals("save") || n.startsWith("reinit_")) continue;
			if (n.equals("reboot")) reboot |= v.equals("1");
			else if (n.equals("upgrade")) {
				if (!v.equals("1")) continue;
				if (!Integer.valueOf(1).equals(s.get("upgrade"))) {
					answer(ex, 3);
					return;
				}
				upgrade = true;
			} else if (cur instanceof Integer) {
				try {
					changes.put(n, Integer.valueOf(v.trim()));
				} catch (NumberFormatException x) {
					answer(ex, 2);
					return;
				}
			} else if (cur != null && !n.equals("records") || n.startsWith("wifi_")) {
				if (ARRAYS.contains(n) && !v.trim().startsWith("[")) {
					answer(ex, 2);
					return;
				}
				changes.put(n, v);
			} else {
				answer(ex, 2);
				return;
			}
		}
		s.putAll(changes);
		if (changes.containsKey("record_schedule_list")) {
			boolean any = !String.valueOf(changes.get("record_schedule_list")).replaceAll("\\s", "").equals("[]");
			s.put("recording", any && "READY".equals(s.get("tf_status")) ? 1 : 0);
		}
		if (upgrade) {
			// The upgrade only adds one to the last dotted part of the firmware text, so 1.2.3
			// becomes 1.2.4; a non-numeric last part throws, and the handler then answers 500.
			String[] v = String.valueOf(s.get("firmware")).split("\\.");
			v[v.length - 1] = String.valueOf(Integer.parseInt(v[v.length - 1]) + 1);
			s.put("firmware", String.join(".", v));
			s.put("upgrade", 0);
		}
		answer(ex, 0);
		if (reboot || upgrade) reboot(c);
	}

	private static Map<String, Object> record(Cam c, String name) {
		for (Map<String, Object> r : c.records) if (r.get("name").equals(name)) return r;
		return null;
	}

	private static Map<String, Object> ap(String ssid, String mac, int quality, int auth) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ssid", ssid);
		m.put("mac", mac);
		m.put("quality", quality);
		m.put("auth", auth);
		return m;
	}

	/**
	 * A plain frame: its colour follows the second, the camera and the kind of picture (tint), with a
	 * white bar at bar_x and a white square that mark mirror and flip; brightness lights it.
	 */
	private static byte[] frame(Cam c, int w, int h, long second, int bar_x, int tint) throws IOException {
		int flip = (Integer) c.state.get("flip");
		float light = Math.max(0, Math.min(255, (Integer) c.state.get("brightness"))) / 255f;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(((second * 29 + c.index * 120 + tint * 45) % 360) / 360f, 0.7f, 0.1f + 0.9f * light));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		int m = h / 6, bw = w / 20;
		g.fillRect((flip & 1) != 0 ? w - 2 * m : m, (flip & 2) != 0 ? h - 2 * m : m, m, m);
		g.fillRect((flip & 1) != 0 ? w - bar_x - bw : bar_x, (flip & 2) != 0 ? h / 2 : 0, bw, h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private static int number(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null) return q;
		for (String part : raw.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String n = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
			q.put(URLDecoder.decode(n, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static void answer(HttpExchange ex, int error, Object... kv) throws IOException {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		answer(ex, error, m);
	}

	private static void answer(HttpExchange ex, int error, Map<String, Object> values) throws IOException {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("error", error);
		m.putAll(values);
		send(ex, 200, "application/json", json(null, m).getBytes(StandardCharsets.UTF_8));
	}

	private static String json(String key, Object v) {
		if (v instanceof String && ARRAYS.contains(key == null ? "" : key)) return (String) v;
		if (v instanceof Number) return v.toString();
		StringBuilder b = new StringBuilder();
		if (v instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(null, e.getKey())).append(':').append(json((String) e.getKey(), e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (v instanceof List) {
			for (Object o : (List<?>) v) b.append(b.length() == 0 ? "[" : ",").append(json(null, o));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		b.append('"');
		for (char ch : String.valueOf(v).toCharArray()) {
			if (ch == '"' || ch == '\\') b.append('\\').append(ch);
			else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
			else b.append(ch);
		}
		return b.append('"').toString();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}
}
