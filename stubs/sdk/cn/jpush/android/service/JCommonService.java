/*
 * Stand-in for the push SDK's service (cn.jpush.android.service.JCommonService) that the app
 * extends; with no push server it binds nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
