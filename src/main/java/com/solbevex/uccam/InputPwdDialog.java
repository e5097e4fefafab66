/*
 * Asks again for a camera's user name and password after authentication has failed. onCreate
 * pre-fills the user name from the IPCam and picks the prompt text. When times_of_retry_auth() is
 * 0, it shows badauth_detail2 formatted with delay_of_retry_auth() and hides the password field
 * and connect button; otherwise it shows badauth_detail1 formatted with the retry count. Pressing
 * connect writes the credentials to IPCamMgr and to Storage, saves, and dismisses.
 */
package com.solbevex.uccam;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.storage.Storage;
import com.solbevex.uccam.mainframe.CamListActivity;

public class InputPwdDialog extends AlertDialog  {	
	private CamListActivity m_parent;
	
	private IPCam m_ipcam;

	private TextView m_textview_prompt;	
	private EditText m_edittext_user;
	private EditText m_edittext_pwd;
	
	private LinearLayout m_layout_connect_camera;
	private Button m_button_connect_camera;	
	
	public InputPwdDialog(CamListActivity parent, IPCam ipcam) {
		super(parent);
		
		m_parent = parent;
		m_ipcam = ipcam;
		
		this.setTitle("");
		
		LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		View layout = inflater.inflate(R.layout.dialog_input_pwd, null, false);
		this.setView(layout);
	}
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_textview_prompt = (TextView) findViewById(R.id.textview_prompt);
		
		m_edittext_user = (EditText) findViewById(R.id.edittext_user);
		m_edittext_pwd = (EditText) findViewById(R.id.edittext_pwd);	
		m_edittext_user.setText(m_ipcam.user());
		
		m_layout_connect_camera = (LinearLayout) findViewById(R.id.layout_connect_camera);
		
		m_button_connect_camera = (Button) findViewById(R.id.button_connect_camera);
		m_button_connect_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {						
				// The in-memory manager is updated with the typed user name and password before
				// Storage is written and saved.
				IPCamMgr.update_camera_user(m_ipcam.camera_id(), m_edittext_user.getText().toString());
				IPCamMgr.update_camera_pwd(m_ipcam.camera_id(), m_edittext_pwd.getText().toString());	
				Storage.update_camera_user(m_ipcam.camera_id(), m_edittext_user.getText().toString());
				Storage.update_camera_pwd(m_ipcam.camera_id(), m_ipcam.pwd());
				Storage.save_cameras();			
				InputPwdDialog.this.dismiss();
			}			
		});		
		
		// With zero retries left, the user sees only the wait message and can leave only by
		// cancelling the dialog; with, say, 2 retries, the formatted prompt shows 2 and both
		// inputs stay visible.
		if (m_ipcam.times_of_retry_auth() == 0) {
			m_textview_prompt.setText(String.format(m_parent.getResources().getString(R.string.badauth_detail2), m_ipcam.delay_of_retry_auth()));	
			m_edittext_pwd.setVisibility(View.GONE);
			m_layout_connect_camera.setVisibility(View.GONE);
		}else {
			m_textview_prompt.setText(String.format(m_parent.getResources().getString(R.string.badauth_detail1), m_ipcam.times_of_retry_auth()));	
		}
	}		
}
