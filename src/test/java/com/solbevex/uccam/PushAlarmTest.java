/*
 * Robolectric tests for the push path: broadcasts shaped like the push SDK's intents go to the
 * app, and the tests check what the receiver records, which screens it opens, and how the push tag
 * set tracks the camera list. push() sends one broadcast and lets queued main-thread work run, so
 * the receiver has acted before the caller asserts. tags() reads the push interface's static tag
 * set by reflection. The class setup starts the test cameras once for every test and gives the OK
 * camera four alarm-mail images, which is where the 1/4 to 4/4 counter in the paging test comes
 * from.
 */
package com.solbevex.uccam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.solbevex.uccam.jpush.MyReceiver;
import com.solbevex.uccam.mainframe.MainFrame;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.util.Tools;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

public class PushAlarmTest extends Harness {
	@BeforeClass
	public static void cameras() {
		start_cameras("camera." + OK_ID + ".alarm_mail_images=4");
	}

	/** A push broadcast as the push SDK sends it, about the camera with this id. */
	static void push(String action, String id) {
		// The camera id in the extra JSON goes through Tools.replaceExceptonChar, the same
		// transform the first test applies to the expected tag values.
		app().sendBroadcast(new Intent("cn.jpush.android.intent." + action).putExtra("cn.jpush.android.ALERT", "Motion")
			.putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
			.putExtra("cn.jpush.android.EXTRA", "{\"cameraid\":\"" + Tools.replaceExceptonChar(id) + "\",\"time\":\"20261201083000\"}"));
		idle(0);
	}

	/**
	 * Reads the static m_tags field of JPushInterface, so get(null) needs no instance;
	 * assertEquals against Set.of works for any Set implementation because Set equality compares
	 * elements only.
	 */
	static Object tags() throws Exception {
		Field f = JPushInterface.class.getDeclaredField("m_tags");
		f.setAccessible(true);
		return f.get(null);
	}

	/** a received notification is kept, an opened one shows the camera and leads to its alarm view; tags follow the cameras. */
	@Test
	public void push_opens_the_alarm_and_tags_follow_the_cameras() throws Exception {
		saved_cameras("Door", OK_ID, "admin", "admin");
		start_app();
		// The notification id list is static and outlives a single test, so it is emptied before
		// the received push is counted.
		MyReceiver.m_notification_id_list.clear();
		push("NOTIFICATION_RECEIVED", OK_ID);
		// The 7 is the NOTIFICATION_ID extra that push() sets.
		assertEquals(7, (int) MyReceiver.m_notification_id_list.get(0));
		push("NOTIFICATION_OPENED", OK_ID);
		PictureViewDialog p = follow(PictureViewDialog.class);
		assertEquals("alias: Door", text(decor(p), R.id.jpush_camera_id_show));
		click(decor(p), R.id.jpush_tips_yes);
		// getNextStartedActivity returns the oldest started intent not yet read, so this is the
		// activity that the yes tap started.
		Intent alarm = shadowOf(app()).getNextStartedActivity();
		assertEquals(AlarmShowActivity.class.getName(), alarm.getComponent().getClassName());
		assertEquals(OK_ID + " Motion", alarm.getStringExtra("CAMERAID") + " " + alarm.getStringExtra("ALARMMESSAGE"));
		assertTrue(p.isFinishing());

		// Adding and then removing a camera through the manager is expected to grow and then
		// shrink the tag set; each idle(0) lets that update run before the check.
		IPCamMgr.add_camera("Hall", LOST_ID, "admin", "admin", false);
		idle(0);
		assertEquals(Set.of(Tools.replaceExceptonChar(OK_ID), Tools.replaceExceptonChar(LOST_ID)), tags());
		IPCamMgr.remove_camera(LOST_ID);
		idle(0);
		assertEquals(Set.of(Tools.replaceExceptonChar(OK_ID)), tags());
	}

