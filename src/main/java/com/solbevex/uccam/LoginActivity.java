/*
 * Shows the welcome layout for two seconds, then starts MainFrame and finishes itself.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solbevex.uccam.mainframe.MainFrame;

public class LoginActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// An anonymous Handler created on the UI thread receives the empty message after 2000 ms.
		// Calling finish after startActivity removes this screen from the back stack.
		new Handler(){
			public void handleMessage(Message msg) {
				Intent intent= new Intent(LoginActivity.this,MainFrame.class);
    			startActivity(intent);
				Log.e("test", "Relative car ");
				LoginActivity.this.finish();
			};
		}.sendEmptyMessageDelayed(0, 2000);
	}

}
