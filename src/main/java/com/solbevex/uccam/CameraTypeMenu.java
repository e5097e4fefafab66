/*
 * Routes each of its three rows to the next step of adding a camera, then closes itself, so going
 * back from that step skips this menu.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sosocam.ipcammgr.IPCamMgr;

/**
 * The add-camera menu: the camera model to link, or adding by id.
 */
public class CameraTypeMenu extends Activity {

	public enum CameraType {
		model_0,
		model_1
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			// Model 0 opens the link options with no extras. Model 1 opens the Wi-Fi prompt with
			// its CameraType and an empty IPCamID. The only other view with this listener, the
			// by-id row, opens the manual form with an empty alias.
			if (v.getId() == R.id.layout_model0) {
				intent = new Intent(CameraTypeMenu.this, CameraLinkOptionsActivity.class);
			} else if (v.getId() == R.id.layout_model1) {
				intent = new Intent(CameraTypeMenu.this, WifiLinkPromptActivity.class);
				intent.putExtra("CameraType", CameraType.model_1);
				intent.putExtra("IPCamID", "");
			} else {
				intent = new Intent(CameraTypeMenu.this, AddCameraByManualActivity.class);
				intent.putExtra("alias", "");
			}
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_type_menu);

		TextView title = (TextView) findViewById(R.id.ivTitleName);
		title.setText(R.string.add_camera_title);

		findViewById(R.id.layout_model0).setOnClickListener(onClick);
		findViewById(R.id.layout_model1).setOnClickListener(onClick);
		findViewById(R.id.layout_by_id).setOnClickListener(onClick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked each time the menu comes to the front; the menu closes whenever the manager
		// reports that a restart is needed.
		if (IPCamMgr.need_restart()) {
			finish();
		}
	}
}
