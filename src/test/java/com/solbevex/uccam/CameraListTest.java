/*
 * Checks the camera list rows: how they show each camera's alias, album counts, cover and status
 * icons, how the button panel of a row opens, and how the icons follow changes in what a camera
 * reports. The class registers two extra cameras: LOCAL_ID at a localhost address and HANG_ID at a
 * socket that is never answered. Tests read a row as a short string, naming each icon by its
 * drawable resource entry and each hidden view as -. They then write new values into standin's
 * state map for LOCAL_ID and wait for that string to change.
 */
package com.solbevex.uccam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.solbevex.uccam.mainframe.CamListActivity;
import com.sosocam.storage.Storage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public class CameraListTest extends Harness {
	static final String LOCAL_ID = "SOSO-222222-LOCAL", HANG_ID = "SOSO-333333-HANGS";
	/** HANG_ID's address: it takes connections and never answers, so the camera stays connecting. */
	static ServerSocket hang;

	@BeforeClass
	public static void cameras() throws IOException {
		start_cameras("camera." + LOCAL_ID + "=localhost:" + free_port() + ",admin,admin");
		// Port 0 lets the system pick a free port.
		hang = new ServerSocket(0);
		// Copies settings plus a HANG_ID line into a new temp file and points the sosocam.cameras
		// property at it, leaving settings itself as it was.
		Path app = Files.createTempFile("app", ".properties");
		Files.writeString(app, Files.readString(settings) + "camera." + HANG_ID + "=127.0.0.1:" + hang.getLocalPort() + ",admin,admin\n");
		System.setProperty("sosocam.cameras", app.toString());
	}

	@AfterClass
	public static void close_hang() throws IOException {
		// Closes the socket once every test in the class is done.
		hang.close();
	}

	/** a row shows alias, id, album counts, status, cover; its button panel opens and closes, one at a time. */
	@Test
	public void rows_show_the_cameras_and_open_their_panel() throws IOException {
		saved_cameras("Door", OK_ID, "admin", "admin", "Lost", LOST_ID, "admin", "admin");
		Bitmap cover = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
		cover.eraseColor(Color.RED);
		// The red cover is saved before the app starts, so the row loads it from Storage.
		Storage.update_camera_cover(OK_ID, cover);
		Storage.save_cameras();
		// Two .jpg files and one .mjpg file make the counts Clips(1)  Images(2); the files are
		// empty.
		for (String f : new String[] {"20260101120000.jpg", "20260101120001.jpg", "20260101120002.mjpg"})
			new File(Storage.get_album_folder2(OK_ID), f).createNewFile();
		CamListActivity list = cam_list(start_app());
		// Waits for the online icon, so the row holds the camera's state before it is read.
		wait_for("Door online", () -> icon(row(list, OK_ID), R.id.camlist_camera_status).equals("camera_online_p2p"));
		View door = row(list, OK_ID), lost = row(list, LOST_ID);
		assertEquals("Door", text(door, R.id.camlist_item_name));
		assertEquals("Clips(1)  Images(2)", text(door, R.id.album_sum_text));
		// Door's row: no alarm text, the idle alarm icon, a card with 4.7/7.4G, three-bar Wi-Fi
		// and no upgrade.
		assertEquals("-|alarm_one|status_tf_on|4.7/7.4G|wifi_three|status_update_off", state(door));
		assertEquals(Color.RED, ((BitmapDrawable) ((ImageView) door.findViewById(R.id.camlist_item_img)).getDrawable()).getBitmap().getPixel(0, 0));
		assertEquals("Lost", text(lost, R.id.camlist_item_name));
		assertEquals("camera_error", icon(lost, R.id.camlist_camera_status));
		assertEquals("-|-|-|-|-|-", state(lost));

		// The panel starts hidden with the show arrow; opening one row's panel closes the other
		// row's panel.
		assertEquals("-list_show", panel(door));
		click(door, R.id.camlist_item_more);
		assertEquals("VISIBLE list_hide", panel(row(list, OK_ID)));
		click(row(list, LOST_ID), R.id.camlist_item_more);
		assertEquals("-list_show", panel(row(list, OK_ID)));
		assertEquals("VISIBLE list_hide", panel(row(list, LOST_ID)));
		click(row(list, LOST_ID), R.id.camlist_item_more);
		assertEquals("-list_show", panel(row(list, LOST_ID)));
	}

	/** CamListActivity.getView/procStatus: status icon per connection, and alarm, TF, Wi-Fi and upgrade as the camera reports them; each READY row shows its own card's space. */
	@Test
	public void row_status_follows_the_camera() {
		saved_cameras("Relay", RELAY_ID, "admin", "admin", "Local", LOCAL_ID, "admin", "admin", "Bad", BAD_ID, "admin", "admin", "Hang", HANG_ID, "admin", "admin");
		CamListActivity list = cam_list(start_app());
		// HANG_ID never gets an answer, so its row shows the connecting animation from the start.
		assertEquals("animation_connect", icon(row(list, HANG_ID), R.id.camlist_camera_status));
		// Expected icons: RELAY_ID camera_online_change, LOCAL_ID camera_online and BAD_ID
		// camera_error.
		wait_for("status icons", () -> (icon(row(list, RELAY_ID), R.id.camlist_camera_status) + icon(row(list, LOCAL_ID), R.id.camlist_camera_status)
			+ icon(row(list, BAD_ID), R.id.camlist_camera_status)).equals("camera_online_changecamera_onlinecamera_error"));
		assertEquals("-|-|-|-|-|-", state(row(list, BAD_ID)));

		// Each step sets LOCAL_ID's values and waits for the whole row string; no alarm with no
		// card gives Motion detected, a no-card icon, hidden disk text and the on-line Wi-Fi icon
		// at power 0.
		step(list, "Motion detected|animation_alarm_camlist|status_tf_off|-|status_on_line|animation_upgrade", "alarm", "MOTION_DETECT", "tf_status", "NONE", "wifi_power", 0, "upgrade", 1);
		// RF_MAGNETIC shows the door contact text with the sensor name, a FULL card shows the
		// error icon, and Wi-Fi 29 is one bar.
		step(list, "(Front door)Door contact opened|animation_alarm_camlist|status_tf_error|-|wifi_one|status_update_off", "alarm", "RF_MAGNETIC", "tf_status", "FULL", "wifi_power", 29, "upgrade", 0);
		// A READY card shows free/total space, 50 free giving 3.7/7.4G; recording swaps in the
		// record animation, and Wi-Fi 30 is two bars.
		step(list, "-|alarm_one|animation_record|3.7/7.4G|wifi_two|status_update_off", "alarm", "NONE", "tf_status", "READY", "tf_free", 50, "recording", 1, "wifi_power", 30);
		// RELAY_ID's own card still shows 4.7/7.4G, so the disk text belongs to each row.
		assertEquals("4.7/7.4G", shown(row(list, RELAY_ID), R.id.camlist_disk_info));
		step(list, "-|alarm_one|status_tf_on|3.7/7.4G|wifi_three|status_update_off", "recording", 0, "wifi_power", 79);
		// Wi-Fi 79 gives three bars and 80 gives four.
		step(list, "-|alarm_one|status_tf_on|3.7/7.4G|wifi_four|status_update_off", "wifi_power", 80);
	}

	/** Sets LOCAL_ID's state in the stand-in and waits for its row to show it. */
	private static void step(CamListActivity list, String shows, Object... kv) {
		Map<String, Object> s = standin.state(LOCAL_ID);
		// kv holds name, value pairs that change what LOCAL_ID reports.
		for (int i = 0; i < kv.length; i += 2) s.put((String) kv[i], kv[i + 1]);
		wait_for(shows, () -> state(row(list, LOCAL_ID)).equals(shows));
	}

	/** Alarm text, alarm, TF icon, disk text, Wi-Fi and upgrade icons of a row ("-" for hidden). */
	private static String state(View row) {
		return shown(row, R.id.alarm_info) + "|" + icon(row, R.id.camlist_alarm_status) + "|" + icon(row, R.id.camlist_disk_status) + "|"
			+ shown(row, R.id.camlist_disk_info) + "|" + icon(row, R.id.camlist_wifi_status) + "|" + icon(row, R.id.camlist_update_status);
	}

	private static String panel(View row) {
		return (row.findViewById(R.id.extension_setting).getVisibility() == View.VISIBLE ? "VISIBLE " : "-") + icon(row, R.id.item_more);
	}

	private static String shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE ? text(row, id) : "-";
	}

	/**
	 * Names the drawable a visible ImageView was created from by its resource entry name, or gives
	 * - when the view is hidden.
	 */
	private static String icon(View row, int id) {
		ImageView v = row.findViewById(id);
		return v.getVisibility() == View.VISIBLE ? app().getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId()) : "-";
	}
}