	/**
	 * Throws ClassCastException if the image view holds no BitmapDrawable.
	 */
	static Bitmap shown(View v) {
		return ((BitmapDrawable) ((ImageView) v.findViewById(R.id.zoom_image_view)).getDrawable()).getBitmap();
	}

	/** A tap on a paging button, then the wait for the picture while the main thread runs on. */
	static void page(View v, int button) {
		click(v, button);
		// The latest dialog is the loading dialog the tap opened; once it closes, the picture is
		// in place. If the tap opened no dialog, the latest one has already closed and the wait
		// ends at once.
		wait_for("the picture", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** AlarmShowActivity shows snapshot 1/N, N from the camera's alarm-mail settings, and pages within 1..N; a picture loads off the main thread. */
	@Test
	public void alarm_pictures_page_through_the_snapshots() {
		saved_cameras("Door", OK_ID, "admin", "admin");
		start_app();
		wait_connected(OK_ID);
		// The activity is built straight from an intent whose extras match those the opened push
		// passes, so the test skips the notification step.
		View v = decor(Robolectric.buildActivity(AlarmShowActivity.class, new Intent().putExtra("CAMERAID", OK_ID).putExtra("ALARMMESSAGE", "Motion")).setup().get());
		wait_for("the first alarm snapshot", () -> text(v, R.id.alarm_picture_number).equals("1/4"));
		Bitmap first = shown(v);
		click(v, R.id.alarm_picture_next);
		idle(0);
		assertTrue("the tap is answered while the picture loads", ShadowDialog.getLatestDialog().isShowing());
		wait_for("the second alarm snapshot", () -> text(v, R.id.alarm_picture_number).equals("2/4"));
		assertFalse(first.sameAs(shown(v)));
		// The counter starts at 2/4: three taps go to 3/4, then 4/4, and the third tap stays at
		// 4/4. The four taps back then go 3, 2, 1 and stay at 1, so each end is pushed one step
		// past its limit.
		for (int i = 0; i < 3; i++) page(v, R.id.alarm_picture_next);
		assertEquals("4/4", text(v, R.id.alarm_picture_number));
		for (int i = 0; i < 4; i++) page(v, R.id.alarm_picture_last);
		assertEquals("1/4", text(v, R.id.alarm_picture_number));
		// sameAs compares pixels, so coming back to 1/4 must show the very first snapshot again.
		assertTrue(first.sameAs(shown(v)));
	}

	/** The receiver's other branches: opened after the user exits starts MainFrame; no matching camera: yes does nothing, no closes. */
	@Test
	public void push_branches() {
		saved_cameras("Door", OK_ID, "admin", "admin");
		start_app();
		shadowOf(app()).clearNextStartedActivities();
		MyReceiver.m_notification_id_list.clear();
		// None of these actions may start an activity or record a notification id.
		for (String action : new String[] {"REGISTRATION", "MESSAGE_RECEIVED", "ACTION_RICHPUSH_CALLBACK"}) push(action, OK_ID);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertTrue(MyReceiver.m_notification_id_list.isEmpty());
		// BAD_ID matches no saved camera, yet the dialog still opens. Its yes button neither
		// starts anything nor closes it; only no closes it.
		push("NOTIFICATION_OPENED", BAD_ID);
		PictureViewDialog p = follow(PictureViewDialog.class);
		click(decor(p), R.id.jpush_tips_yes);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(p.isFinishing());
		click(decor(p), R.id.jpush_tips_no);
		assertTrue(p.isFinishing());

		// Back plus the positive button on the exit dialog finishes MainFrame. The controller is
		// then driven to destroy, so the next opened push comes in with no main screen running.
		main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(main.get().isFinishing());
		main.pause().stop().destroy();
		push("NOTIFICATION_OPENED", OK_ID);
		Intent frame = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainFrame.class.getName(), frame.getComponent().getClassName());
		assertEquals("JPUSH", frame.getStringExtra("TOMAINACTIVITY"));
		assertNotNull(frame.getStringExtra("cn.jpush.android.EXTRA"));
		// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
		// context such as a broadcast receiver.
		assertTrue((frame.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
