/*
 * Drives LiveActivity for a connected camera. It covers video, the stream switch, audio and
 * press-to-talk, snapshots, recording and its timer, orientation, and pan and tilt by swipe. It
 * also covers the picture and image popups and closing on pause, process loss and disconnect.
 * open_live grants the audio and storage permissions, saves the camera as Door, starts the list
 * and waits for the connection. It then taps the row and waits until video plays. Each control is
 * checked in the UI and in the camera's state: IPCam play statuses, files in the album folder, or
 * values in standin's state map that wait_state polls.
 */
package com.solbevex.uccam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.solbevex.uccam.function.LiveActivity;
import com.solbevex.uccam.mainframe.CamListActivity;
import com.solbevex.uccam.ui.common.MyCheckBox;
import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcam.IPCam.PLAY_STATUS;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.storage.Storage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

public class LiveViewTest extends Harness {
	@BeforeClass
	public static void cameras() {
		start_cameras();
	}

	static LiveActivity open_live(String id) {
		// Granted first, so the live view's audio and recording paths run without a permission
		// prompt.
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		saved_cameras("Door", id, "admin", "admin");
		CamListActivity list = cam_list(start_app());
		wait_connected(id);
		tap(list, id);
		LiveActivity live = follow(LiveActivity.class);
		// Returns only once video plays, so tests can read frames and controls right away.
		wait_for("video", () -> IPCamMgr.get_camera(id).video_status() == PLAY_STATUS.PLAYING);
		return live;
	}

	/** A touch at (x, y) of v, given to its window as the screen would. */
	static void touch(View v, int action, float x, float y) {
		// Turns view-relative x, y into window coordinates, since the root view dispatches by
		// position in the window.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The event goes through the root view, so both the view's own touch handling and any
		// parent that intercepts get it.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0));
	}

