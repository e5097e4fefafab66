/*
 * Chooses a message for a camera that is not connected, shows it, and closes after two seconds;
 * status_text checks the camera's status first, then its address, then its last error.
 */
package com.solbevex.uccam;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.solbevex.uccam.mainframe.CamListActivity;

/**
 * Tells why a camera is not connected, then closes itself after 2 s.
 */
public class CameraStatusDialog extends AlertDialog {
	private IPCam m_ipcam;
	private TextView m_textview_prompt;

	/**
	 * Posted on the uptime clock 2000 ms ahead; the Handler belongs to the thread that builds it,
	 * here the one running onCreate.
	 */
	private void delay_dismiss() {
		Runnable r = new Runnable() {
			public void run() {
				dismiss();
			}
		};
		Handler h = new Handler();
		h.postAtTime(r, SystemClock.uptimeMillis() + 2000);
	}

	public CameraStatusDialog(CamListActivity parent, IPCam ipcam) {
		super(parent);

		m_ipcam = ipcam;
		setTitle("");
		setView(((LayoutInflater) parent.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE)).inflate
					(R.layout.dialog_camera_status, null, false));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_textview_prompt = (TextView) findViewById(R.id.textview_prompt);
		m_textview_prompt.setText(status_text());
		delay_dismiss();
	}

	private int status_text() {
		// Connecting, authing and offline each map to their own text, and any other status falls
		// through to the checks below. For example, a camera in none of these states whose ip() is
		// null gets the same offline text as an OFFLINE one.
		switch (m_ipcam.status()) {
		case CONNECTING:
		case P2P_CONNECTING:
			return R.string.camera_status_connecting;
		case AUTHING:
			return R.string.camera_status_authing;
		case OFFLINE:
			return R.string.camera_status_offline;
		default:
			break;
		}
		if (m_ipcam.ip() == null) {
			return R.string.camera_status_offline;
		}
		if (m_ipcam.error() == IPCam.ERROR.BAD_AUTH) {
			return R.string.camera_status_bad_auth;
		}
		return R.string.camera_status_not_connected;
	}
}
