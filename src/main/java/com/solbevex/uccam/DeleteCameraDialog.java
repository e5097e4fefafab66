/*
 * Confirms and carries out the removal of one camera, identified by its id, from local storage and
 * the camera manager. The dialog has two display states: WAIT_DELETE shows the confirmation prompt
 * and delete button, and DELETE shows a running animation with progress text. show_view redraws
 * from m_state after hide_all has cleared every view. Pressing delete removes the camera from
 * Storage, saves, removes it from IPCamMgr, shows a result message and dismisses two seconds
 * later. on_delete_camera_result does the same on success or shows a failure message, and in both
 * cases re-enables cancelling.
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

import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.storage.Storage;
import com.sosocam.webservice.WebService;
import com.solbevex.uccam.mainframe.CamListActivity;

public class DeleteCameraDialog extends AlertDialog implements WebService.delete_camera_listener {

	private enum STATE {
		WAIT_DELETE,
		DELETE
	};
			
	private String m_camera_id;
	private STATE m_state;
	private LinearLayout m_layout_delete;
	private Button m_button_delete;
	
	private TextView m_textview_prompt;	
	private ImageView m_imageview_running;
	private AnimationDrawable m_animation_running;
	
	/**
	 * Resets the dialog to a blank state; every display path calls it first, so only the views for
	 * the current state end up visible.
	 */
	private void hide_all() {
		m_animation_running.stop();
		m_imageview_running.setVisibility(View.GONE);
		m_textview_prompt.setVisibility(View.GONE);
		
		m_layout_delete.setVisibility(View.GONE);
	}
	private void show_view() {
		hide_all();
		switch (m_state) {
		case WAIT_DELETE:
			m_textview_prompt.setText(R.string.sure_delete_camera);
			m_textview_prompt.setVisibility(View.VISIBLE);			
			m_layout_delete.setVisibility(View.VISIBLE);
			break;
		case DELETE:
			// Only the DELETE state starts the animation, and hide_all stops it again on the next
			// redraw.
			m_animation_running.start();
			m_imageview_running.setVisibility(View.VISIBLE);
			m_textview_prompt.setText(R.string.deleting_camera);
			m_textview_prompt.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * Runs show_view 2000 ms later through a Handler bound to the calling thread's Looper.
	 */
	private void delay_show_view() {
		Runnable clean = new Runnable() {
			public void run() {
				show_view();
			}
		};
		Handler cleanHander = new Handler();
		cleanHander.postAtTime(clean, SystemClock.uptimeMillis() + 2000);	
	}
	/**
	 * Shows any string resource as the only visible text; it is also used for the success message.
	 */
	private void show_error(int resource_id) {
		hide_all();
		m_textview_prompt.setText(resource_id);
		m_textview_prompt.setVisibility(View.VISIBLE);
	}
	/**
	 * Keeps the result text on screen for 2000 ms, then dismisses through a Handler on the calling
	 * thread's Looper.
	 */
	private void delay_dismiss() {
		Runnable clean = new Runnable() {
			public void run() {
				DeleteCameraDialog.this.dismiss();
			}
		};
		Handler cleanHander = new Handler();
		cleanHander.postAtTime(clean, SystemClock.uptimeMillis() + 2000);			
	}		

	public DeleteCameraDialog(CamListActivity parent, String camera_id) {
		super(parent);
		
		m_camera_id = camera_id;
		
		this.setTitle("");
		
		LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		View layout = inflater.inflate(R.layout.dialog_delete_camera, null, false);
		this.setView(layout);
	}
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		m_imageview_running = (ImageView)findViewById(R.id.imageview_running);
		// The animation drawable is set before the cast, so getDrawable returns an
		// AnimationDrawable.
		m_imageview_running.setImageResource(R.drawable.animation_connect);	
		m_animation_running = (AnimationDrawable) m_imageview_running.getDrawable();		
		m_textview_prompt = (TextView) findViewById(R.id.textview_prompt);		
		
		m_layout_delete = (LinearLayout) findViewById(R.id.layout_delete);
		
		m_button_delete = (Button) findViewById(R.id.button_delete);						
		m_button_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The camera is removed from Storage and the change is saved before it is removed
				// from the IPCamMgr in-memory manager.
				Storage.remove_camera(m_camera_id);
				Storage.save_cameras();
				IPCamMgr.remove_camera(m_camera_id);	
				show_error(R.string.delete_camera_ok);
				delay_dismiss();				
			}			
		});			
		
		// The dialog always opens in the confirmation state.
		m_state = STATE.WAIT_DELETE;
		
		show_view();
	}		

	@Override
	public void on_delete_camera_result(WebService.ERROR error) {			
		// Restores both back-key and outside-touch cancelling before the result is shown.
		cancelable(true);
		if (WebService.ERROR.NO_ERROR == error) {
			Storage.remove_camera(m_camera_id);
			Storage.save_cameras();
			IPCamMgr.remove_camera(m_camera_id);	
			show_error(R.string.delete_camera_ok);
			delay_dismiss();			
		}else {
			show_error(R.string.failed_delete_camera);
			delay_dismiss();			
		}	
	}	
	
	/**
	 * Toggles back-key cancelling and outside-touch cancelling together, so the two always match.
	 */
	private void cancelable(boolean cancelable) {
		this.setCancelable(cancelable);
		this.setCanceledOnTouchOutside(cancelable);
	}	
}
