/*
 * Shows a camera's advanced settings menu and routes each row tap to the matching dialog or web
 * settings page. The constructor inflates the layout and hands it to setView before the dialog is
 * shown. onCreate then looks up every row and attaches one shared EventListener that switches on
 * the view id. The rename and security rows open whatever the connection state; every other row
 * acts only when the camera reports CONNECTED.
 */
package com.solbevex.uccam.mainframe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sosocam.ipcam.IPCam;
import com.solbevex.uccam.CameraUpgradeDialog;
import com.solbevex.uccam.R;
import com.solbevex.uccam.RebootCameraDialog;
import com.solbevex.uccam.RenameCameraDialog;
import com.solbevex.uccam.ResetPwdDialog;
import com.solbevex.uccam.RestoreCameraDialog;
import com.solbevex.uccam.SecuritySettingDialog;

public class AdvancedSettingDialog extends AlertDialog{
	private CamListActivity m_Activity = null;
	private IPCam m_ipcam = null;
	private ImageView advanced_setting_close = null ;
	private LinearLayout alise_setting = null;
	private LinearLayout user_setting = null;
	private LinearLayout internt_setting = null;
	private LinearLayout safe_setting = null;
	private LinearLayout ptz_setting = null;
	private LinearLayout upgrade_setting = null;
	private LinearLayout push_language_set = null;
	private LinearLayout reboot_device = null;
	private LinearLayout restore_factory_setting = null;

	/**
	 * The view is set here, before show, so that AlertDialog installs it while creating the
	 * dialog.
	 */
	public AdvancedSettingDialog(CamListActivity activity,IPCam ipcam) {
		super(activity);
		m_Activity = activity;
		m_ipcam    = ipcam;
		setTitle("");
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View v = inflater.inflate(R.layout.camera_advanced_setting_dialog, null,false);
		setView(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first, because the inflated rows can be found by findViewById
		// only once the dialog has installed its content.
		super.onCreate(savedInstanceState);
		 EventListener listener = new EventListener();
		 
		 advanced_setting_close = (ImageView) findViewById(R.id.advanced_setting_close);
		 advanced_setting_close.setOnClickListener(listener);
		 
		 alise_setting = (LinearLayout) findViewById(R.id.camera_name_set);
		 alise_setting.setOnClickListener(listener);
		 user_setting = (LinearLayout) findViewById(R.id.user_set);
		 user_setting.setOnClickListener(listener);
		 internt_setting = (LinearLayout) findViewById(R.id.internet_set);
		 internt_setting.setOnClickListener(listener);
		 safe_setting = (LinearLayout) findViewById(R.id.safe_set);
		 safe_setting.setOnClickListener(listener);
		 ptz_setting = (LinearLayout) findViewById(R.id.ptz_set);
		 ptz_setting.setOnClickListener(listener);
		 upgrade_setting = (LinearLayout) findViewById(R.id.upgrade_set);
		 upgrade_setting.setOnClickListener(listener);
		 push_language_set = (LinearLayout) findViewById(R.id.push_language_set);
		 push_language_set.setOnClickListener(listener);
		 reboot_device = (LinearLayout) findViewById(R.id.reboot_set);
		 reboot_device.setOnClickListener(listener);
		 restore_factory_setting = (LinearLayout) findViewById(R.id.factory_set);
		 restore_factory_setting.setOnClickListener(listener);
	}
	
	/**
	 * One click handler shared by every row, which tells the rows apart only by view id.
	 */
	private class EventListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Most branches dismiss this menu after opening the next screen; when the camera is
			// not CONNECTED, a guarded branch breaks out early, launches nothing and leaves the
			// menu open.
			switch (v.getId()) {
				case R.id.advanced_setting_close:
					AdvancedSettingDialog.this.dismiss();
					break;
				case R.id.camera_name_set:
					new RenameCameraDialog(m_Activity,m_ipcam.camera_id()).show();
					AdvancedSettingDialog.this.dismiss();
					break;
				case R.id.safe_set:
					new SecuritySettingDialog(m_Activity,m_ipcam.camera_id()).show();
					AdvancedSettingDialog.this.dismiss();
					break;
				case R.id.user_set:
					// Needs a live connection, and the reset dialog receives the IPCam object
					// itself rather than just its id.
					if(m_ipcam.status()!= IPCam.CONN_STATUS.CONNECTED)
						break;
					new ResetPwdDialog(m_Activity,m_ipcam).show();
					AdvancedSettingDialog.this.dismiss();
					break;
				case R.id.upgrade_set:
					if(m_ipcam.status()!= IPCam.CONN_STATUS.CONNECTED)
						break;
					// This branch does not dismiss, so the menu stays open beneath the upgrade
					// dialog.
					new CameraUpgradeDialog(m_Activity,m_ipcam).show();
					break;
				case R.id.internet_set:{
					 if(m_ipcam.status()!= IPCam.CONN_STATUS.CONNECTED)
					 	break;
					 // The three web rows differ only in the type extra ("ip", "push" or "ptz")
					 // that CustomWebView receives together with the camera id.
					 String type = "ip";
					 Intent m_intent = new Intent(m_Activity, CustomWebView.class);
					 m_intent.putExtra("type", type);
					 m_intent.putExtra("ipcam_id", m_ipcam.camera_id());
					 m_Activity.startActivity(m_intent);
					 dismiss();
				}
					break;
				case R.id.push_language_set:{
					if(m_ipcam.status()!= IPCam.CONN_STATUS.CONNECTED)
					    break; 
					 String type = "push";
					 Intent m_intent = new Intent(m_Activity, CustomWebView.class);
					 m_intent.putExtra("type", type);
					 m_intent.putExtra("ipcam_id", m_ipcam.camera_id());
					 m_Activity.startActivity(m_intent);
					 dismiss();
				}
					break;
				case R.id.ptz_set:{
					 if(m_ipcam.status()!= IPCam.CONN_STATUS.CONNECTED)
						break;
					 String type = "ptz";
					 Intent m_intent = new Intent(m_Activity, CustomWebView.class);
					 m_intent.putExtra("type", type);
					 m_intent.putExtra("ipcam_id", m_ipcam.camera_id());
					 m_Activity.startActivity(m_intent);
					 dismiss();
				}
					
					break;
				// Reboot and factory reset also require CONNECTED, and their dialogs take only the
				// camera id.
				case R.id.reboot_set://reboot_device
					if(m_ipcam.status()!= IPCam.CONN_STATUS.CONNECTED)
						break;
						new RebootCameraDialog(m_Activity,m_ipcam.camera_id()).show();
					AdvancedSettingDialog.this.dismiss();
						break;
			case R.id.factory_set:
				    if(m_ipcam.status()!= IPCam.CONN_STATUS.CONNECTED)
					    break;
					    new RestoreCameraDialog(m_Activity, m_ipcam.camera_id()).show();
					    AdvancedSettingDialog.this.dismiss();
					break;
			default:
				break;
			}
		}
	}
}
