/*
 * Tests the app's start and exit. LoginActivity shows the app name, and exactly at 2 s it finishes
 * and hands over to MainFrame. MainFrame brings back the saved cameras, leaves the camera manager
 * running, stops push and lists the cameras. The second test checks the back-key confirmation,
 * whose positive button stops the manager and empties its camera list. IPCamMgr.need_restart() is
 * asserted false while the manager runs and true after exit.
 */
package com.solbevex.uccam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevex.uccam.mainframe.CamListActivity;
import com.solbevex.uccam.mainframe.MainFrame;
import com.sosocam.ipcammgr.IPCamMgr;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jpush.android.api.JPushInterface;

public class StartJobTest extends Harness {
	@BeforeClass
	public static void cameras() {
		start_cameras();
	}

	/** welcome for 2 s, then MainFrame restores the cameras, starts the manager, stops push, shows the list. */
	@Test
	public void start_restores_cameras_and_shows_the_list() {
		saved_cameras("Door", OK_ID, "admin", "admin", "Lost", LOST_ID, "admin", "admin");
		// Push is resumed first, so isPushStopped being true later shows that the start path
		// stopped it.
		JPushInterface.resumePush(app());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(login.getString(R.string.app_name), ((TextView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		// Nothing has started at 1900 ms and login is finishing at 2000 ms, which pins the
		// hand-over between those two points.
		idle(1900);
		assertNull(shadowOf(app()).getNextStartedActivity());
		idle(100);
		assertTrue(login.isFinishing());
		MainFrame frame = follow(MainFrame.class);
		assertFalse(IPCamMgr.need_restart());
		assertTrue(JPushInterface.isPushStopped(app()));
		CamListActivity list = cam_list(frame);
		wait_connected(OK_ID);
		assertEquals("Door", text(row(list, OK_ID), R.id.camlist_item_name));
		// A camera that never connects still gets a row.
		assertNotNull(row(list, LOST_ID));
	}

	/** back on MainFrame asks, and "sure" stops the camera manager and finishes. */
	@Test
	public void back_asks_and_sure_exits() {
		saved_cameras("Door", OK_ID, "admin", "admin");
		MainFrame frame = start_app();
		wait_connected(OK_ID);
		// The key-down must be consumed, which opens the confirmation.
		assertTrue(frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(frame.getString(R.string.exit_tip), shadowOf(dialog).getMessage().toString());
		// Before the confirmation is answered, neither the activity nor the manager may have
		// stopped.
		assertFalse(frame.isFinishing() || IPCamMgr.need_restart());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(IPCamMgr.need_restart());
		assertTrue(IPCamMgr.get_cameras_list().isEmpty());
		assertTrue(frame.isFinishing());
	}
}
