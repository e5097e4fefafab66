package com.solbevex.uccam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.nio.file.Files;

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

	/** Job 5: guide pages swipe, a wrong SSID opens Wi-Fi settings once then toasts, the camera's SSID finds it for AddCamerabyReerApDialog. */
	@Test
	public void add_over_the_camera_wifi() {
		// The phone starts on Home-2G rather than the camera's network, so the first start press
		// is expected to send the user to the Wi-Fi settings.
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
		assertFalse(dots.getChildAt(0).isEnabled());
		int w = pages.getWidth();
		assertTrue(w > 0);
		swipe(pages, w * 0.8f, w * 0.2f);
		// The disabled dot marks the current page, so dot 1 being disabled means the swipe moved
		// to the second page.
		assertEquals("true false", dots.getChildAt(0).isEnabled() + " " + dots.getChildAt(1).isEnabled());
		idle(1000);
		// Drawing the screen makes the page views run computeScroll, which applies the scroller's
		// position; after that the pages sit one full width along.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(w, pages.getScrollX());

		click(screen, R.id.startBtn);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
		click(screen, R.id.startBtn);
		assertEquals(prompt.getString(R.string.connect_timeflys), ShadowToast.getTextOfLatestToast());
		shadowOf(wifi).setSSID("TimeFlys");
		click(screen, R.id.startBtn);
		wait_for("the camera found", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AddCamerabyReerApDialog);
		assertEquals(OK_ID, text(dialog.getWindow().getDecorView(), R.id.textview_camera_id));
	}

	/**
	 * The swipe is a down at from, then four moves 20 ms apart, each a quarter nearer, then an up
	 * at to 100 ms after the down. With from 384 and to 96 the moves land at 312, 240, 168 and 96,
	 * all at y 300.
	 */
	private static void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 300, 0));
	}
}
