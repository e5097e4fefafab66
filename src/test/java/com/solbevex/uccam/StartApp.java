/*
 * Runs the app once as a manual start. It starts the camera server from the sosocam.cameras
 * property, or the default stubs path, unless one already runs, then saves three cameras and waits
 * until none is connecting or authing. It prints the title, the list header and, for each camera,
 * its row texts, status, error and status icon name. It then lays the window out at 480 by 800,
 * writes a PNG under target, exits MainFrame and stops standin if it is set.
 */
package com.solbevex.uccam;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevex.uccam.mainframe.CamListActivity;
import com.solbevex.uccam.mainframe.MainFrame;
import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcammgr.IPCamMgr;

import org.junit.Test;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import standin.CameraStandIn;

/**
 * The README's start command (kept out of the default test run): runs the app in Robolectric from
 * LoginActivity against the camera stand-in of stubs/ (started here unless it already runs), prints
 * what the camera list shows and saves a screenshot as target/start-screen.png.
 */
public class StartApp extends Harness {
	@Test
	public void run() throws Exception {
		String settings = System.getProperty("sosocam.cameras", "stubs/camera/cameras.properties");
		try {
			// A RuntimeException from start is taken to mean the server is already up; its message
			// is printed and the run goes on.
			standin = CameraStandIn.start(Paths.get(settings));
		} catch (RuntimeException e) {
			System.out.println("camera stand-in already running (" + e.getMessage() + ")");
		}
		saved_cameras("Front door", OK_ID, "admin", "admin", "Garage", BAD_ID, "admin", "admin", "Garden", "LCAM-123456-ABCDE", "admin", "admin");
		MainFrame frame = start_app();
		CamListActivity list = cam_list(frame);
		wait_for("the cameras to settle", () -> IPCamMgr.get_cameras_list().values().stream().noneMatch(c ->
			c.status() == IPCam.CONN_STATUS.CONNECTING || c.status() == IPCam.CONN_STATUS.AUTHING));
		// 1.5 s of queued work runs after the statuses settle, so rows are read after the updates
		// posted by those changes.
		idle(1500);
		View decor = frame.getWindow().getDecorView();
		System.out.println("== " + frame.getClass().getSimpleName() + " / " + list.getClass().getSimpleName());
		System.out.println("title: " + text(decor, R.id.ivTitleName));
		ListView lv = list.findViewById(R.id.camlist);
		System.out.println("header: " + texts(lv.getChildAt(0)));
		for (IPCam cam : IPCamMgr.get_cameras_list().values()) {
			View row = row(list, cam.camera_id());
			ImageView icon = row.findViewById(R.id.camlist_camera_status);
			int res = shadowOf(icon.getDrawable() == null ? null : icon.getDrawable()).getCreatedFromResId();
			// The error is added only when it is not NO_ERROR, and the icon name only when the
			// icon is visible and has a known resource id.
			System.out.println("row: " + texts(row) + " | status " + cam.status() + (cam.error() == IPCam.ERROR.NO_ERROR ? "" : " " + cam.error())
				+ (icon.getVisibility() == View.VISIBLE && res != 0 ? ", icon " + frame.getResources().getResourceEntryName(res) : ", no icon"));
		}
		// Measuring and laying out at an exact 480 by 800 before drawing gives the screenshot a
		// fixed size whatever the window's size.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start-screen.png");
		frame.exit();
		if (standin != null) standin.stop();
	}

	/** The visible texts of a view and its children, joined. */
	private static String texts(View v) {
		StringBuilder b = new StringBuilder();
		// Depth first: a shown, non-empty TextView adds its text and " | ", then each child of a
		// ViewGroup is visited in order.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append(" | ");
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return b.toString();
	}
}
