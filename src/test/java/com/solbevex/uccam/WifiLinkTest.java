/*
 * Drives the camera-adding flow under Robolectric, from the camera type menu through the link
 * options to the Wi-Fi prompt, against a CameraStandIn started from a settings file. The first
 * test swipes the guide pages, then presses start three times: on a foreign SSID, again on it, and
 * on "TimeFlys", ending at AddCamerabyReerApDialog. The second stops the CameraStandIn, leaves the
 * prompt mid-search, brings the camera back and checks that no dialog opens. The third feeds one
 * scan result straight into ChooseAP4SoundDialog.
 */
package com.solbevex.uccam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.util.Wifi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import standin.CameraStandIn;

public class WifiLinkTest extends Harness {
	/** On the camera's own Wi-Fi the phone finds exactly one camera. */
	@BeforeClass
	public static void cameras() throws IOException {
		settings = Files.createTempFile("cameras", ".properties");
		Files.writeString(settings, "camera." + OK_ID + "=127.0.0.1:" + free_port() + ",admin,admin\n");
		System.setProperty("sosocam.cameras", settings.toString());
		standin = CameraStandIn.start(settings);
	}

	/** guide pages swipe, a wrong SSID opens Wi-Fi settings once then toasts, the camera's SSID finds it for AddCamerabyReerApDialog. */
	@Test
	public void add_over_the_camera_wifi() {
		// The phone starts on a network other than the camera's, so the start button must first
		// refuse.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("Home-2G");
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		saved_cameras();
		start_app();
		Robolectric.buildActivity(CameraTypeMenu.class).setup().get().findViewById(R.id.layout_model0).performClick();
		follow(CameraLinkOptionsActivity.class).findViewById(R.id.image_wifi).performClick();
		WifiLinkPromptActivity prompt = follow(WifiLinkPromptActivity.class);
		View screen = prompt.getWindow().getDecorView();
		idle(0);
		ScrollLayout pages = prompt.findViewById(R.id.ScrollLayout);
		ViewGroup dots = prompt.findViewById(R.id.llayout);
		// A disabled dot marks the current page: on page 0 the first dot is disabled, and after
		// the swipe the second one is.
		assertFalse(dots.getChildAt(0).isEnabled());
		int w = pages.getWidth();
		assertTrue(w > 0);
		swipe(pages, w * 0.8f, w * 0.2f);
		assertEquals("true false", dots.getChildAt(0).isEnabled() + " " + dots.getChildAt(1).isEnabled());
		idle(1000);
		// Drawing the decor view gives the views the draw pass in which Android calls
		// computeScroll, so the page settles before its scroll offset is read.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// Page 1 scrolled fully into view sits exactly one page width to the right.
		assertEquals(w, pages.getScrollX());

		click(screen, R.id.startBtn);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
		click(screen, R.id.startBtn);
		// The second press on the same wrong SSID no longer opens settings but shows the
		// connect_timeflys toast.
		assertEquals(prompt.getString(R.string.connect_timeflys), ShadowToast.getTextOfLatestToast());
		// The same WifiInfo object is already the connection info, so changing its SSID changes
		// what the app reads.
		shadowOf(wifi).setSSID("TimeFlys");
		click(screen, R.id.startBtn);
		wait_for("the camera found", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AddCamerabyReerApDialog);
		assertEquals(OK_ID, text(dialog.getWindow().getDecorView(), R.id.textview_camera_id));
	}

	/** Back on the prompt while it still searches ends the search: a camera found later opens nothing. */
	@Test
	public void leaving_the_prompt_ends_the_search() throws InterruptedException {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("TimeFlys");
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// With the camera unreachable, the search started below cannot finish while the prompt is
		// still open.
		standin.stop();
		saved_cameras();
		start_app();
		Robolectric.buildActivity(CameraTypeMenu.class).setup().get().findViewById(R.id.layout_model0).performClick();
		follow(CameraLinkOptionsActivity.class).findViewById(R.id.image_wifi).performClick();
		ActivityController<WifiLinkPromptActivity> prompt = Robolectric.buildActivity(WifiLinkPromptActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
		click(decor(prompt.get()), R.id.startBtn);
		prompt.get().onBackPressed();
		prompt.pause().stop().destroy();
		// The camera comes back only after the prompt is destroyed, so anything it finds now would
		// arrive late.
		standin = CameraStandIn.start(settings);
		IPCamMgr.rediscover_cameras();
		wait_for("the camera found", () -> IPCamMgr.get_discovered_cameras_list().size() == 1);
		// Gives any late result time to be posted; idle(0) then runs it on the main thread before
		// the check that no dialog opened.
		Thread.sleep(1500);
		idle(0);
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** ChooseAP4SoundDialog lists the access points of a finished scan. */
	@Test
	public void scan_result_lists_the_access_points() {
		ScanResult ap = new ScanResult();
		ap.SSID = "Home-2G";
		ap.capabilities = "[WPA2-PSK-CCMP]";
		ap.level = -45;
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(ap));
		Wifi.init(app());
		// The dialog needs a live activity; an empty IPCamID extra is enough for the prompt to set
		// up.
		ChooseAP4SoundDialog dialog = new ChooseAP4SoundDialog(Robolectric.buildActivity(WifiLinkPromptActivity.class, new Intent().putExtra("IPCamID", "")).setup().get());
		dialog.show();
		dialog.on_wifi_scan_result(true);
		View row = item(dialog.findViewById(R.id.listview_wifi), 0);
		// The status column shows the auth derived from the capabilities "[WPA2-PSK-CCMP]" as
		// WPA2PSK.
		assertEquals("Home-2G WPA2PSK", text(row, R.id.wifi_alias) + " " + text(row, R.id.wifi_status));
		assertEquals(View.GONE, dialog.findViewById(R.id.layout_wifi_scanning).getVisibility());
	}

	/**
	 * Sends a horizontal drag at y=300: a down at from, four moves in quarter steps 20 ms apart,
	 * and an up at to after 100 ms. With w=480, from=384 and to=96, the moves land at 312, 240,
	 * 168 and 96.
	 */
	private static void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 300, 0));
	}
}
