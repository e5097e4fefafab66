/*
 * Drives the add-camera screens end to end in Robolectric: from the camera list header, through
 * the manual form's checks, from a photographed QR code and from the cable scan list. Each test
 * seeds saved cameras, starts the app and follows each newly started activity in turn. It then
 * checks the toast, whether the screen is finishing, the list row and what Storage holds. The
 * camera addresses are registered once per class, so any test can wait for OK_ID or RELAY_ID to
 * connect.
 */
package com.solbevex.uccam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.solbevex.uccam.mainframe.CamListActivity;
import com.solbevex.uccam.qrcode.QrcodeCaptureActivity;
import com.sosocam.storage.CAMERA_INFO;
import com.sosocam.storage.Storage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;

public class AddCameraTest extends Harness {
	/**
	 * Runs once before the first test; the tests below rely on OK_ID and RELAY_ID being able to
	 * reach a connected state.
	 */
	@BeforeClass
	public static void cameras() {
		start_cameras();
	}

	/** list header -> CameraTypeMenu -> AddCameraByManualActivity saves the camera, connects it and lists it. */
	@Test
	public void add_by_id_from_the_list_header() {
		// Starts with no saved cameras, so OK_ID has no row yet and position 0 of the list is the
		// header clicked below.
		saved_cameras();
		CamListActivity list = cam_list(start_app());
		assertNull(row(list, OK_ID));
		ListView lv = list.findViewById(R.id.camlist);
		// The header click opens CameraTypeMenu, which follow picks up as the next started
		// activity.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		follow(CameraTypeMenu.class).findViewById(R.id.layout_by_id).performClick();
		AddCameraByManualActivity add = follow(AddCameraByManualActivity.class);
		View form = add.getWindow().getDecorView();
		// The user field opens prefilled with admin, which is why only the id, alias and password
		// are typed.
		assertEquals("admin", text(form, R.id.edit_manual_user_editText));
		type(form, R.id.id, OK_ID);
		type(form, R.id.alias, "Hall");
		type(form, R.id.pwd, "admin");
		click(form, R.id.save_btn);
		assertEquals(add.getString(R.string.add_camera_ok), ShadowToast.getTextOfLatestToast());
		// Saving finishes the form, but the row only carries the alias once the camera connects,
		// hence the wait before reading the list.
		assertTrue(add.isFinishing());
		wait_connected(OK_ID);
		assertEquals("Hall", text(row(list, OK_ID), R.id.camlist_item_name));
		// Reloads Storage from what was saved, so the check reads the persisted entry; with no
		// cameras before, the new one is at index 0.
		Storage.init(app());
		CAMERA_INFO saved = Storage.get_cameras().get(0);
		assertEquals(OK_ID + " Hall admin admin", saved.getId() + " " + saved.getAlias() + " " + saved.getUser() + " " + saved.getPwd());
	}

