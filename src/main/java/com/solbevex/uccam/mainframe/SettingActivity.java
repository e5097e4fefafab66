/*
 * Fills the settings screen: the title, the version from Tools.GetCurrentVersion placed into the
 * setting_version format, and a row that opens APKUpgradeDialog to check for a newer app.
 */
package com.solbevex.uccam.mainframe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sosocam.util.Tools;
import com.solbevex.uccam.APKUpgradeDialog;
import com.solbevex.uccam.R;

/**
 * The app's settings: its version and a check for a newer one.
 */
public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		TextView title = (TextView) findViewById(R.id.ivTitleName);
		title.setText(R.string.setting_title);

		TextView version = (TextView) findViewById(R.id.textview_version);
		// setting_version is a format string, and the version fills its placeholder.
		version.setText(String.format(getString(R.string.setting_version), Tools.GetCurrentVersion(this)));

		findViewById(R.id.layout_check_upgrade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new APKUpgradeDialog(SettingActivity.this, "", "", "").show();
			}
		});
	}
}
