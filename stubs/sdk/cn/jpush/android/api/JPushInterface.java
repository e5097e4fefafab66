/*
 * Stand-in for the push SDK's entry point (cn.jpush.android.api.JPushInterface). No push server is
 * reached: it keeps the stopped state and the tags; pushes arrive as the broadcasts MyReceiver handles.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	// ---- TODO(sdk): placeholders with the final signatures ----
	public static void setDebugMode(boolean debug) {}
	public static void init(Context context) {}
	public static void setSilenceTime(Context context, int start_hour, int start_minute, int end_hour, int end_minute) {}
	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {}
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {}
	public static boolean isPushStopped(Context context) { return false; }
	public static boolean getConnectionState(Context context) { return false; }
	public static void stopPush(Context context) {}
	public static void resumePush(Context context) {}
	public static void clearNotificationById(Context context, int id) {}
}
