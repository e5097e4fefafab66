/*
 * Stand-in for the camera SDK's video view (com.sosocam.ipcam.IPCamVideoView): draws the frames
 * that IPCam hands it and turns a tap into CLICK and a swipe into MOVE_UP/DOWN/LEFT/RIGHT.
 */
package com.sosocam.ipcam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class IPCamVideoView extends View {
	public interface IPCamVideoView_Listener {
		enum TOUCH_EVENT { CLICK, MOVE_UP, MOVE_DOWN, MOVE_LEFT, MOVE_RIGHT }
		void on_touch_event(IPCamVideoView view, TOUCH_EVENT event);
	}

	public IPCamVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// TODO(sdk)
	public void set_listener(IPCamVideoView_Listener listener) {}
}
