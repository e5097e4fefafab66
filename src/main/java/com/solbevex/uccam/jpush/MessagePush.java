/*
 * Sets up the JPush SDK for camera notifications and subscribes the device to one push tag per
 * camera. init must run first: it starts the SDK and registers notification builder 1 with the app
 * icon and auto-cancel. setTag saves the context in m_context and rebuilds m_tagSet. The shared
 * mTagsCallback reuses both to resend the same tags 20 seconds after certain result codes.
 * clear_notifications removes the notifications whose ids MyReceiver collected.
 */
package com.solbevex.uccam.jpush;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.sosocam.ipcam.IPCam;
import com.sosocam.util.Tools;
import com.solbevex.uccam.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MessagePush extends Activity{
	
	/**
	 * Context saved by setTag; the tag callback and its delayed retry both read it, so setTag must
	 * run before any tag result arrives.
	 */
	private static Context m_context;
	
	/**
	 * Current tag set, cleared and refilled on each setTag call and resent unchanged by every
	 * retry.
	 */
	private static Set<String> m_tagSet = new LinkedHashSet<String>();
	
	public static boolean isAlarmed = false;
	
	/**
	 * Timer of the pending retry, cancelled as soon as the next tag result arrives.
	 */
	public static Timer timer = null;
	
    private static void setStyleBasic(Context context) {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);      
        builder.statusBarDrawable = R.drawable.jpush_logo;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        // Passes a silence window from 00:00 to 23:59 as start hour, start minute, end hour and
        // end minute.
        JPushInterface.setSilenceTime(context, 0, 0, 23, 59);
        JPushInterface.setPushNotificationBuilder(1, builder);
    }
	
	public static void init(Context context) {
		Log.e("sosocam", "context is " + context);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(context);
		setStyleBasic(context);
	}
	
	public static void setTag(Context context, LinkedHashMap<String, IPCam> m_cameraMap) {
		m_context = context;
		Log.e("sosocam", "context is " + context);
		  // Clearing first makes the set hold exactly the cameras now in the map, so tags of
		  // removed cameras are dropped; ids that convert to the same tag collapse into one entry.
		  m_tagSet.clear();
	        Iterator iter = m_cameraMap.entrySet().iterator(); 
	        while(iter.hasNext()) { 
				 Map.Entry entry = (Map.Entry) iter.next();
				 IPCam tmp_ipcam = (IPCam)entry.getValue();
				 Log.e("sosocam", "set tag:id---------- --->>>>>:: " + tmp_ipcam.camera_id());
				 m_tagSet.add(Tools.replaceExceptonChar(tmp_ipcam.camera_id())); 
	        }      
		Log.e("sosocam", "setAliasAndTags");
		// No alias is passed, only the tag set; the outcome arrives asynchronously in
		// mTagsCallback.
		JPushInterface.setAliasAndTags(context, null, m_tagSet, mTagsCallback);
	}
      
    private static final TagAliasCallback mTagsCallback = new TagAliasCallback() {
	  
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				// Cancelling stops a retry that is still scheduled from an earlier result, so at
				// most one retry is pending at a time.
				if (timer != null) {
					timer.cancel();
				}
				switch (code) {
				case 0:
					Log.e("sosocam", "set tag result: 0");
					break;
				case 6002:
				case 6009:
				case 6014:
				case 6024:
					// Only these four codes schedule a retry; code 0 and any other code are just
					// logged.
					Log.e("sosocam", JPushInterface.isPushStopped(m_context) + "," +  JPushInterface.getConnectionState(m_context));
					// retry setting the tags after a delay
					Handler mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// Message 0 is the only one sent, by the timer task below; it resends
							// the saved tags with the saved context, and that new result re-enters
							// this callback, so retries repeat while these codes keep coming.
							switch (msg.what) {
							case 0:
								Log.e("sosocam", "setAliasAndTags in msg");
								JPushInterface.setAliasAndTags(m_context, null, m_tagSet, mTagsCallback);
							default:
								break;
							}
						}
					};
					
					// The timer thread only posts a message, and the handler runs the resend on
					// the thread it was created on; 20000 ms gives a 20 second wait before each
					// retry.
					timer = new Timer();
					timer.schedule(new TimerTask() { 
						public void run() { 
							Message message = new Message();      
							message.what = 0;      
							mHandler.sendMessage(message);
						} 
					}, 20000);
					
					Log.e("sosocam", "set tag result: 6002");
					break;
				default:
					Log.e("sosocam", "set tag result: " + code);
					break;
				}
			}
		};

		
	public static void onPausePush(Context context) {
	}

	public static void onResumePush(Context context) {
	}

	public static void stopPush(Context context) {
		Log.e("sosocam", "context is " + context);
		JPushInterface.stopPush(context);
		Log.e("sosocam", "----stopPush--------");
	}

	public static boolean isPushStopped(Context context) {
		return JPushInterface.isPushStopped(context);
	}

	public static void resumePush(Context context) {
		Log.e("sosocam", "context is " + context);
		JPushInterface.resumePush(context);
    	Log.e("sosocam", "----resumePush------RegistrationID--");
	}	
	
	public static void clear_notifications(Context context) {
		// Ids come from MyReceiver's NOTIFICATION_RECEIVED branch; emptying the list afterwards
		// stops the same ids from being cleared again later.
		for (Integer notification_id : MyReceiver.m_notification_id_list) {
			JPushInterface.clearNotificationById(context, notification_id);
		}
		MyReceiver.m_notification_id_list.clear();
	}
}
