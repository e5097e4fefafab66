/*
 * Checks editing a camera's alias, login and HTTPS flag, setting its guest password, and sharing
 * its id as a QR code. The edit helper opens EditCameraActivity from the row and first checks that
 * the fields show the camera manager's current values; only then does it type and save. Tests then
 * look at the toast, the camera manager, the list row, standin's camera state and Storage reloaded
 * from disk. The QR test decodes the shown bitmap with ZXing and passes the text to the add form.
 */
package com.solbevex.uccam;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solbevex.uccam.mainframe.CamListActivity;
import com.solbevex.uccam.mainframe.EditCameraActivity;
import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.storage.CAMERA_INFO;
import com.sosocam.storage.Storage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EditShareTest extends Harness {
	@BeforeClass
	public static void cameras() {
		start_cameras();
	}

	/** Opens EditCameraActivity from the camera's row, fills it in (a null password is left as the screen shows it) and saves. */
	static EditCameraActivity edit(CamListActivity list, String id, String alias, String user, String pwd) {
		click(row(list, id), R.id.rb_edit_setting);
		EditCameraActivity e = follow(EditCameraActivity.class);
		IPCam cam = IPCamMgr.get_camera(id);
		// The form must open filled with the manager's alias, user and password.
		assertEquals(cam.alias() + "/" + cam.user() + "/" + cam.pwd(), text(decor(e), R.id.edit_alias) + "/" + text(decor(e), R.id.edit_user_editText) + "/" + text(decor(e), R.id.edit_pwdText));
		((EditText) e.findViewById(R.id.edit_alias)).setText(alias);
		((EditText) e.findViewById(R.id.edit_user_editText)).setText(user);
		if (pwd != null) ((EditText) e.findViewById(R.id.edit_pwdText)).setText(pwd);
		// Each call clicks the HTTPS button once before saving; both cameras below end up stored
		// with HTTPS true.
		click(decor(e), R.id.https_button);
		click(decor(e), R.id.save_btn);
		return e;
	}

	static String stored(CAMERA_INFO c) {
		return c.getAlias() + "," + c.getUser() + "," + c.getPwd() + "," + c.getHttps();
	}

	/** the edit screen refuses an empty alias and saves alias, login and HTTPS to storage, manager, list and camera; a new alias alone keeps the password. */
	@Test
	public void edit_camera_saves_alias_login_and_https() {
		saved_cameras("Door", OK_ID, "admin", "admin", "Lost", LOST_ID, "admin", "admin");
		CamListActivity list = cam_list(start_app());
		wait_connected(OK_ID);
		// An empty alias is refused: the form stays open, the alias is unchanged and HTTPS is
		// still 0 at the camera.
		assertFalse(edit(list, OK_ID, "", "admin", "admin").isFinishing());
		assertEquals(app().getString(R.string.input_alias_tip), ShadowToast.getTextOfLatestToast());
		assertEquals("Door", IPCamMgr.get_camera(OK_ID).alias());
		assertEquals(0, standin.state(OK_ID).get("https"));

		// null leaves the password field as shown, so the stored password stays admin.
		assertTrue(edit(list, OK_ID, "Porch", "admin", null).isFinishing());
		assertEquals(app().getString(R.string.edit_camera_ok), ShadowToast.getTextOfLatestToast());
		idle(0);
		assertEquals("Porch", text(row(list, OK_ID), R.id.camlist_item_name));
		// The HTTPS change reaches the camera asynchronously, and OK_ID is then waited back to
		// connected before the next edit.
		wait_for("HTTPS on at the camera", () -> Integer.valueOf(1).equals(standin.state(OK_ID).get("https")));
		wait_connected(OK_ID);
		// LOST_ID never connects, yet its edit still updates the manager and Storage.
		edit(list, LOST_ID, "Attic", "guest", "pw");
		IPCam lost = IPCamMgr.get_camera(LOST_ID);
		assertEquals("guest/pw", lost.user() + "/" + lost.pwd());

		Storage.init(app());
		// Storage keeps the list order: Door, now Porch, at 0 and Lost, now Attic, at 1.
		assertEquals("Porch,admin,admin,true", stored(Storage.get_cameras().get(0)));
		assertEquals("Attic,guest,pw,true", stored(Storage.get_cameras().get(1)));
	}

	/** ShareSettingDialog sets the guest password at the camera as it was typed. */
	@Test
	public void guest_password_reaches_the_camera_as_typed() {
		saved_cameras("Door", OK_ID, "admin", "admin");
		CamListActivity list = cam_list(start_app());
		wait_connected(OK_ID);
		// Opened directly for OK_ID in SHARE_PWD_SETTING mode rather than from a row.
		ShareSettingDialog d = new ShareSettingDialog(list, IPCamMgr.get_camera(OK_ID), ShareSettingDialog.ShareSettingModel.SHARE_PWD_SETTING, 0, null);
		d.show();
		// The password mixes &, =, +, a space and %, so any encoding on the way would show as a
		// mismatch at the camera.
		String typed = "a&b=c+d 100%";
		((EditText) d.findViewById(R.id.edittext_pwd1)).setText(typed);
		((EditText) d.findViewById(R.id.edittext_pwd2)).setText(typed);
		View v = d.getWindow().getDecorView();
		click(v, R.id.button_sure);
		wait_for("the camera's answer", () -> text(v, R.id.textview_prompt).equals(list.getString(R.string.share_setting_save_success)));
		assertEquals(typed, standin.state(OK_ID).get("pwd2"));
	}

	/** the row's share button shows the alias and a QR code that the add screen reads back as the id. */
	@Test
	public void share_qrcode_reads_back_as_the_camera_id() throws Exception {
		saved_cameras("Door", OK_ID, "admin", "admin");
		click(row(cam_list(start_app()), OK_ID), R.id.rb_share_setting);
		ShareQrcodeActivity s = follow(ShareQrcodeActivity.class);
		assertEquals("Door", text(decor(s), R.id.textview_alias));
		Bitmap b = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.imageview_qrcode)).getDrawable()).getBitmap();
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		// Copies the ARGB pixels into ZXing and decodes them the way a scanner would.
		String qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
		// The decoded text, passed as QrcodeID, must fill the add form's id with OK_ID.
		Activity add = Robolectric.buildActivity(AddCameraByManualActivity.class, new Intent().putExtra("QrcodeID", qr)).setup().get();
		assertEquals(OK_ID, text(decor(add), R.id.id));
	}
}