	/** AddCameraByManualActivity.saveAction: empty id, id format, empty alias and duplicates are refused with their toasts. */
	@Test
	public void manual_add_checks_id_alias_and_duplicates() {
		// Door already holds OK_ID, so the last case reaches the duplicate check.
		saved_cameras("Door", OK_ID, "admin", "admin");
		start_app();
		// With an empty alias extra, the form falls back to the default alias My Camera, which is
		// checked next.
		AddCameraByManualActivity add = Robolectric.buildActivity(AddCameraByManualActivity.class, new Intent().putExtra("alias", "")).setup().get();
		View form = add.getWindow().getDecorView();
		assertEquals("My Camera", text(form, R.id.alias));
		// Triples of id, alias and expected toast. The refused id formats are lowercase, a
		// five-digit middle part, an ABCD prefix and a trailing space; the LCAM id passes the
		// format check, so its empty alias is what gets refused.
		String[] cases = {"", "My Camera", add.getString(R.string.input_id_tip),
			"soso-123456-abcde", "My Camera", add.getString(R.string.invalid_id_tip),
			"SOSO-12345-ABCDE", "My Camera", add.getString(R.string.invalid_id_tip),
			"ABCD-123456-ABCDE", "My Camera", add.getString(R.string.invalid_id_tip),
			"SOSO-123456-ABCDE ", "My Camera", add.getString(R.string.invalid_id_tip),
			"LCAM-123456-ABCDE", "", add.getString(R.string.input_alias_tip),
			OK_ID, "Door 2", add.getString(R.string.device_added_before)};
		// Each round overwrites both fields, so no case inherits text from the one before; the id
		// is passed as the assert message to name a failing case.
		for (int i = 0; i < cases.length; i += 3) {
			type(form, R.id.id, cases[i]);
			type(form, R.id.alias, cases[i + 1]);
			click(form, R.id.save_btn);
			assertEquals(cases[i], cases[i + 2], ShadowToast.getTextOfLatestToast());
		}
		// No case got through: the form is still open and only Door is stored.
		assertFalse(add.isFinishing());
		assertEquals(1, Storage.get_cameras().size());
		// The alias field still holds Door 2 from the last case, so only the id changes; the
		// five-letter RTEST prefix is accepted.
		type(form, R.id.id, "RTEST-123456-ABCDE");
		click(form, R.id.save_btn);
		assertEquals(add.getString(R.string.add_camera_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(2, Storage.get_cameras().size());
	}

	/** the scan button takes a photo of a shared QR code and reopens the form with its id; no code only toasts. */
	@Test
	public void add_from_a_shared_qr_code() throws IOException {
		// ShareQrcodeActivity draws the QR code for OK_ID; its bitmap is reused below as the photo
		// the camera app returns.
		ShareQrcodeActivity share = Robolectric.buildActivity(ShareQrcodeActivity.class, new Intent().putExtra("IPCamID", OK_ID).putExtra("IPCamAlias", "Door")).setup().get();
		Bitmap qrcode = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.imageview_qrcode)).getDrawable()).getBitmap();
		// A blank 400x400 photo holds no code, so only the not-found toast appears and no activity
		// is started.
		photograph(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		assertEquals(share.getString(R.string.qrcode_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// Photographing the real code makes the capture screen start a new add form that carries
		// the id.
		photograph(qrcode);
		AddCameraByManualActivity add = follow(AddCameraByManualActivity.class);
		assertEquals(OK_ID, text(add.getWindow().getDecorView(), R.id.id));
		// The id field has no key listener, so a scanned id cannot be changed by typing.
		assertNull(((EditText) add.findViewById(R.id.id)).getKeyListener());
	}

	/** CameraLinkOptionsActivity -> CableLinkPromptActivity -> ScanCameraActivity lists the cameras; a tap adds one. */
	@Test
	public void add_on_the_cable_from_the_found_cameras() {
		saved_cameras("Door", OK_ID, "admin", "admin");
		CamListActivity list = cam_list(start_app());
		// This path enters from CameraTypeMenu directly; layout_model0 leads to the link options.
		Robolectric.buildActivity(CameraTypeMenu.class).setup().get().findViewById(R.id.layout_model0).performClick();
		follow(CameraLinkOptionsActivity.class).findViewById(R.id.image_ether).performClick();
		follow(CableLinkPromptActivity.class).findViewById(R.id.startBtn).performClick();
		ScanCameraActivity scan = follow(ScanCameraActivity.class);
		ListView lv = scan.findViewById(R.id.scan_camera_list);
		// The scan finds cameras over time, so each check lets a second pass until the list holds
		// three rows.
		wait_for("3 cameras found", () -> {
			idle(1000);
			return lv.getCount() == 3;
		});
		// Expected rows: RELAY_ID, BAD_ID, then OK_ID marked (added) because Door already holds
		// it.
		assertEquals(RELAY_ID + "|" + BAD_ID + "|" + OK_ID + "  (added)", lv.getItemAtPosition(0) + "|" + lv.getItemAtPosition(1) + "|" + lv.getItemAtPosition(2));
		// Measuring and laying out at 480x800 gives the list its child views, so getChildAt(0)
		// below is not null.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View form = dialog.getWindow().getDecorView();
		assertEquals(RELAY_ID, text(form, R.id.textview_camera_id));
		type(form, R.id.edittext_alias, "Garden");
		type(form, R.id.edittext_pwd, "admin");
		click(form, R.id.button_save);
		assertEquals(scan.getString(R.string.add_camera_ok), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		// Saving from the dialog closes it and also finishes the scan screen.
		assertTrue(scan.isFinishing());
		wait_connected(RELAY_ID);
		assertEquals("Garden", text(row(list, RELAY_ID), R.id.camlist_item_name));
		// Door sits at index 0, so the new camera is stored second.
		assertEquals(RELAY_ID, Storage.get_cameras().get(1).getId());
	}

	/** From a new add form: the scan button, then the camera app's photo comes back. */
	private static void photograph(Bitmap photo) throws IOException {
		// The scan button finishes this form and starts QrcodeCaptureActivity.
		AddCameraByManualActivity add = Robolectric.buildActivity(AddCameraByManualActivity.class, new Intent().putExtra("alias", "")).setup().get();
		click(add.getWindow().getDecorView(), R.id.qrcode_scan);
		assertTrue(add.isFinishing());
		QrcodeCaptureActivity capture = follow(QrcodeCaptureActivity.class);
		// The capture screen asks the camera app for a photo with an EXTRA_OUTPUT uri; the test
		// writes the JPEG there itself at quality 90 before handing back RESULT_OK.
		Intent camera = shadowOf(app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		try (OutputStream out = app().getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivers the camera result; in both the blank and the real case, the capture screen then
		// finishes.
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(capture.isFinishing());
	}

	/**
	 * Replaces the EditText's whole text, so an empty string clears the field.
	 */
	static void type(View parent, int id, String s) {
		((EditText) parent.findViewById(id)).setText(s);
	}
}
