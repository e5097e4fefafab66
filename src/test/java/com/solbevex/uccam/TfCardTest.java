/*
 * Tests for a camera's memory-card features: the TF button on a camera row, the record-settings
 * dialog with its schedule, playback, format and eject actions, the card's record list, and
 * playback in TFFilePlayActivity. The class setup adds three cameras on free local ports. REC_ID
 * is used for the settings actions, BUSY_ID reports tf_status CHECK for the busy toast, and
 * PLAY_ID is used for the speed test; OK_ID serves the list-and-play test. Assertions read both
 * the app side (IPCamMgr's IPCam objects and the views) and the camera side through
 * standin.state(id), whose "records" list the tests also edit. record_list() chains app start,
 * connection, the settings dialog and the playback button, then waits until the list shows every
 * record.
 */
package com.solbevex.uccam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.solbevex.uccam.mainframe.CamListActivity;
import com.solbevex.uccam.mainframe.CamTFCardFileListActivity;
import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcam.IPCam.TF_RECORD_STATUS;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.storage.ALBUM_ITEM;
import com.sosocam.storage.Storage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TfCardTest extends Harness {
	static final String REC_ID = "TFRC-100001-SCHED", BUSY_ID = "TFRC-100002-CHECK", PLAY_ID = "TFRC-100003-PLAYS";

	@BeforeClass
	public static void cameras() throws IOException {
		start_cameras("camera." + REC_ID + "=127.0.0.1:" + free_port() + ",admin,admin",
			"camera." + BUSY_ID + "=127.0.0.1:" + free_port() + ",admin,admin", "camera." + BUSY_ID + ".tf_status=CHECK",
			"camera." + PLAY_ID + "=127.0.0.1:" + free_port() + ",admin,admin");
	}

	private static View record_settings(CamListActivity list, String id) {
		press(list, id, R.id.rb_tf_setting);
		return latest_dialog();
	}

	private static void wait_answer(View dialog) {
		// The set_camera_ok prompt marks that the camera accepted the command sent from the
		// dialog.
		wait_for("the camera's answer", () -> text(dialog, R.id.textview_prompt).equals(app().getString(R.string.set_camera_ok)));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> records(String id) {
		return (List<Map<String, Object>>) standin.state(id).get("records");
	}

	/** From the app's start to the camera's TF record list (TF button, playback). */
	private static ListView record_list(String id) {
		saved_cameras("Cam", id, "admin", "admin");
		CamListActivity list = cam_list(start_app());
		wait_connected(id);
		click(record_settings(list, id), R.id.button_playback);
		ListView lv = follow(CamTFCardFileListActivity.class).findViewById(R.id.tf_file_list);
		// Done once the adapter count equals the camera's record count; with one fewer row the
		// wait goes on.
		wait_for("the records", () -> lv.getAdapter().getCount() == records(id).size());
		return lv;
	}

	private static TFFilePlayActivity play(ListView lv, int i) {
		lv.performItemClick(item(lv, i), i, i);
		return follow(TFFilePlayActivity.class);
	}

	private static void wait_playing(IPCam cam, SeekBar bar, int length) {
		// The bar's maximum equals the record's length in seconds, so this confirms which record
		// is playing, not only that one is.
		wait_for("playing a " + length + " s record", () -> cam.tf_record_status() == TF_RECORD_STATUS.PLAYING && bar.getMax() == length);
	}

	/** the TF button's toasts, and the record settings: schedule on and off, playback, format after confirmation, eject. */
	@Test
	public void record_settings_dialog() {
		saved_cameras("Rec", REC_ID, "admin", "admin", "Busy", BUSY_ID, "admin", "admin", "Lost", LOST_ID, "admin", "admin");
		CamListActivity list = cam_list(start_app());
		wait_connected(REC_ID);
		wait_connected(BUSY_ID);
		press(list, BUSY_ID, R.id.rb_tf_setting);
		// BUSY_ID's CHECK card status gives the busy toast, and the lost camera gives the
		// disconnected toast; neither opens the dialog.
		assertEquals(list.getString(R.string.tf_button_busy), ShadowToast.getTextOfLatestToast());
		press(list, LOST_ID, R.id.rb_tf_setting);
		assertEquals(list.getString(R.string.cant_do_when_camera_disconnected), ShadowToast.getTextOfLatestToast());
		Map<String, Object> cam = standin.state(REC_ID);

		View d = record_settings(list, REC_ID);
		click(d, R.id.button_start);
		wait_answer(d);
		assertEquals(1, cam.get("recording"));
		assertTrue(cam.get("record_schedule_list").toString().contains("\"day\":127"));
		// After its OK prompt the dialog closes itself within 2 s.
		idle(2000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// d is reassigned to the newly opened dialog before its stop answer is awaited.
		click(d = record_settings(list, REC_ID), R.id.button_stop);
		wait_answer(d);
		assertEquals(0, cam.get("recording"));
		// Stopping clears the schedule to an empty JSON array.
		assertEquals("[]", cam.get("record_schedule_list"));

		click(record_settings(list, REC_ID), R.id.button_playback);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		follow(CamTFCardFileListActivity.class);

		d = record_settings(list, REC_ID);
		click(d, R.id.button_format);
		// The first format tap only asks for confirmation; the card still holds its 3 records
		// until format_sure is tapped.
		assertEquals(list.getString(R.string.formating_tf_sure), text(d, R.id.textview_prompt));
		assertEquals(3, records(REC_ID).size());
		click(d, R.id.button_format_sure);
		wait_answer(d);
		assertTrue(records(REC_ID).isEmpty());
		IPCam ipcam = IPCamMgr.get_camera(REC_ID);
		// The app learns the card's new state asynchronously, so the wait polls until it sees
		// READY with 100 free.
		wait_for("the formatted card", () -> ipcam.tf_status() == IPCam.TF_STATUS.READY && ipcam.tf_free() == 100);

		click(d = record_settings(list, REC_ID), R.id.button_eject);
		wait_answer(d);
		assertEquals("NONE", cam.get("tf_status"));
		wait_for("no card", () -> ipcam.tf_status() == IPCam.TF_STATUS.NONE);
		press(list, REC_ID, R.id.rb_tf_setting);
		// With no card present, the TF button now gives the hint toast instead of opening the
		// dialog.
		assertEquals(list.getString(R.string.tf_button_hint), ShadowToast.getTextOfLatestToast());
	}

	/** the card's records listed, played (pause, previous/next, seek, the next one at the end, download, ended by leaving) and one deleted; an old-type record plays without bars and closes at its end. */
	@Test
	public void tf_records_play_and_delete() throws IOException {
		ListView lv = record_list(OK_ID);
		List<Map<String, Object>> recs = records(OK_ID);
		// The list shows the record's "t" value, read as seconds and multiplied by 1000 to
		// milliseconds, in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((Long) recs.get(0).get("t") * 1000)), text(item(lv, 0), R.id.tf_item_time));
		// Lengths are shown as minutes and seconds: 20 s gives 00:20 and 90 s gives 01:30.
		assertEquals("00:20", text(item(lv, 0), R.id.tf_item_length));
		assertEquals("01:30", text(item(lv, 2), R.id.tf_item_length));

		TFFilePlayActivity p = play(lv, 0);
		IPCam cam = IPCamMgr.get_camera(OK_ID);
		SeekBar bar = p.findViewById(R.id.SeekBar);
		wait_playing(cam, bar, 20);
		click(decor(p), R.id.record_play_pause);
		assertEquals(TF_RECORD_STATUS.PAUSING, cam.tf_record_status());
		click(decor(p), R.id.record_play_pause);
		assertEquals(TF_RECORD_STATUS.PLAYING, cam.tf_record_status());
		// Record 1 is 45 s long, so the bar maximum changes from 20 to 45 and back when previous
		// is tapped.
		click(decor(p), R.id.next_record_btn);
		wait_playing(cam, bar, 45);
		click(decor(p), R.id.preview_record_btn);
		wait_playing(cam, bar, 20);

		// Seeking to 18 of 20 s leaves one or two seconds, so the display reads 00:18 or 00:19; at
		// the end, playback moves on to the 45 s record by itself.
		bar.setProgress(18);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		wait_for("the seek", () -> text(decor(p), R.id.duration_time).matches("00:1[89] - 00:20"));
		wait_playing(cam, bar, 45);

		click(decor(p), R.id.record_file_download);
		// While a download runs, the speed bar is hidden.
		assertEquals(View.INVISIBLE, p.findViewById(R.id.tf_speed_bar).getVisibility());
		String folder = Storage.get_album_folder2(OK_ID);
		wait_for("downloaded frames", () -> Storage.get_local_records_list2(OK_ID).size() == 1 && Storage.get_local_records_list2(OK_ID).get(0).getSize() > 0);
		// The second tap stops the download, and the test then checks the saved clip's folder,
		// extension and first byte.
		click(decor(p), R.id.record_file_download);
		assertEquals(p.getString(R.string.tf_download_stopped), ShadowToast.getTextOfLatestToast());
		ALBUM_ITEM clip = Storage.get_local_records_list2(OK_ID).get(0);
		assertTrue(clip.getPath().startsWith(folder) && clip.getPath().endsWith(".mjpg"));
		assertEquals((byte) 0xFF, Files.readAllBytes(Paths.get(clip.getPath()))[0]);
		// A third tap starts a new download; a pause and resume of the activity must end it, which
		// shows as the speed bar visible again.
		click(decor(p), R.id.record_file_download);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(p);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(p);
		assertEquals("leaving the screen ends the download", View.VISIBLE, p.findViewById(R.id.tf_speed_bar).getVisibility());
		p.onBackPressed();

		// The name is read before deleting, because deletion removes that record from the list.
		String name = (String) recs.get(2).get("name");
		click(item(lv, 2), R.id.tf_item_delete);
		assertEquals(p.getString(R.string.delete_clip), text(latest_dialog(), R.id.delete_album_title));
		click(latest_dialog(), R.id.ok);
		wait_for("the deletion", () -> lv.getAdapter().getCount() == 2);
		assertTrue(records(OK_ID).stream().noneMatch(r -> r.get("name").equals(name)));
		// With the 90 s record gone, row 1 is still the 45 s record.
		assertEquals("00:45", text(item(lv, 1), R.id.tf_item_length));

		standin.state(OK_ID).put("tf_record_type", "OLD_UCCAM");
		// The first record is cut to 2 s so that the old-type playback reaches its end quickly.
		recs.get(0).put("length", 2);
		wait_for("old-type records", () -> cam.tf_record_type() == IPCam.TF_RECORD_TYPE.OLD_UCCAM);
		TFFilePlayActivity old = play(lv, 0);
		for (int id : new int[] {R.id.SeekBar, R.id.duration_time, R.id.tf_bottom_bar, R.id.tf_speed_bar})
			assertEquals(View.INVISIBLE, old.findViewById(id).getVisibility());
		// An old-type record plays with no seek, time or bottom bars, and the activity finishes
		// itself at the end.
		wait_for("the end of the old-type record", old::isFinishing);
	}

	/** TFFilePlayActivity: the speed cycles both ways (label and camera speed code), not while paused; the last record's end plays nothing more. */
	@Test
	public void speed_cycles_and_last_record_end() {
		ListView lv = record_list(PLAY_ID);
		// Item 2 is the last and 90 s long, so next has nothing after it later in the test.
		TFFilePlayActivity p = play(lv, 2);
		IPCam cam = IPCamMgr.get_camera(PLAY_ID);
		SeekBar bar = p.findViewById(R.id.SeekBar);
		int f = R.id.speed_faster, s = R.id.speed_slower;
		// Four faster taps, then four slower taps, each paired with its expected label and camera
		// speed code: faster goes 1X to 8X, 16X, 32X and wraps to 1X, while slower from 1X wraps
		// to 32X and steps back down.
		int[] buttons = {f, f, f, f, s, s, s, s}, codes = {3, 4, 5, 0, 5, 4, 3, 0};
		String[] labels = {"8X", "16X", "32X", "1X", "32X", "16X", "8X", "1X"};
		for (int i = 0; i < buttons.length; i++) {
			// Each tap happens only while the record is playing, because a paused player ignores
			// the speed buttons, as checked just below.
			wait_playing(cam, bar, 90);
			click(decor(p), buttons[i]);
			assertEquals(labels[i], text(decor(p), R.id.record_play_speed));
			assertEquals(codes[i], cam.record_performance_speed());
		}
		wait_playing(cam, bar, 90);
		click(decor(p), R.id.record_play_pause);
		click(decor(p), f);
		assertEquals("1X", text(decor(p), R.id.record_play_speed));
		assertEquals(0, cam.record_performance_speed());
		click(decor(p), R.id.record_play_pause);

		// A seek to 88 of 90 s on the last record runs it to its end, where the camera stops with
		// DEVICE_DONE.
		bar.setProgress(88);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		wait_for("the end of the last record", () -> cam.tf_record_status() == TF_RECORD_STATUS.STOPPED && cam.error() == IPCam.ERROR.DEVICE_DONE);
		int[] n = {0};
		// The condition turns true only on its eleventh check, so the wait lets some rounds pass
		// in which any pending move to another record would show up.
		wait_for("a moment", () -> ++n[0] > 10);
		click(decor(p), R.id.next_record_btn);
		assertEquals(TF_RECORD_STATUS.STOPPED, cam.tf_record_status());
		assertEquals(90, bar.getMax());
		assertFalse(p.isFinishing());
	}
}
