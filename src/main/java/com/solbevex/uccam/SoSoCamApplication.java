/*
 * Sets up process-wide state when the app starts: it initialises push messaging, sets IPCam
 * hardware decoding to on and saves the music stream volume in pre_volume. Static fields hold
 * global flags and a list of Wi-Fi entries.
 */
package com.solbevex.uccam;

import android.app.Application;
import android.media.AudioManager;
import android.util.Log;

import com.sosocam.ipcam.IPCam;
import com.solbevex.uccam.jpush.MessagePush;

import java.util.LinkedList;
import java.util.List;

public class SoSoCamApplication extends Application {
	public static boolean g_current_user_valid;
	public static boolean g_offline_mode = false;
	public static List<WIFI_AP> wifi_list_store = new LinkedList<WIFI_AP>();
	public static int pre_volume;
	private AudioManager am;
	public static class WIFI_AP {
		public String key = "";
		public String ssid = "";
	}
	
	@Override  
	public void onCreate() {  
		super.onCreate();
		Log.e("sosocam", "application create");
		MessagePush.init(this);
		IPCam.hw_decode = 1;
		am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Read once at startup, so pre_volume holds the volume from before the app changed
		// anything.
		pre_volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	@Override  
	public void onTerminate() {  
		super.onTerminate();
	}
}
