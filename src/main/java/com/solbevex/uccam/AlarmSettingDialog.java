/*
 * Lets the user switch a camera's alarm mode between arm, disarm and scheduled arm, or open the
 * alarm web page for it. The constructor inflates the layout, and onCreate binds the views and
 * asks the camera for its current arm_schedule. That reply arrives in the three-argument
 * on_result, which stores the value and calls alarm_layout_init to show the choices. Each mode
 * button sends set_params, and the two-argument on_result reports the outcome before a delayed
 * dismiss. m_state decides which panel show_view reveals.
 */
package com.solbevex.uccam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.solbevex.uccam.mainframe.CustomWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSettingDialog extends AlertDialog implements 
	IPCam.set_params_listener, IPCam.get_params_listener {
	
	/**
	 * WAIT_CHOICE shows the four option rows; SET shows the running animation and the "setting
	 * camera" prompt while a set_params request is pending.
	 */
	private enum STATE {
		WAIT_CHOICE, SET,
	};
	private STATE m_state;
	private CamListActivity m_parent;
	private IPCam m_ipcam;
	private ImageView m_imageview_running;
	private AnimationDrawable m_animation_running;
	private TextView m_textview_prompt;
	/**
	 * Value read from the camera; alarm_layout_init colors the disarm button red for 2, the arm
	 * button for 0 and the schedule-arm button for 1, and no button for any other value.
	 */
	private int arm_schedule;
	
	private LinearLayout m_layout_arm;
	private LinearLayout m_layout_disarm;
	private LinearLayout m_layout_advance;
	private LinearLayout m_layout_schedule_arm;
	
	private Button m_button_arm;
	private Button m_button_disarm;
	private Button m_button_advance;
	private Button m_button_schedule_arm;
	
	
	/**
	 * Also stops the animation so it does not keep running while hidden; show_view and show_error
	 * both start here so that only the panel they choose is left visible.
	 */
	private void hide_all() {
		m_animation_running.stop();
		m_imageview_running.setVisibility(View.GONE);
		
		m_textview_prompt.setVisibility(View.GONE);
		
		m_layout_arm.setVisibility(View.GONE);
		m_layout_disarm.setVisibility(View.GONE);
		m_layout_advance.setVisibility(View.GONE);
		m_layout_schedule_arm.setVisibility(View.GONE);
	}
	private void show_view() {
		hide_all();
		switch (m_state) {
		case WAIT_CHOICE:
			m_layout_arm.setVisibility(View.VISIBLE);
			m_layout_disarm.setVisibility(View.VISIBLE);
			m_layout_advance.setVisibility(View.VISIBLE);
			m_layout_schedule_arm.setVisibility(View.VISIBLE);
			break;
		case SET:
			m_animation_running.start();
			m_imageview_running.setVisibility(View.VISIBLE);
			m_textview_prompt.setText(R.string.setting_camera);
			m_textview_prompt.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * Used for the success text as well as for failures (see the set listener on_result), since it
	 * only swaps the prompt text.
	 */
	private void show_error(int id) {
		hide_all();
		m_textview_prompt.setText(id);
        m_textview_prompt.setVisibility(View.VISIBLE);
	}
	/**
	 * The Handler is bound to the Looper of the calling thread, and the dismiss runs 2000 ms after
	 * the current uptime, so the last message stays readable for two seconds.
	 */
	private void delay_dismiss() {
		Runnable r = new Runnable() {
			public void run() {
				dismiss();
			}
		};
    	Handler h = new Handler();
        h.postAtTime(r, SystemClock.uptimeMillis()+2000);
	}
	
	/**
	 * The layout is inflated without a parent so that AlertDialog places it; the views inside are
	 * looked up only in onCreate.
	 */
	public AlarmSettingDialog(CamListActivity parent, IPCam ipcam) {
        super(parent);
        m_parent = parent;
        m_ipcam = ipcam;
        setTitle("");
        setView(((LayoutInflater)parent.getSystemService
        		(Context.LAYOUT_INFLATER_SERVICE)).inflate
        			(R.layout.dialog_alarm_setting, null, false));
    }
	
	/**
	 * findViewById works only after super.onCreate has installed the view, and hide_all needs
	 * every view bound, so the lookups come first. Only the spinner is shown until the
	 * arm_schedule reply arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_imageview_running = (ImageView)findViewById(R.id.imageview_running);
		m_imageview_running.setImageResource(R.drawable.animation_connect);
		m_animation_running = (AnimationDrawable)m_imageview_running.getDrawable();
		
		m_textview_prompt = (TextView)findViewById(R.id.textview_prompt);
		
		m_layout_arm = (LinearLayout)findViewById(R.id.layout_arm);
		m_button_arm = (Button)findViewById(R.id.button_arm);
		m_layout_disarm = (LinearLayout)findViewById(R.id.layout_disarm);
		m_button_disarm = (Button)findViewById(R.id.button_disarm);
		m_layout_advance = (LinearLayout)findViewById(R.id.layout_advance);
		m_button_advance = (Button)findViewById(R.id.button_advance);
		m_layout_schedule_arm = (LinearLayout)findViewById(R.id.layout_schedule_arm);
		m_button_schedule_arm = (Button)findViewById(R.id.button_schedule_arm);
		
		hide_all();
		m_animation_running.start();
		m_imageview_running.setVisibility(View.VISIBLE);
		
		// Asks for arm_schedule with an empty value; the answer comes back through
		// on_result(ipcam, error, result). If the request is refused at once, no reply will come,
		// so the dialog closes.
		if (IPCam.ERROR.NO_ERROR != m_ipcam.get_params("arm_schedule=", this)) {
			dismiss();
		}
	}
	
	/**
	 * Runs only after a successful read of arm_schedule, so the red highlight reflects the
	 * camera's current mode.
	 */
	private void alarm_layout_init() {
		m_state = STATE.WAIT_CHOICE;
		show_view();
		m_animation_running.stop();
		m_imageview_running.setVisibility(View.GONE);
		
		m_layout_arm.setVisibility(View.VISIBLE);
		m_layout_disarm.setVisibility(View.VISIBLE);
		m_layout_advance.setVisibility(View.VISIBLE);
		m_layout_schedule_arm.setVisibility(View.VISIBLE);
		
		if(arm_schedule == 2) {
			m_button_disarm.setTextColor(Color.RED);
		} else if (arm_schedule == 0) {
			m_button_arm.setTextColor(Color.RED);
		} else if (arm_schedule ==1 ) {
			m_button_schedule_arm.setTextColor(Color.RED);
		}
		
		// Each mode button sends save=1&reinit_alarm=1 plus its own arm_schedule value (0 arm, 2
		// disarm, 1 schedule). When the request is accepted, the dialog is made non-cancelable
		// until the set on_result restores it. When it is refused at once, the failure text shows
		// and the dialog closes after two seconds.
		m_button_arm.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String alarm_setting = "save=1&reinit_alarm=1&arm_schedule=0";
				if (IPCam.ERROR.NO_ERROR != m_ipcam.set_params(alarm_setting, AlarmSettingDialog.this)) {
					show_error(R.string.failed_set_camera);
					delay_dismiss();
				} else {
					cancelable(false);
					m_state = STATE.SET;
					show_view();
				}
			}
		});
		m_button_disarm.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String alarm_setting = "save=1&reinit_alarm=1&arm_schedule=2";
				if (IPCam.ERROR.NO_ERROR != m_ipcam.set_params(alarm_setting, AlarmSettingDialog.this)) {
					show_error(R.string.failed_set_camera);
					delay_dismiss();
				} else {
					cancelable(false);
					m_state = STATE.SET;
					show_view();
				}
			}
		});
		// Sends nothing to the camera: it opens CustomWebView with type "alarming" and the camera
		// id, then closes the dialog.
		m_button_advance.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
			    Intent intent = new Intent(m_parent, CustomWebView.class);
			    intent.putExtra("type", "alarming");
                intent.putExtra("ipcam_id", m_ipcam.camera_id());
                m_parent.startActivity(intent);
				dismiss();
			}
		});
		m_button_schedule_arm.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				String alarm_setting = "save=1&reinit_alarm=1&arm_schedule=1";
				if (IPCam.ERROR.NO_ERROR != m_ipcam.set_params(alarm_setting, AlarmSettingDialog.this)) {
					show_error(R.string.failed_set_camera);
					delay_dismiss();
				} else {
					cancelable(false);
					m_state = STATE.SET;
					show_view();
				}
			}
		});
		
	}
	
	/**
	 * Listener for set_params. It makes the dialog cancelable again, shows success or failure, and
	 * closes after two seconds.
	 */
	public void on_result(IPCam ipcam, IPCam.ERROR error) {
		cancelable(true);
		if (error == IPCam.ERROR.NO_ERROR) {
			show_error(R.string.set_camera_ok);
		} else {
			show_error(R.string.failed_set_camera);
		}
		delay_dismiss();
	}
	/**
	 * Sets both the back key and touches outside the window together, so a pending set request
	 * cannot be interrupted either way.
	 */
	private void cancelable(boolean cancel) {
		this.setCancelable(cancel);
		this.setCanceledOnTouchOutside(cancel);
	}
	/**
	 * Listener for get_params. A failed request, or a reply whose arm_schedule cannot be read as
	 * an int, closes the dialog instead of showing the choices.
	 */
	public void on_result(IPCam ipcam, IPCam.ERROR error, JSONObject result) {
		if (error == IPCam.ERROR.NO_ERROR) {
			try {
				arm_schedule = result.getInt("arm_schedule");
				alarm_layout_init();
			} catch (JSONException e) {
				e.printStackTrace();
				dismiss();
			}
		} else {
			dismiss();
		}
	}
}
