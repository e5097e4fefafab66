/*
 * onCreate shows the question when need_upgrade() is true, or else a "latest" note that closes
 * itself after two seconds. The upgrade button passes this dialog as the listener to set_params.
 * If the send is accepted, the state moves to UPGRADE, the running animation shows and the dialog
 * can't be cancelled until on_result shows the outcome. on_result then closes the dialog two
 * seconds later.
 */
package com.solbevex.uccam;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.solbevex.uccam.mainframe.CamListActivity;

/**
 * Asks to upgrade a camera's waiting firmware, sends "upgrade=1" and shows the outcome.
 */
public class CameraUpgradeDialog extends AlertDialog implements IPCam.set_params_listener {
	/**
	 * WAIT_UPGRADE shows the question and the button row; UPGRADE shows only the animation and the
	 * "upgrading" text.
	 */
	private enum STATE {
		WAIT_UPGRADE,
		UPGRADE
	}
	private STATE m_state;
	private IPCam m_ipcam;

	private ImageView m_imageview_running;
	private AnimationDrawable m_animation_running;
	private TextView m_textview_prompt;
	private LinearLayout m_layout_upgrade;
	private Button m_button_upgrade;

	/**
	 * Hides every part and stops the animation, so show_view and show_error each start from a
	 * blank dialog and no animation keeps running under a result message.
	 */
	private void hide_all() {
		m_animation_running.stop();
		m_imageview_running.setVisibility(View.GONE);
		m_textview_prompt.setVisibility(View.GONE);
		m_layout_upgrade.setVisibility(View.GONE);
	}

	private void show_view() {
		hide_all();
		switch (m_state) {
		case WAIT_UPGRADE:
			m_textview_prompt.setText(R.string.camera_upgrade_ask);
			m_textview_prompt.setVisibility(View.VISIBLE);
			m_layout_upgrade.setVisibility(View.VISIBLE);
			break;
		case UPGRADE:
			m_animation_running.start();
			m_imageview_running.setVisibility(View.VISIBLE);
			m_textview_prompt.setText(R.string.camera_upgrading);
			m_textview_prompt.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Used for every final message, success included: only the prompt shows, and with the button
	 * row hidden no second upgrade can be sent.
	 */
	private void show_error(int resid) {
		hide_all();
		m_textview_prompt.setText(resid);
		m_textview_prompt.setVisibility(View.VISIBLE);
	}

	private void delay_dismiss() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		};
		Handler handler = new Handler();
		handler.postAtTime(r, SystemClock.uptimeMillis() + 2000);
	}

	public CameraUpgradeDialog(CamListActivity parent, IPCam ipcam) {
		super(parent);

		m_ipcam = ipcam;

		setTitle("");
		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setView(inflater.inflate(R.layout.dialog_camera_upgrade, null, false));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_imageview_running = (ImageView) findViewById(R.id.imageview_running);
		m_imageview_running.setImageResource(R.drawable.animation_connect);
		// The cast relies on the drawable set on the line above being an animation.
		m_animation_running = (AnimationDrawable) m_imageview_running.getDrawable();

		m_textview_prompt = (TextView) findViewById(R.id.textview_prompt);

		m_layout_upgrade = (LinearLayout) findViewById(R.id.layout_upgrade);
		m_button_upgrade = (Button) findViewById(R.id.button_upgrade);
		m_button_upgrade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A send refused at once shows the failure and closes in two seconds.
				if (IPCam.ERROR.NO_ERROR != m_ipcam.set_params("upgrade=1", CameraUpgradeDialog.this)) {
					show_error(R.string.camera_upgrade_failed);
					delay_dismiss();
				} else {
					// Locked before the state changes, so Back or an outside tap can't close the
					// dialog while the camera upgrades; on_result unlocks it.
					cancelable(false);
					m_state = STATE.UPGRADE;
					show_view();
				}
			}
		});

		if (m_ipcam.need_upgrade()) {
			m_state = STATE.WAIT_UPGRADE;
			show_view();
		} else {
			show_error(R.string.camera_firmware_latest);
			delay_dismiss();
		}
	}

	@Override
	public void on_result(IPCam camera, IPCam.ERROR error) {
		// Unlocked first, so the result message can be dismissed by hand before the delayed
		// dismiss runs.
		cancelable(true);

		if (IPCam.ERROR.NO_ERROR == error) {
			show_error(R.string.camera_upgrade_ok);
		} else {
			show_error(R.string.camera_upgrade_failed);
		}
		delay_dismiss();
	}

	/**
	 * Covers both Back (setCancelable) and taps outside the window.
	 */
	private void cancelable(boolean cancel) {
		setCancelable(cancel);
		setCanceledOnTouchOutside(cancel);
	}
}
