/*
 * Offers the two ways of adding a camera. The Wi-Fi row opens WifiLinkPromptActivity with camera
 * type model_0 and an empty IPCamID, and the Ethernet row opens CableLinkPromptActivity. Both
 * finish this screen, so going back does not return here, and onResume closes it when IPCamMgr
 * asks for a restart.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sosocam.ipcammgr.IPCamMgr;

public class CameraLinkOptionsActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_link_options);

		TextView title = (TextView)findViewById(R.id.ivTitleName);
		title.setText(R.string.add_camera_title);

		((LinearLayout) findViewById(R.id.image_wifi)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CameraLinkOptionsActivity.this, WifiLinkPromptActivity.class);
				intent.putExtra("CameraType", CameraTypeMenu.CameraType.model_0);
				intent.putExtra("IPCamID", "");
                startActivity(intent);
                finish();
			}
		});

		((LinearLayout) findViewById(R.id.image_ether)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CameraLinkOptionsActivity.this, CableLinkPromptActivity.class));
				finish();
			}
		});
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first one included, so the screen closes whenever IPCamMgr
        // asks for a restart.
        if(IPCamMgr.need_restart()) {
        	finish();
        	return;
        }
    }
}
