/*
 * Tells the user the camera has disconnected, closes itself two seconds after creation and then
 * finishes the Activity that opened it. Because the finish is attached to the dismiss listener, it
 * happens whether the dialog times out or the user closes it first.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.widget.TextView;

public class CameraDisconnectedDialog extends AlertDialog {
	private Activity m_parent;
	private TextView m_textview_prompt;
	
	/**
	 * Posts dismiss on a Handler bound to the calling thread's Looper, 2000 ms after the current
	 * uptime.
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
	
    public CameraDisconnectedDialog(Activity parent) {
		super(parent);
		
		m_parent = parent;
		setTitle("");
        setView(((LayoutInflater)parent.getSystemService
        		(Context.LAYOUT_INFLATER_SERVICE)).inflate
        			(R.layout.dialog_camera_disconnected, null, false));
    }
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_textview_prompt = (TextView)findViewById(R.id.textview_prompt);
		m_textview_prompt.setText(R.string.camera_disconnected);
		   // Registered in onCreate before the timer starts, so every dismissal, timed or
		   // user-driven, finishes m_parent.
		   setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialog) {
	            	m_parent.finish();
	            }

	        });
		delay_dismiss();
    }
}
