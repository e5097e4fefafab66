/*
 * Shows a discovered camera's id and asks for an alias and password. save() refuses an empty alias
 * or an id that IPCamMgr already holds, each with a toast. Otherwise it stores a CAMERA_INFO,
 * writes the stored list out and registers the camera with IPCamMgr, then dismisses itself and
 * finishes the parent.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.rcipcam.DISCOVERED_CAMERA_INFO;
import com.sosocam.storage.CAMERA_INFO;
import com.sosocam.storage.Storage;
import com.sosocam.util.Tools;

/**
 * Adds a camera found on the network (user "admin"), then closes the activity that found it.
 */
public class AddCamerabyReerApDialog extends AlertDialog {
	/**
	 * Shows the toasts, and is finished once the camera is added, so the screen that listed the
	 * camera closes too.
	 */
	private Activity m_parent;
	private DISCOVERED_CAMERA_INFO m_info;

	private EditText m_edittext_alias;
	private EditText m_edittext_pwd;

	public AddCamerabyReerApDialog(Activity parent, DISCOVERED_CAMERA_INFO info) {
		super(parent);

		m_parent = parent;
		m_info = info;

		setTitle("");
		LayoutInflater inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is given before show(), so its widgets exist once super.onCreate has run and
		// findViewById can reach them.
		setView(inflater.inflate(R.layout.dialog_add_camera_reer_ap, null, false));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView textview_id = (TextView) findViewById(R.id.textview_camera_id);
		textview_id.setText(m_info.camera_id);
		m_edittext_alias = (EditText) findViewById(R.id.edittext_alias);
		m_edittext_pwd = (EditText) findViewById(R.id.edittext_pwd);

		Button button_save = (Button) findViewById(R.id.button_save);
		button_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String alias = m_edittext_alias.getText().toString();
		String pwd = m_edittext_pwd.getText().toString();
		String id = m_info.camera_id;

		// The checks run in this order, so an empty alias is reported even for a camera that is
		// already added.
		if (alias.equals("")) {
			Tools.showLongToast(m_parent, m_parent.getString(R.string.input_alias_tip));
		} else if (IPCamMgr.get_camera(id) != null) {
			Tools.showLongToast(m_parent, m_parent.getString(R.string.device_added_before));
		} else {
			// The camera is stored and saved before the manager registers it, so the stored entry
			// does not depend on what add_camera returns.
			CAMERA_INFO ci = new CAMERA_INFO();
			ci.setObj_id("");
			ci.setAlias(alias);
			ci.setId(id);
			ci.setUser("admin");
			ci.setPwd(pwd);
			ci.setModel(0);
			Storage.add_camera(ci);
			Storage.save_cameras();
			IPCam ipc = IPCamMgr.add_camera(alias, id, "admin", pwd, false);
			// add_camera may return null; the extra fields are set only on a returned camera, and
			// the success toast shows either way.
			if (ipc != null) {
				ipc.sosocam_id = "";
				ipc.model = 0;
			}
			Tools.showLongToast(m_parent, m_parent.getString(R.string.add_camera_ok));
			dismiss();
			m_parent.finish();
		}
	}
}
