/*
 * Stand-in for the push SDK's notification style (cn.jpush.android.api.BasicPushNotificationBuilder).
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int statusBarDrawable;
	public int notificationFlags;
	final Context context;

	public BasicPushNotificationBuilder(Context context) {
		this.context = context;
	}
}
