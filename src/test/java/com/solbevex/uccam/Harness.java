package com.solbevex.uccam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solbevex.uccam.mainframe.CamListActivity;
import com.solbevex.uccam.mainframe.MainFrame;
import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.storage.CAMERA_INFO;
import com.sosocam.storage.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.AfterClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.CameraStandIn;

/**
 * Runs the app from its start in Robolectric against a camera stand-in of its own, on free ports:
 * OK_ID answers admin/admin, BAD_ID wants another password (the app is given admin), RELAY_ID is
 * reached through a relay, and LOST_ID is in no settings file, so it stays offline.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
	static final String OK_ID = "SOSO-123456-ABCDE", BAD_ID = "RCAM-654321-QWERT", RELAY_ID = "LCAM-111111-RELAY", LOST_ID = "YSTC-999999-LOSTX";
	static CameraStandIn standin;
	static Path settings;
	/** The MainFrame that start_app launched, to end it as Android does once it finishes. */
	static ActivityController<MainFrame> main;

	/** Starts a fresh camera stand-in; extra lines go to its settings file. */
	static void start_cameras(String... extra) {
		try {
			if (standin != null) standin.stop();
			Path update = Files.createTempFile("latest_apk", ".json");
			Files.writeString(update, "{\"version\":\"0.0.0.0.49\",\"change_log\":\"about:blank\",\"bin_url\":\"http://127.0.0.1/uccam.apk\"}");
			StringBuilder s = new StringBuilder()
				.append("camera.").append(OK_ID).append("=127.0.0.1:").append(free_port()).append(",admin,admin\n")
				.append("camera.").append(BAD_ID).append("=127.0.0.1:").append(free_port()).append(",admin,secret\n")
				.append("camera.").append(RELAY_ID).append("=127.0.0.1:").append(free_port()).append(",admin,admin,relay\n")
				.append("update.url=http://127.0.0.1:").append(free_port()).append("/latest_apk.json\n")
				.append("update.file=").append(update).append('\n');
			for (String line : extra) s.append(line).append('\n');
			settings = Files.createTempFile("cameras", ".properties");
			Files.writeString(settings, s);
			System.setProperty("sosocam.cameras", settings.toString());
			standin = CameraStandIn.start(settings);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static int free_port() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@AfterClass
	public static void stop_cameras() {
		if (standin != null) standin.stop();
		standin = null;
	}

	/** FileProvider keeps the first test's folders in a static cache; each test has folders of its own. */
	@Before
	public void fresh_file_provider() throws ReflectiveOperationException {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@After
	public void stop_app() {
		IPCamMgr.deinit();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Cameras saved by an earlier run of the app: alias, id, user, password. */
	static void saved_cameras(String... fields) {
		Storage.init(app());
		for (int i = 0; i < fields.length; i += 4) {
			CAMERA_INFO c = new CAMERA_INFO();
			c.setAlias(fields[i]);
			c.setId(fields[i + 1]);
			c.setUser(fields[i + 2]);
			c.setPwd(fields[i + 3]);
			Storage.add_camera(c);
		}
		Storage.save_cameras();
	}

	/** Launches the app as the launcher does, lets the welcome screen pass and returns MainFrame. */
	static MainFrame start_app() {
		Robolectric.buildActivity(LoginActivity.class).setup();
		idle(2000);
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertTrue(next.getComponent().getClassName().endsWith("MainFrame"));
		main = Robolectric.buildActivity(MainFrame.class, next).setup();
		return main.get();
	}

	static CamListActivity cam_list(MainFrame frame) {
		return (CamListActivity) frame.getLocalActivityManager().getCurrentActivity();
	}

	/** Starts the activity that the app last asked for, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Class<T> type) {
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertTrue("expected " + type.getSimpleName() + ", got " + next, next != null && next.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Runs what is due on the main thread, moving the clock on by ms. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits (real time) for the camera threads while the main thread keeps running. */
	static void wait_for(String what, BooleanSupplier done) {
		for (int i = 0; ; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out waiting for " + what, i < 750);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void wait_connected(String id) {
		wait_for(id + " connected", () -> IPCamMgr.get_camera(id) != null && IPCamMgr.get_camera(id).status() == IPCam.CONN_STATUS.CONNECTED);
	}

	/** The laid-out row i of a list. */
	static View item(ListView lv, int i) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv.getChildAt(i);
	}

	/** The list row showing the camera with this id (the list's header row left out). */
	static View row(CamListActivity list, String id) {
		ListView lv = list.findViewById(R.id.camlist);
		for (int i = 0; item(lv, i) != null; i++) {
			TextView t = lv.getChildAt(i).findViewById(R.id.camlist_item_info);
			if (t != null && t.getText().toString().equals(id)) return lv.getChildAt(i);
		}
		return null;
	}

	/** A tap on a camera's row, as the ListView passes it on (the header row counted). */
	static void tap(CamListActivity list, String id) {
		ListView lv = list.findViewById(R.id.camlist);
		View row = row(list, id);
		int p = lv.getPositionForView(row);
		lv.performItemClick(row, p, lv.getItemIdAtPosition(p));
	}

	/** Taps a button of the camera's row, opening the row's button panel first. */
	static void press(CamListActivity list, String id, int button) {
		if (row(list, id).findViewById(R.id.extension_setting).getVisibility() != View.VISIBLE) click(row(list, id), R.id.camlist_item_more);
		click(row(list, id), button);
	}

	static View decor(Activity a) {
		return a.getWindow().getDecorView();
	}

	static View latest_dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void click(View parent, int id) {
		assertTrue(parent.findViewById(id).performClick());
	}
}
