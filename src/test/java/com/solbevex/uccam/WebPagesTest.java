/*
 * Tests for the camera web pages shown in CustomWebView. The tests cover the asset page a row
 * button opens and the query it gets, the IPCamAgent calls a page makes to camera CGIs, and the
 * exitWeb and changePwd calls the page makes through the JavaScript interface registered as
 * "client". open() does the checks shared by both page tests, cgi() builds CGI URLs as the pages
 * do, and web_view() and client() reach the Robolectric shadow and that interface. IPCamAgent
 * answers by running get_resultsbyjava with a success flag, the caller's tag and the URL-encoded
 * JSON reply.
 */
package com.solbevex.uccam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.solbevex.uccam.mainframe.CamListActivity;
import com.solbevex.uccam.mainframe.CustomWebView;
import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.storage.Storage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebPagesTest extends Harness {
	static final String WIFI_ID = "WEBP-200001-WIFIX", PWD_ID = "WEBP-200002-PWDCH";

	@BeforeClass
	public static void cameras() throws IOException {
		start_cameras("camera." + WIFI_ID + "=127.0.0.1:" + free_port() + ",admin,admin", "camera." + PWD_ID + "=127.0.0.1:" + free_port() + ",admin,admin");
	}

	/** Opens the camera's page from its row and waits for it to load; checks the page exists and the query it is given, read as the page reads it. */
	private static CustomWebView open(CamListActivity list, String id, int button, String page) throws IOException {
		wait_connected(id);
		press(list, id, button);
		CustomWebView web = follow(CustomWebView.class);
		wait_for("the page", () -> web_view(web).getLastLoadedUrl() != null);
		String url = web_view(web).getLastLoadedUrl();
		// The URL must point at the asset page and carry the camera's host, port and user before
		// the password.
		assertTrue(url.startsWith("file:///android_asset/" + page + "?host=127.0.0.1&port=" + IPCamMgr.get_camera(id).port() + "&user=admin&pwd="));
		// The query the interface hands to the page must equal the URL's own query, including the
		// leading '?'.
		assertEquals(url.substring(url.indexOf('?')), client(web).getQueryString());
		Map<String, String> q = new HashMap<>();
		// Each pair is split at its first '=' and the value URL-decoded, so a password holding '&'
		// or '#' comes back as stored.
		for (String p : client(web).getQueryString().substring(1).split("&"))
			q.put(p.substring(0, p.indexOf('=')), URLDecoder.decode(p.substring(p.indexOf('=') + 1), "UTF-8"));
		assertEquals("0,0," + IPCamMgr.get_camera(id).pwd(), q.get("ssl") + "," + q.get("sys") + "," + q.get("pwd"));
		// Opening the asset throws IOException if the page is not bundled.
		app().getAssets().open(page).close();
		return web;
	}

	/** A camera CGI's URL as the pages build it. */
	private static String cgi(String id, String pwd, String name, String params) {
		// A non-empty params string must end in '&' so that user follows it directly; with empty
		// params the URL goes straight from '?' to user.
		return "http://127.0.0.1:" + IPCamMgr.get_camera(id).port() + "/" + name + "?" + params + "user=admin&pwd=" + pwd + "&json=1";
	}

	private static ShadowWebView web_view(CustomWebView web) {
		return shadowOf((WebView) web.findViewById(R.id.my_web_view));
	}

	private static CustomWebView.WebAppInterface client(CustomWebView web) {
		return (CustomWebView.WebAppInterface) web_view(web).getJavascriptInterface("client");
	}

	/** the Wi-Fi page scans and sets the camera's Wi-Fi through IPCamAgent; on exit the list resets the camera 3 s later. */
	@Test
	public void wifi_page_sets_wifi_and_list_resets_camera() throws IOException {
		saved_cameras("Wifi", WIFI_ID, "admin", "admin");
		CamListActivity list = cam_list(start_app());
		CustomWebView web = open(list, WIFI_ID, R.id.rb_wifi_setting, "app/sosocam/wifi.html");
		web.IPCamAgent(cgi(WIFI_ID, "admin", "wifi_scan.cgi", ""), "scan");
		// The JSON reply is percent-encoded, so the expected ssid shows as
		// %22ssid%22%3A%22Office%22.
		assertTrue(web_view(web).getLastEvaluatedJavascript().matches("get_resultsbyjava\\('1','scan','.*%22ssid%22%3A%22Office%22.*'\\)"));
		web.IPCamAgent(cgi(WIFI_ID, "admin", "set_params.cgi", "save=1&wifi_ssid=Office&wifi_auth=2&wifi_wpapsk=pass1234&"), "set");
		assertEquals("get_resultsbyjava('1','set','%7B%22error%22%3A0%7D')", web_view(web).getLastEvaluatedJavascript());
		assertEquals("Office", standin.state(WIFI_ID).get("wifi_ssid"));
		client(web).exitWeb();
		assertTrue(web.isFinishing());
		// After a Wi-Fi change, exitWeb finishes the page with result code 1.
		assertEquals(1, shadowOf(web).getResultCode());

		// The result is fed back to the list by hand, as Robolectric does not deliver it by
		// itself.
		shadowOf(list).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals(list.getString(R.string.set_wifi_prompt), ShadowToast.getTextOfLatestToast());
		List<IPCam.CONN_STATUS> seen = new ArrayList<>();
		// The proxy records the status on each on_status_changed call and answers equals by
		// identity.
		IPCamMgr.get_camera(WIFI_ID).add_listener((IPCam.IPCam_Listener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IPCam.IPCam_Listener.class},
			(o, m, a) -> {
				if (m.getName().equals("on_status_changed")) seen.add(((IPCam) a[0]).status());
				return m.getName().equals("equals") ? o == a[0] : null;
			}));
		// Nothing happens during the first 2900 ms; at 3000 ms the camera starts reconnecting, and
		// it connects again afterwards.
		idle(2900);
		assertTrue(seen.isEmpty());
		idle(100);
		assertEquals(IPCam.CONN_STATUS.CONNECTING, seen.get(0));
		wait_connected(WIFI_ID);
	}

	/** the settings page reads and saves the alarm mail and changes the password (IPCamAgent, then changePwd); the page gets the new one back. */
	@Test
	public void settings_page_saves_alarm_mail_and_password() throws IOException {
		saved_cameras("Pwd", PWD_ID, "admin", "admin");
		CamListActivity list = cam_list(start_app());
		CustomWebView web = open(list, PWD_ID, R.id.rb_setting_setting, "app/uccam/setting.html");
		web.IPCamAgent(cgi(PWD_ID, "admin", "get_params.cgi", "alarm_mail=&alarm_mail_images=&"), "get");
		// The camera answers alarm_mail 1 with 3 images, and the set call below changes them to 0
		// and 5.
		assertEquals("get_resultsbyjava('1','get','%7B%22error%22%3A0%2C%22alarm_mail%22%3A1%2C%22alarm_mail_images%22%3A3%7D')", web_view(web).getLastEvaluatedJavascript());
		web.IPCamAgent(cgi(PWD_ID, "admin", "set_params.cgi", "save=1&alarm_mail=0&alarm_mail_images=5&"), "mail");
		assertEquals(0, standin.state(PWD_ID).get("alarm_mail"));
		assertEquals(5, standin.state(PWD_ID).get("alarm_mail_images"));

		// The new password n&w#1 is percent-encoded in the URL as n%26w%231.
		web.IPCamAgent(cgi(PWD_ID, "admin", "set_params.cgi", "save=1&pwd1=n%26w%231&"), "pwd");
		assertEquals("get_resultsbyjava('1','pwd','%7B%22error%22%3A0%7D')", web_view(web).getLastEvaluatedJavascript());
		client(web).changePwd("n&w#1");
		assertEquals("n&w#1", IPCamMgr.get_camera(PWD_ID).pwd());
		// Reloading storage shows that changePwd wrote the new password to disk, not only to the
		// manager.
		Storage.init(app());
		assertEquals("n&w#1", Storage.get_cameras().get(0).getPwd());
		wait_connected(PWD_ID);
		// This URL still carries the old admin password, so the camera refuses it and the page
		// gets a failure flag with null, delivered through loadUrl.
		web.IPCamAgent(cgi(PWD_ID, "admin", "get_params.cgi", "alarm_mail=&"), "get");
		assertEquals("javascript:get_resultsbyjava('0','get','null')", web_view(web).getLastLoadedUrl());

		client(web).exitWeb();
		assertTrue(web.isFinishing());
		// Without a Wi-Fi change, exitWeb ends with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
		// Opening the page again checks that its query now carries the new password.
		open(list, PWD_ID, R.id.rb_setting_setting, "app/uccam/setting.html");
	}
}