	/**
	 * Only a down and an up with no moves, so the gesture is judged from the two points alone.
	 */
	static void swipe(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	static void wait_state(String name, Object value) {
		Map<String, Object> s = standin.state(OK_ID);
		// The map is read again on each check; value is the expected boxed value, so an Integer
		// expectation matches only an equal Integer.
		wait_for(name + "=" + value, () -> value.equals(s.get(name)));
	}

	static int drawable(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Keeps only names ending in ext.
	 */
	static File[] files(File dir, String ext) {
		return dir.listFiles((d, n) -> n.endsWith(ext));
	}

	/** video, stream switch, audio, press to talk (lifted or cancelled), snapshot, recording with its timer (and its carry), landscape, pan and tilt. */
	@Test
	public void live_view_plays_and_controls_the_camera() {
		LiveActivity live = open_live(OK_ID);
		IPCam cam = IPCamMgr.get_camera(OK_ID);
		View screen = live.getWindow().getDecorView();
		View video = live.findViewById(R.id.surface_view);
		Bitmap shot = Bitmap.createBitmap(video.getWidth(), video.getHeight(), Bitmap.Config.ARGB_8888);
		video.draw(new Canvas(shot));
		// A pixel near the bottom middle of the drawn surface must not be black, which shows that
		// a frame reached the view.
		assertNotEquals(Color.BLACK, shot.getPixel(shot.getWidth() / 2, shot.getHeight() - 2));

		click(screen, R.id.play_change_screen1);
		// The selected stream label turns white.
		assertEquals(Color.WHITE, ((TextView) live.findViewById(R.id.play_change_screen_hi)).getCurrentTextColor());
		wait_for("stream 1", () -> cam.video_status() == PLAY_STATUS.PLAYING);

		click(screen, R.id.audio1);
		assertEquals(PLAY_STATUS.PLAYING, cam.audio_status());
		assertEquals(R.drawable.control_audio_active, drawable(screen, R.id.control_audio1));
		View talk = live.findViewById(R.id.linear_speak);
		// Pressing talk stops listening while speaking and shows a popup; lifting restores audio,
		// and a cancel also ends the speaking.
		touch(talk, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(PLAY_STATUS.PLAYING, cam.speak_status());
		assertEquals(PLAY_STATUS.STOPPED, cam.audio_status());
		PopupWindow talking = shadowOf(app()).getLatestPopupWindow();
		assertTrue(talking.isShowing());
		touch(talk, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(PLAY_STATUS.STOPPED, cam.speak_status());
		assertFalse(talking.isShowing());
		assertEquals(PLAY_STATUS.PLAYING, cam.audio_status());
		touch(talk, MotionEvent.ACTION_DOWN, 10, 10);
		touch(talk, MotionEvent.ACTION_CANCEL, 10, 10);
		assertEquals(PLAY_STATUS.STOPPED, cam.speak_status());
		assertFalse(talking.isShowing());

		File album = new File(Storage.get_album_folder2(OK_ID));
		click(screen, R.id.linear_snapshot);
		wait_for("snapshot", () -> app().getString(R.string.snapshot_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(files(album, ".jpg")[0].length() > 0);

		click(screen, R.id.linear_record);
		TextView time = live.findViewById(R.id.record_time), time2 = live.findViewById(R.id.record_time2);
		assertEquals(View.VISIBLE, time.getVisibility());
		// The timer counts up from 00:00:00 once a second.
		wait_for("00:00:01", () -> time.getText().toString().equals("00:00:01"));
		wait_for("00:00:02", () -> time.getText().toString().equals("00:00:02"));
		// With min and sec set to 59, the next tick must carry into 01:00:00, which checks the
		// minutes-to-hours carry without an hour's wait.
		ReflectionHelpers.setField(live, "min", 59);
		ReflectionHelpers.setField(live, "sec", 59);
		wait_for("the carry into hours", () -> time.getText().toString().equals("01:00:00"));
		// The recording is the .mjpg in the album, and it must keep growing while recording runs.
		File rec = files(album, ".mjpg")[0];
		long grown = rec.length();
		wait_for("the recording to grow", () -> rec.length() > grown);

		// Landscape hides the toolbar and shows the landscape toolbar and the second timer.
		click(screen, R.id.change_screen1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
		assertEquals(View.GONE, live.findViewById(R.id.toolbar).getVisibility());
		assertEquals(View.VISIBLE, live.findViewById(R.id.landscape_toolbar).getVisibility());
		assertEquals(View.VISIBLE, time2.getVisibility());
		click(screen, R.id.control_screen2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
		assertEquals(View.VISIBLE, live.findViewById(R.id.toolbar).getVisibility());

		// Stopping hides the timer and resets it to 00:00:00.
		click(screen, R.id.linear_record);
		assertEquals(View.GONE, time.getVisibility());
		assertEquals("00:00:00", time.getText().toString());
		long recorded = rec.length();
		// A second recording starts a fresh count; the first file's length stays the same, so that
		// file is not written to again.
		click(screen, R.id.linear_record);
		wait_for("a new count", () -> time.getText().toString().equals("00:00:01"));
		click(screen, R.id.linear_record);
		assertEquals(recorded, rec.length());

		// A mostly horizontal swipe of 200 pixels must bring pan to 200, and a mostly vertical one
		// of 200 must bring tilt to 65.
		swipe(video, 20, 20, 220, 30);
		wait_state("pan", 200);
		swipe(video, 20, 220, 30, 20);
		wait_state("tilt", 65);
	}

	/** leaving the screen ends the recording with its timer and marker; a live view brought back for a camera the app no longer has closes. */
	@Test
	public void leaving_the_live_view_ends_the_recording() {
		LiveActivity live = open_live(OK_ID);
		TextView time = live.findViewById(R.id.record_time);
		click(decor(live), R.id.linear_record);
		wait_for("00:00:01", () -> time.getText().toString().equals("00:00:01"));
		Instrumentation user = ShadowInstrumentation.getInstrumentation();
		// Pausing ends the recording, so after resume the timer is hidden and the button starts a
		// new recording.
		user.callActivityOnPause(live);
		user.callActivityOnResume(live);
		assertEquals(View.GONE, time.getVisibility());
		click(decor(live), R.id.linear_record);
		assertEquals(live.getString(R.string.record_started), ShadowToast.getTextOfLatestToast());

		// Android ends the app's process in the background, then brings the live view back alone.
		IPCamMgr.deinit();
		// Rebuilt from the same intent after IPCamMgr.deinit, the live view must finish itself
		// because the camera is gone; it is run through to destroy.
		LiveActivity again = Robolectric.buildActivity(LiveActivity.class, live.getIntent()).setup().pause().stop().destroy().get();
		assertTrue(again.isFinishing());
	}

	/** the brightness and hue bars show and reach the camera, as do the mirror/flip boxes; restore puts the defaults back. */
	@Test
	public void picture_parameters_reach_the_camera_and_restore() {
		// The values are set before the screen opens, so the bars must show 90 and 60 as read from
		// the camera.
		standin.state(OK_ID).put("brightness", 90);
		standin.state(OK_ID).put("hue", 60);
		standin.state(OK_ID).put("flip", 0);
		LiveActivity live = open_live(OK_ID);
		click(live.getWindow().getDecorView(), R.id.light);
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		SeekBar bri = popup.findViewById(R.id.bar_bri), hue = popup.findViewById(R.id.bar_hue);
		wait_for("the camera's brightness and hue", () -> bri.getProgress() == 90 && hue.getProgress() == 60);
		bri.setProgress(200);
		wait_state("brightness", 200);
		hue.setProgress(30);
		wait_state("hue", 30);
		// Mirror gives flip 1 and adding flip gives 3; restore puts back 128, 128 and 0 and
		// unchecks mirror.
		popup.findViewById(R.id.cb_mirror).performClick();
		wait_state("flip", 1);
		popup.findViewById(R.id.cb_flip).performClick();
		wait_state("flip", 3);
		click(popup, R.id.bt_restore);
		wait_state("brightness", 128);
		wait_state("hue", 128);
		wait_state("flip", 0);
		assertFalse(((CheckBox) popup.findViewById(R.id.cb_mirror)).isChecked());
	}

	/** The image popup: the camera's flip and power frequency shown, the flip bit sum and the frequency mapping sent back. */
	@Test
	public void image_settings_map_flip_and_power_frequency() {
		// flip 2 must show as inversion checked and mirror unchecked, and power_frequency 0 must
		// show at spinner position 1.
		standin.state(OK_ID).put("flip", 2);
		standin.state(OK_ID).put("power_frequency", 0);
		LiveActivity live = open_live(OK_ID);
		click(live.getWindow().getDecorView(), R.id.image);
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		MyCheckBox mirror = popup.findViewById(R.id.set_mirror), inversion = popup.findViewById(R.id.set_inversion);
		Spinner frequency = popup.findViewById(R.id.spinner_frequency);
		wait_for("the camera's settings", () -> inversion.isChecked() && !mirror.isChecked() && frequency.getSelectedItemPosition() == 1);
		// The clicks take flip from 2 to 3 (mirror on), then 1 (inversion off), then 0 (mirror
		// off).
		mirror.performClick();
		wait_state("flip", 3);
		inversion.performClick();
		wait_state("flip", 1);
		mirror.performClick();
		wait_state("flip", 0);
		// Spinner position 0 sends 1 and position 2 sends 2; each selection gets a short idle
		// before the wait.
		frequency.setSelection(0);
		idle(100);
		wait_state("power_frequency", 1);
		frequency.setSelection(2);
		idle(100);
		wait_state("power_frequency", 2);
	}

	/** a camera that goes away shows the disconnect dialog, and the live view closes 2 s later. */
	@Test
	public void disconnect_dialog_closes_the_live_view() {
		LiveActivity live = open_live(RELAY_ID);
		// Sending reboot=1 makes RELAY_ID drop its connection.
		IPCamMgr.get_camera(RELAY_ID).set_params("reboot=1", null);
		wait_for("the disconnect dialog", () -> ShadowDialog.getLatestDialog() instanceof CameraDisconnectedDialog);
		assertEquals(live.getString(R.string.camera_disconnected), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textview_prompt));
		// The dialog shows first, and the screen finishes only after 2 s.
		assertFalse(live.isFinishing());
		idle(2000);
		assertTrue(live.isFinishing());
	}
}
