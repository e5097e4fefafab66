/*
 * Covers the dialogs a camera row opens: the password prompt after a refused login and its retry
 * count, the status dialog for an offline or connecting camera, the firmware upgrade and deletion.
 * Each test seeds Storage and starts the app. It then waits until the camera reaches the state the
 * dialog depends on and reads the latest dialog's prompt text. The class registers LOCK_ID with
 * admin,other, so the saved admin/admin login is refused, and marks RELAY_ID as having an upgrade
 * waiting.
 */
package com.solbevex.uccam;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.solbevex.uccam.mainframe.CamListActivity;
import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.storage.Storage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class CameraDialogsTest extends Harness {
	static final String LOCK_ID = "LOCK-222222-WAITS", HANG_ID = "HANG-333333-SLOWS";

	@BeforeClass
	public static void cameras() throws Exception {
		start_cameras("camera." + LOCK_ID + "=127.0.0.1:" + free_port() + ",admin,other", "camera." + RELAY_ID + ".upgrade=1");
	}

	/**
	 * The dialog Robolectric last saw shown, or null when none has been shown.
	 */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String prompt() {
		return text(dialog().getWindow().getDecorView(), R.id.textview_prompt);
	}

	/**
	 * Waits until the camera has stopped with BAD_AUTH and the given number of retries left; the
	 * count starts at 4 and drops by one per refused login.
	 */
	static void wait_bad_auth(IPCam cam, int retries) {
		wait_for(retries + " retries", () -> cam.status() == IPCam.CONN_STATUS.IDLE && cam.error() == IPCam.ERROR.BAD_AUTH && cam.times_of_retry_auth() == retries);
	}

	/** the first tap clears the password, the next opens InputPwdDialog, and the right password reconnects and is stored. */
	@Test
	public void wrong_password_is_asked_again_and_saved() {
		saved_cameras("Garage", BAD_ID, "admin", "admin");
		CamListActivity list = cam_list(start_app());
		IPCam cam = IPCamMgr.get_camera(BAD_ID);
		wait_bad_auth(cam, 4);
		// The first tap on a BAD_AUTH row opens no dialog but blanks the password in the camera
		// and in Storage, which costs one more attempt (4 to 3).
		tap(list, BAD_ID);
		assertNull(dialog());
		assertEquals("", cam.pwd());
		assertEquals("", Storage.get_cameras().get(0).getPwd());
		wait_bad_auth(cam, 3);
		tap(list, BAD_ID);
		// The second tap opens InputPwdDialog, whose prompt holds the 3 retries left.
		assertEquals(app().getString(R.string.badauth_detail1, 3), prompt());
		((EditText) dialog().findViewById(R.id.edittext_pwd)).setText("secret");
		click(dialog().getWindow().getDecorView(), R.id.button_connect_camera);
		assertFalse(dialog().isShowing());
		wait_connected(BAD_ID);
		// Reloads from the saved file to see that the new password was persisted.
		Storage.init(app());
		assertEquals("secret", Storage.get_cameras().get(0).getPwd());
	}

	/** InputPwdDialog counts the retries down, and at 0 shows the wait without a password field. */
	@Test
	public void password_dialog_counts_retries_then_asks_to_wait() {
		saved_cameras("Shed", LOCK_ID, "admin", "admin");
		CamListActivity list = cam_list(start_app());
		IPCam cam = IPCamMgr.get_camera(LOCK_ID);
		wait_bad_auth(cam, 4);
		tap(list, LOCK_ID);
		// n runs 3, 2, 1: the prompt shows n, and each wrong password brings the camera to n-1.
		for (int n = 3; n > 0; n--) {
			wait_bad_auth(cam, n);
			tap(list, LOCK_ID);
			assertEquals(app().getString(R.string.badauth_detail1, n), prompt());
			((EditText) dialog().findViewById(R.id.edittext_pwd)).setText("wrong");
			click(dialog().getWindow().getDecorView(), R.id.button_connect_camera);
		}
		wait_bad_auth(cam, 0);
		tap(list, LOCK_ID);
		// At 0 retries the camera holds a positive wait; the dialog shows it and hides both the
		// password field and the connect row.
		assertTrue(cam.delay_of_retry_auth() > 0);
		assertEquals(app().getString(R.string.badauth_detail2, cam.delay_of_retry_auth()), prompt());
		assertEquals(View.GONE, dialog().findViewById(R.id.edittext_pwd).getVisibility());
		assertEquals(View.GONE, dialog().findViewById(R.id.layout_connect_camera).getVisibility());
	}

	/** a camera that is offline or still connecting opens CameraStatusDialog with the reason; it closes after 2 s. */
	@Test
	public void camera_status_dialog_tells_why() throws Exception {
		// A listening socket that the test never reads from keeps HANG_ID connecting;
		// try-with-resources closes it at the end.
		try (ServerSocket silent = new ServerSocket(0)) {
			// HANG_ID is appended to the settings file before the app starts, so the camera is
			// known when the list loads.
			Files.writeString(settings, "camera." + HANG_ID + "=127.0.0.1:" + silent.getLocalPort() + ",admin,admin\n", StandardOpenOption.APPEND);
			saved_cameras("Lost", LOST_ID, "admin", "admin", "Slow", HANG_ID, "admin", "admin");
			CamListActivity list = cam_list(start_app());
			tap(list, LOST_ID);
			assertTrue(dialog() instanceof CameraStatusDialog);
			assertEquals(app().getString(R.string.camera_status_offline), prompt());
			// The status dialog closes itself after 2 s.
			idle(2000);
			assertFalse(dialog().isShowing());
			tap(list, HANG_ID);
			assertEquals(app().getString(R.string.camera_status_connecting), prompt());
		}
	}

	/** a waiting upgrade is asked for and sent; otherwise the firmware is the latest, and a disconnected camera only toasts. */
	@Test
	public void firmware_upgrade_is_sent_to_the_camera() {
		saved_cameras("Garden", RELAY_ID, "admin", "admin", "Door", OK_ID, "admin", "admin", "Lost", LOST_ID, "admin", "admin");
		CamListActivity list = cam_list(start_app());
		wait_connected(RELAY_ID);
		wait_connected(OK_ID);
		// RELAY_ID has an upgrade waiting, so the button asks before sending.
		click(row(list, RELAY_ID), R.id.rb_upgrade_setting);
		assertEquals(app().getString(R.string.camera_upgrade_ask), prompt());
		click(dialog().getWindow().getDecorView(), R.id.button_upgrade);
		wait_for("the upgrade", () -> prompt().equals(app().getString(R.string.camera_upgrade_ok)));
		// After the upgrade, RELAY_ID reports firmware 1.2.4 and no waiting upgrade.
		assertEquals("1.2.4", standin.state(RELAY_ID).get("firmware"));
		assertEquals(0, standin.state(RELAY_ID).get("upgrade"));
		idle(2000);
		assertFalse(dialog().isShowing());
		click(row(list, OK_ID), R.id.rb_upgrade_setting);
		assertEquals(app().getString(R.string.camera_firmware_latest), prompt());
		// LOST_ID never connects, so its button only toasts.
		click(row(list, LOST_ID), R.id.rb_upgrade_setting);
		assertEquals(app().getString(R.string.cant_do_when_camera_disconnected), ShadowToast.getTextOfLatestToast());
	}

	/** DeleteCameraDialog removes the camera from Storage (saved), the camera manager and the list. */
	@Test
	public void delete_camera_removes_it_everywhere() {
		saved_cameras("Door", OK_ID, "admin", "admin", "Lost", LOST_ID, "admin", "admin");
		CamListActivity list = cam_list(start_app());
		click(row(list, OK_ID), R.id.rb_delete);
		assertEquals(app().getString(R.string.sure_delete_camera), prompt());
		click(dialog().getWindow().getDecorView(), R.id.button_delete);
		// The same dialog switches to the done prompt; it closes 2 s later.
		assertEquals(app().getString(R.string.delete_camera_ok), prompt());
		assertNull(IPCamMgr.get_camera(OK_ID));
		assertNull(row(list, OK_ID));
		assertNotNull(row(list, LOST_ID));
		idle(2000);
		assertFalse(dialog().isShowing());
		// Reloading shows that the delete was saved and only LOST_ID is left.
		Storage.init(app());
		assertEquals(1, Storage.get_cameras().size());
		assertEquals(LOST_ID, Storage.get_cameras().get(0).getId());
	}
}
