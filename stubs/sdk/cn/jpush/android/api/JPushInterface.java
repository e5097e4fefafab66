/*
 * Stand-in for the push SDK's entry point (cn.jpush.android.api.JPushInterface). No push server is
 * reached: it keeps the stopped state and the tags; pushes arrive as the broadcasts MyReceiver handles.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	static boolean m_debug;
	static Context m_context;
	static int[] m_silence_time;
	static final HashMap<Integer, BasicPushNotificationBuilder> m_builders = new HashMap<Integer, BasicPushNotificationBuilder>();
	static boolean m_stopped;
	static Set<String> m_tags = new LinkedHashSet<String>();

	public static void setDebugMode(boolean debug) { m_debug = debug; }

	public static void init(Context context) { m_context = context.getApplicationContext(); }

	public static void setSilenceTime(Context context, int start_hour, int start_minute, int end_hour, int end_minute) {
		m_silence_time = new int[] { start_hour, start_minute, end_hour, end_minute };
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) { m_builders.put(id, builder); }

	/**
	 * The callback always gets code 0 on the main thread, whatever alias and tags are given,
	 * whereas JPush's own call reports the push server's response code, which can be an error.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
		m_tags = tags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(tags);
		if (callback != null)
			new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, tags));
	}

	public static boolean isPushStopped(Context context) { return m_stopped; }

	public static boolean getConnectionState(Context context) { return !m_stopped; }

	public static void stopPush(Context context) { m_stopped = true; }

	public static void resumePush(Context context) { m_stopped = false; }

	public static void clearNotificationById(Context context, int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}
}
