/*
 * Receives JPush broadcasts and branches on the intent action. Registration ids, custom messages
 * and rich-push callbacks are only logged. Each received notification has its id appended to
 * m_notification_id_list for MessagePush.clear_notifications. A tapped notification opens either
 * MainFrame or PictureViewDialog, carrying the push extras.
 */
package com.solbevex.uccam.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solbevex.uccam.PictureViewDialog;
import com.solbevex.uccam.mainframe.MainFrame;

import java.util.ArrayList;

public class MyReceiver extends BroadcastReceiver{

	private static final String TAG = "MyReceiver";
	/**
	 * Shared static list of shown notification ids; this receiver appends to it, and
	 * MessagePush.clear_notifications reads and empties it.
	 */
	public static ArrayList<Integer> m_notification_id_list = new ArrayList<Integer>();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		System.out.println("Jpush onReceive - " + intent.getAction()+ ", extras: "+printBundle(bundle));
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "接收Registration Id : " + regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
        	Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            processCustomMessage(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "接收到推送下来的通知");
            
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            // Ids are appended as received, with no check for duplicates.
            m_notification_id_list.add(notifactionId);
            Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
            
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
        	Log.d(TAG, "用户点击打开了通知");
        	Log.e("uccam sdk", "--MyReceiver----MainActivity.getMainActivityCtx()------>>>" + MainFrame.instance);
        	// With no MainFrame instance, the app is started through MainFrame with the push
        	// extras plus a TOMAINACTIVITY marker set to JPUSH; otherwise the picture view opens
        	// directly.
        	if (MainFrame.instance == null) {
	        	Intent mIntent = new Intent(context, MainFrame.class);
	        	bundle.putString("TOMAINACTIVITY", "JPUSH");
	        	mIntent.putExtras(bundle);
	        	// A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
	        	// start an activity from here.
	        	mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            context.startActivity(mIntent);
        	}
        	else {
                Intent mIntent = new Intent(context, PictureViewDialog.class);
        		mIntent.putExtras(bundle);
        		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
        	}

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
        	
        } else {
        	Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so it is read with getInt; every other key
			// is read with getString.
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")){
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {
	}
}
