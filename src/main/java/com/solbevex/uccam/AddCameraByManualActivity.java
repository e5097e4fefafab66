/*
 * Lets the user add a camera by typing its ID, alias, user and password, or come back here from
 * the QR scanner with the ID filled in and locked. saveAction checks that the ID is present and
 * matches one of five fixed formats, requires an alias and rejects an ID that IPCamMgr already
 * knows. An accepted camera is written to Storage, registered with IPCamMgr, and the activity then
 * closes.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.storage.CAMERA_INFO;
import com.sosocam.storage.Storage;
import com.sosocam.util.Tools;
import com.solbevex.uccam.qrcode.QrcodeCaptureActivity;

public class AddCameraByManualActivity extends Activity {

	EditText aliasEdit;
	EditText idEdit;
	EditText userEdit;
	EditText pwdEdit;
	Button saveBtn;

	String alias = "", id = "", user = "", pwd = "";
	/**
	 * Starts false; the HTTPS icon toggles it and shows the current value.
	 */
	boolean m_https;

	String[] QrcodeParts;
	String QrcodeID;

	ImageView QrcodeScan, HttpsSelect;

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.qrcode_scan:
				Intent mIntent = new Intent(AddCameraByManualActivity.this,
						QrcodeCaptureActivity.class);
				mIntent.putExtra("IsScanAdd", true);
				AddCameraByManualActivity.this.startActivity(mIntent);
				// This screen closes, so a scan result reaches it only through a newly started
				// instance.
				AddCameraByManualActivity.this.finish();
				break;
			case R.id.save_btn:
				saveAction();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_add);
		initView();

	}

	private void initView() {
		aliasEdit = (EditText) this.findViewById(R.id.alias);
		pwdEdit = (EditText) this.findViewById(R.id.pwd);
		idEdit = (EditText) this.findViewById(R.id.id);
		userEdit = (EditText) this.findViewById(R.id.edit_manual_user_editText);
		userEdit.setText("admin");
		Bundle mBundle = getIntent().getExtras();
		// A QR result is expected in the extras; without one the ID field stays editable.
		QrcodeID = mBundle.getString("QrcodeID");
		alias = mBundle.getString("alias");
		 if(alias == null || alias.equals(""))
		 {
			 alias ="My Camera";
		 }
		aliasEdit.setText(alias);

		if (QrcodeID != null) {
			// The ID is the text after the first "//", so "x//RCAM-123456-ABCDE" gives
			// "RCAM-123456-ABCDE".
			QrcodeParts = QrcodeID.split("//");
			idEdit.setText(QrcodeParts[1]);
			id = QrcodeParts[1];
			// Removing the key listener stops the scanned ID from being edited.
			idEdit.setKeyListener(null);
		}

		QrcodeScan = (ImageView) this.findViewById(R.id.qrcode_scan);
		QrcodeScan.setOnClickListener(onClick);
		saveBtn = (Button) this.findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(onClick);
		HttpsSelect = (ImageView) this.findViewById(R.id.manual_https_button);
		HttpsSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_https = !m_https;
				HttpsSelect.setImageResource(m_https ? R.drawable.select_on
						: R.drawable.select_off);
			}
		});
		
		
		TextView title = (TextView) this.findViewById(R.id.ivTitleName);
		title.setText(R.string.add_camera_title);

	}

	/**
	 * All four fields are re-read from the views here, so any value loaded in initView is replaced
	 * by what the user typed.
	 */
	private void saveAction() {
		alias = aliasEdit.getText().toString();
		user = userEdit.getText().toString();
		pwd = pwdEdit.getText().toString();
		id = idEdit.getText().toString();
		

		if (id.equals("")) {
			Tools.showLongToast(this, getString(R.string.input_id_tip));
		}  
		else { // check the ID format
			boolean validId = false;
			// Each pattern needs its prefix, six digits and five capital letters:
			// "RCAM-123456-ABCDE" passes, while "RCAM-12345-ABCDE" or one with lowercase letters
			// fails.
			if (id.matches("^RTEST-\\d{6}-[A-Z]{5}$")
					|| id.matches("^RCAM-\\d{6}-[A-Z]{5}$")
					|| id.matches("^SOSO-\\d{6}-[A-Z]{5}$")
					|| id.matches("^LCAM-\\d{6}-[A-Z]{5}$")
					|| id.matches("^YSTC-\\d{6}-[A-Z]{5}$")) {
				validId = true;
			}
			if (validId) {

				Log.e("ipc300", "--manual---add---id---is---:" + id);

				if (alias.equals("")) {
					Tools.showLongToast(this, getString(R.string.input_alias_tip));
				} else {
					CAMERA_INFO ci = new CAMERA_INFO();
					ci.setObj_id("");
					ci.setAlias(alias);
					ci.setId(id);
					ci.setUser(user);
					ci.setPwd(pwd);
					ci.setHttps(m_https);
					ci.setModel(0);
					// Duplicates are looked up only in IPCamMgr; Storage is not consulted.
					if (IPCamMgr.get_camera(id) != null) {
						Tools.showLongToast(this, getString(R.string.device_added_before));
					} else {
						// The camera is saved to Storage before it is registered, and the fields
						// of the live camera are set only when IPCamMgr returns one.
						Storage.add_camera(ci);
						Storage.save_cameras();
						IPCam ipc = IPCamMgr.add_camera(alias, id, user, pwd,m_https);
						if (ipc != null) {
							ipc.sosocam_id = "";
							ipc.model = 0;
						}
						Tools.showLongToast(this, getString(R.string.add_camera_ok));

						this.finish();
					}
				}
			} else {
				Tools.showLongToast(this, getString(R.string.invalid_id_tip));
			}
		}
	}

}
