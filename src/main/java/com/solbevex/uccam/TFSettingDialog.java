/*
 * Shows a small dialog for one camera's memory card with three actions: open the card's file list,
 * eject the card, or format it. One m_state value decides what is visible. show_view first clears
 * everything through hide_all, then shows either the three choice rows or the running animation
 * with a progress prompt. Eject and format are started on the camera with this dialog as the
 * listener, and the result arrives in on_result, which shows the outcome and closes the dialog two
 * seconds later. The dialog cannot be cancelled while an operation runs.
 */
package com.solbevex.uccam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import com.solbevex.uccam.mainframe.CamTFCardFileListActivity;
import com.solbevex.uccam.mainframe.CamListActivity;

public class TFSettingDialog extends AlertDialog implements IPCam.unplug_tf_listener, IPCam.format_tf_listener{
	
	/**
	 * WAIT_CHOICE shows the three action rows; EJECT and FORMAT show the animation and also tell
	 * on_result which outcome text to use.
	 */
	private enum STATE {
		WAIT_CHOICE,
		EJECT,
		FORMAT
	}
	
	private IPCam m_ipcam;
	private CamListActivity m_parent;
	private ImageView m_imageview_running;
	private AnimationDrawable m_animation_running;
	private TextView m_textview_prompt;
	private LinearLayout m_layout_playback, m_layout_eject, m_layout_format;
	private Button m_button_playback, m_button_eject, m_button_format;
	private STATE m_state;

	/**
	 * Stops the animation and hides every part, so each display state starts from nothing visible
	 * and no row or prompt from an earlier state stays on screen.
	 */
	private void hide_all() {
		m_animation_running.stop();
		m_imageview_running.setVisibility(View.GONE);
		m_textview_prompt.setVisibility(View.GONE);
		m_layout_playback.setVisibility(View.GONE);
		m_layout_eject.setVisibility(View.GONE);
		m_layout_format.setVisibility(View.GONE);
	}
	
	private void show_view() {
		hide_all();
		switch (m_state) {
		case WAIT_CHOICE:
			m_layout_playback.setVisibility(View.VISIBLE);
			m_layout_eject.setVisibility(View.VISIBLE);
			m_layout_format.setVisibility(View.VISIBLE);
			break;
		case EJECT:
			m_animation_running.start();
			m_imageview_running.setVisibility(View.VISIBLE);
			m_textview_prompt.setText(R.string.ejecting_tf);
			m_textview_prompt.setVisibility(View.VISIBLE);
			break;
		case FORMAT:
			m_animation_running.start();
			m_imageview_running.setVisibility(View.VISIBLE);
			m_textview_prompt.setText(R.string.formating_tf);
			m_textview_prompt.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Redraws the current m_state two seconds after posting. After a playback error this brings
	 * the choice rows back in place of the message, because the playback button is only visible in
	 * WAIT_CHOICE.
	 */
	private void delay_show_view() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				show_view();
			}
		};
		new Handler().postAtTime(task, SystemClock.uptimeMillis() + 2000);
	}
	
	/**
	 * Replaces everything with one text message, given as a string resource id; hide_all also
	 * stops the animation.
	 */
	private void show_error(int id) {
		hide_all();
		m_textview_prompt.setText(id);
		m_textview_prompt.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Closes the dialog two seconds after posting, so the message from show_error stays on screen
	 * for that long.
	 */
	private void delay_dismiss() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		};
		new Handler().postAtTime(task, SystemClock.uptimeMillis() + 2000);
	}
	
	/**
	 * Only inflates and attaches the layout; view lookups wait for onCreate, because the dialog's
	 * views are not installed until then.
	 */
	public TFSettingDialog(CamListActivity parent, IPCam ipcam) {
		super(parent);
		m_parent = parent;
		m_ipcam = ipcam;
		setTitle("");
		LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setView(inflater.inflate(R.layout.dialog_tf_setting, null, false));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_imageview_running = (ImageView) findViewById(R.id.imageview_running);
		m_imageview_running.setImageResource(R.drawable.animation_connect);
		// The cast holds only because the image resource set just above is an animation drawable;
		// show_view and hide_all start and stop this same instance.
		m_animation_running = (AnimationDrawable) m_imageview_running.getDrawable();
		m_textview_prompt = (TextView) findViewById(R.id.textview_prompt);
		
		m_layout_playback = (LinearLayout) findViewById(R.id.layout_playback);
		m_button_playback = (Button) findViewById(R.id.button_playback);
		m_button_playback.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Playback needs a connected camera and a card whose status is neither ERROR nor
				// NONE; otherwise the error shows for two seconds and then the choice rows return.
				if (m_ipcam.status()!= IPCam.CONN_STATUS.CONNECTED||m_ipcam.tf_status()==IPCam.TF_STATUS.ERROR||m_ipcam.tf_status()==IPCam.TF_STATUS.NONE) {
					
					show_error(R.string.cant_access_tf);
					delay_show_view();
				}else {
					// The file list screen receives the camera id and a record value of 0, and the
					// dialog closes as soon as that screen is launched.
					Intent intent = new Intent(m_parent, CamTFCardFileListActivity.class);
					intent.putExtra("id", m_ipcam.camera_id());
					intent.putExtra("record", 0);
					m_parent.startActivity(intent);
					dismiss();
				}
			}
		});
		m_layout_eject = (LinearLayout) findViewById(R.id.layout_eject);
		m_button_eject = (Button) findViewById(R.id.button_eject);
		m_button_eject.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any return other than NO_ERROR means the request did not start, so the dialog
				// shows the failure and closes itself instead of waiting for on_result.
				if (IPCam.ERROR.NO_ERROR != m_ipcam.unplug_tf(TFSettingDialog.this)) {
					show_error(R.string.ejecting_tf_failed);
					delay_dismiss();
				} else {
					// Cancelling is blocked before the state changes, so the user cannot close the
					// dialog while waiting for on_result, which turns it back on.
					cancelable(false);
					m_state = STATE.EJECT;
					show_view();
				}
			}
		});
		m_layout_format = (LinearLayout) findViewById(R.id.layout_format);
		m_button_format = (Button) findViewById(R.id.button_format);
		m_button_format.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (IPCam.ERROR.NO_ERROR != m_ipcam.format_tf(TFSettingDialog.this)) {
					show_error(R.string.formating_tf_failed);
					delay_dismiss();
				} else {
					cancelable(false);
					m_state = STATE.FORMAT;
					show_view();
				}
			}
		});
		
		m_state = STATE.WAIT_CHOICE;
		show_view();
	}

	/**
	 * Both the eject and the format listener use this method. m_state, set when the request
	 * started, picks one of four messages; for example, NO_ERROR with m_state FORMAT shows
	 * formating_tf_ok.
	 */
	@Override
	public void on_result(IPCam ipcam, IPCam.ERROR err) {
		cancelable(true);
		if (err == IPCam.ERROR.NO_ERROR) {
			if (m_state == STATE.EJECT) {
				show_error(R.string.ejecting_tf_ok);
			} else if (m_state == STATE.FORMAT) {
				show_error(R.string.formating_tf_ok);
			}
		} else {
			if (m_state == STATE.EJECT) {
				show_error(R.string.ejecting_tf_failed);
			} else if (m_state == STATE.FORMAT) {
				show_error(R.string.formating_tf_failed);
			}
		}
		delay_dismiss();
	}

	/**
	 * Turns back-button cancelling and tap-outside cancelling on or off together, so the two
	 * settings always match.
	 */
	private void cancelable(boolean state) {
		setCancelable(state);
        setCanceledOnTouchOutside(state);
	}
}
