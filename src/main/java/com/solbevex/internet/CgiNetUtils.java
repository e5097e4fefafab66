/*
 * Static HTTP helpers for two kinds of endpoint: CGI scripts on a camera, reached over plain HTTP
 * at a given host and port, and a cloud API and update server at fixed HTTPS bases. Most methods
 * build a GET URL by string concatenation and fetch it through getHtml. They then either return
 * the raw body or parse it with Gson into a result bean. Most failures are caught and printed, so
 * camera queries return null and cloud list queries return an empty list. Cloud calls need the
 * session id obtained through login, while camera calls carry user and pwd in the query string.
 */
package com.solbevex.internet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.solbevex.camera.CameraBean;
import com.solbevex.camlib.CamParaments;
import com.solbevex.camlib.CamProperties;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.jsonbean.CamSearchedWifiInfo;
import com.solbevex.jsonbean.GetAlarmLogsResult;
import com.solbevex.jsonbean.GetAlarmStateResult;
import com.solbevex.jsonbean.GetApkNewVersionResult;
import com.solbevex.jsonbean.GetCamListResult;
import com.solbevex.jsonbean.GetCamSearchedWifi;
import com.solbevex.jsonbean.GetLogDetailResult;
import com.solbevex.jsonbean.GetTFFileResult;
import com.solbevex.jsonbean.ServerAlarmStateInfo;
import com.solbevex.jsonbean.ServerLogsDetail;
import com.solbevex.jsonbean.ServerLogsInfo;
import com.solbevex.jsonbean.TFFileBean;
import com.solbevex.log.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class CgiNetUtils {
	/**
	 * Ends with "?", so callers append "act=..." and further parameters directly.
	 */
	public static String CGI_HEAD = "https://www.camcloud.example/webapp/api/client.php?";
	public static String CGI_VERIFY_HEAD = "https://www.camcloud.example/webapp/api/verifycode.php?sid=";
	public static String CGI_PIC_HEAD = "https://www.camcloud.example/webapp/api/show.php?authcode=";
	/**
	 * The version name is appended as-is by getNewVersion, so it must already be URL-safe.
	 */
	public static String CGI_VERSION_UPDATE_HEAD = "https://download.fwupdate.example/upbin/api.php?type=6&version=";
	public static String HTTP_HEAD = "http://";

	/**
	 * Reads get_properties.cgi as JSON; a failed fetch gives a null body, which Gson turns into a
	 * null result, and any thrown exception also leaves null.
	 */
	public static CamProperties getCamProperties(String host, int port,
			String user, String pwd) {
		CamProperties re = null;
		try {
			String url = HTTP_HEAD + host + ":" + port
					+ "/get_properties.cgi?user=" + user + "&pwd=" + pwd
					+ "&json=1";
			MyLog.p("url=" + maskPwd(url));
			String result = getHtml(url);
			Gson gson = new Gson();
			re = gson.fromJson(result, CamProperties.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}

	public static CamParaments getCamParaments(String host, int port,
			String user, String pwd) {
		CamParaments re = null;
		try {
			String url = HTTP_HEAD + host + ":" + port
					+ "/get_params.cgi?user=" + user + "&pwd=" + pwd
					+ "&json=1";
			MyLog.p("url=" + maskPwd(url));
			String result = getHtml(url);
			Gson gson = new Gson();
			re = gson.fromJson(result, CamParaments.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * The param name is sent as an empty-valued key, e.g. param "alias" ends the query with
	 * "&json=1&alias=&".
	 */
	public static CamParaments getCamItemParaments(String host, int port,
			String user, String pwd, String param) {
		CamParaments re = null;
		try {
			String url = HTTP_HEAD + host + ":" + port
					+ "/get_params.cgi?user=" + user + "&pwd=" + pwd
					+ "&json=1&" + param + "=&";
			MyLog.p("url=" + maskPwd(url));
			String result = getHtml(url);
			Gson gson = new Gson();
			re = gson.fromJson(result, CamParaments.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * 利用HttpURLConnection对象去获取url中的图片
	 * 
	 * @return bitmap
	 */
	public static Bitmap getHttpBitmap(String host, int port, String user,
			String pwd, int num) {
		// 通过拼接的url，new一个URL对象，get方式传递参数，获取一个HttpURLConnection对象，
		// 然后通过它，调用方法getInputStream()获取inputStream，从当中读取图片
		URL myFileUrl = null;
		// Stays null if the connection fails or the body is not a decodable image, so callers
		// cannot tell the two cases apart.
		Bitmap bitmap = null;
		try {
			String url = HTTP_HEAD + host + ":" + port
					+ "/alarm_snapshots.cgi?number=" + num + "&user=" + user
					+ "&pwd=" + pwd;
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// The read timeout is set here but not in getHtml, so a stalled image download gives
			// up after 10 seconds.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns null when the update server is unreachable or answers with a non-200 status.
	 */
	public static GetApkNewVersionResult getNewVersion(String versionName) {
		GetApkNewVersionResult re = null;
		try {
			String url = CGI_VERSION_UPDATE_HEAD + versionName;
			String result = getHtml(url);
			Gson gson = new Gson();
			re = gson.fromJson(result, GetApkNewVersionResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return re;
	}

	/**
	 * A null sid skips the request, leaving re null, so an empty list comes back instead of null;
	 * re.data may still be null if the JSON has no data field.
	 */
	public static List<ServerLogsInfo> getAlarmLogs(int id, String sid) {
		GetAlarmLogsResult re = null;
		try {
			if (sid != null) {
				String url = CGI_HEAD + "act=getalarm&obj_id=" + id + "&sid="
						+ sid;
				MyLog.p("url=" + url);
				String result = getHtml(url);
				MyLog.p("result=" + result);
				Gson gson = new Gson();
				re = gson.fromJson(result, GetAlarmLogsResult.class);
			}
			if (re == null) {
				return new ArrayList<ServerLogsInfo>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<ServerLogsInfo>();
		}
		return re.data;
	}

	/**
	 * Same pattern as getAlarmLogs, keyed by the alarm id aid, to fetch the files of one alarm.
	 */
	public static List<ServerLogsDetail> getLogsDetail(int aid, String sid) {
		GetLogDetailResult re = null;
		try {
			if (sid != null) {
				String url = CGI_HEAD + "act=getalarm_file&aid=" + aid
						+ "&sid=" + sid;
				MyLog.p("url=" + url);
				String result = getHtml(url);
				MyLog.p("result=" + result);
				Gson gson = new Gson();
				re = gson.fromJson(result, GetLogDetailResult.class);
			}
			if (re == null) {
				return new ArrayList<ServerLogsDetail>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<ServerLogsDetail>();
		}
		return re.data;
	}

	/**
	 * Same pattern as getAlarmLogs, listing alarm states for the whole session.
	 */
	public static List<ServerAlarmStateInfo> refreshAlarmsState(String sid) {
		GetAlarmStateResult re = null;
		try {
			if (sid != null) {
				String url = CGI_HEAD + "act=getalarms&sid=" + sid;
				MyLog.p("url=" + url);
				String result = getHtml(url);
				MyLog.p("result=" + result);
				Gson gson = new Gson();
				re = gson.fromJson(result, GetAlarmStateResult.class);
			}
			if (re == null) {
				return new ArrayList<ServerAlarmStateInfo>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<ServerAlarmStateInfo>();
		}
		return re.data;
	}

	/**
	 * The code and sid pair is sent only when code is non-null; returns the raw response body, or
	 * null on any non-200 or I/O failure.
	 */
	public static String login(String account, String pwd, String code,
			String sid) {
		String url;
		if (code == null) {
			url = CGI_HEAD + "act=login&username=" + account + "&password="
					+ pwd;
		} else {
			url = CGI_HEAD + "act=login&username=" + account + "&password="
					+ pwd + "&code=" + code + "&sid=" + sid;
		}
		// the password is kept out of the log
		MyLog.p(CGI_HEAD + "act=login&username=" + account);
		return getHtml(url);
	}

	/**
	 * Same pattern as getAlarmLogs, listing the cameras bound to the session.
	 */
	public static List<CameraBean> getCamList(String sid) {
		GetCamListResult re = null;
		try {
			if (sid != null) {
				String url = CGI_HEAD + "act=getobjs" + "&sid=" + sid;
				MyLog.p("url=" + url);
				String result = getHtml(url);
				MyLog.p("result=" + result);
				Gson gson = new Gson();
				re = gson.fromJson(result, GetCamListResult.class);
			}
			if (re == null) {
				return new ArrayList<CameraBean>();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<CameraBean>();
		}
		return re.data;
	}

	/**
	 * Asks the camera to scan nearby networks; the parsed result is logged after the raw body.
	 */
	public static GetCamSearchedWifi getcamSearchedWifi(String ip, int port,
			String user, String pwd) {
		GetCamSearchedWifi re = null;
		try {
			String url = HTTP_HEAD + ip + ":" + port + "/wifi_scan.cgi?user="
					+ user + "&pwd=" + pwd + "&json=1";
			MyLog.p("url=" + maskPwd(url));
			String result = getHtml(url);
			MyLog.p("result=" + result);
			Gson gson = new Gson();
			re = gson.fromJson(result, GetCamSearchedWifi.class);
			MyLog.p("result=" + re);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * URLEncoder turns spaces into "+", which is replaced by "%20" only for the SSID, e.g. "My
	 * Net" becomes "My+Net" and then "My%20Net".
	 */
	public static String setCamWifi(String ip, int port, String user,
			String pwd, CamSearchedWifiInfo wifi, String wifiPwd, int keyType) {
		String user_en, pwd_en, wifipwd_en, wifi_ssid_en;
		try {
			user_en = URLEncoder.encode(user, "UTF-8");
			pwd_en = URLEncoder.encode(pwd, "UTF-8");
			wifipwd_en = URLEncoder.encode(wifiPwd, "UTF-8");
			wifi_ssid_en = URLEncoder.encode(wifi.ssid, "UTF-8").replaceAll(
					"\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			// On encoding failure every value is sent unencoded.
			user_en = user;
			pwd_en = pwd;
			wifipwd_en = wifiPwd;
			wifi_ssid_en = wifi.ssid;
		}
		String url = HTTP_HEAD + ip + ":" + port
				+ "/set_params.cgi?save=1&wifi=1&wifi_ssid=" + wifi_ssid_en
				+ "&wifi_type=" + wifi.type + "&wifi_auth=" + wifi.auth
				+ "&wifi_encrypt=" + wifi.encrypt;
		// An auth value of 2 sends the password as wifi_key1 with default key 1 and the given
		// keyType; any other value sends it as wifi_wpapsk.
		if (wifi.auth == 2) {
			url = url + "&wifi_defkey=1" + "&wifi_keytype=" + keyType
					+ "&wifi_key1=" + wifipwd_en + "&user=" + user_en + "&pwd="
					+ pwd_en + "&json=1";
		} else {
			url = url + "&wifi_wpapsk=" + wifipwd_en + "&user=" + user_en
					+ "&pwd=" + pwd_en + "&json=1";
		}
		String result = getHtml(url);
		MyLog.p("result=" + result);

		// A second request saves and reboots; its body replaces the first result, so the return
		// value reflects only the reboot request.
		result = getHtml(HTTP_HEAD + ip + ":" + port
				+ "/set_params.cgi?save=1&reboot=1&user=" + user_en + "&pwd=" + pwd_en);
		MyLog.p("result=" + result);
		return result;
	}

	/**
	 * Any 200 response counts as valid credentials, whatever its content; a non-200 status or an
	 * I/O error gives false.
	 */
	public static boolean checkUser(String ip, int port, String user, String pwd) {
		String url = HTTP_HEAD + ip + ":" + port + "/check_user.cgi?user="
				+ user + "&pwd=" + pwd;
		String result = getHtml(url);
		MyLog.p("result=" + result);
		return result != null;
	}

	/**
	 * Returns the raw body of the save-and-reboot request, or null on failure.
	 */
	public static String rebootCam(String ip, int port, String user, String pwd) {
		String url = HTTP_HEAD + ip + ":" + port
				+ "/set_params.cgi?save=1&reboot=1&user=" + user + "&pwd=" + pwd
				+ "&json=1";
		String result = getHtml(url);
		MyLog.p("result=" + result);
		return result;
	}

	/**
	 * Only a 200 status has its body read and decoded as UTF-8; any other status or an IOException
	 * yields null, and only a connect timeout is set.
	 */
	public static String getHtml(String path) {
		try {
			URL url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() == 200) {
				InputStream is = connection.getInputStream();
				byte[] data = read(is);
				return new String(data, "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The cast requires an https URL; any other scheme fails here with an exception that is not
	 * caught.
	 */
	public static String getHtml2(String path) {
		try {
			URL url = new URL(path);
			HttpsURLConnection connection = (HttpsURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(5000);
			if (connection.getResponseCode() == 200) {
				InputStream is = connection.getInputStream();
				byte[] data = read(is);
				return new String(data, "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Replaces the value of a pwd parameter up to the next "&", e.g. "?user=a&pwd=123&json=1"
	 * becomes "?user=a&pwd=***&json=1".
	 */
	private static String maskPwd(String url) {
		return url.replaceAll("([?&]pwd=)[^&]*", "$1***");
	}

	/**
	 * Copies the stream in 1024-byte chunks until end of stream and closes it, so the caller must
	 * not reuse the stream.
	 */
	public static byte[] read(InputStream inStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int len = 0;

		while ((len = inStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}

		inStream.close();

		return outputStream.toByteArray();
	}

	/**
	 * The file name is appended unencoded; returns the raw body, or null on failure.
	 */
	public static String delTFFile(Ipcamera cam,
			String name) {
		String url = HTTP_HEAD + cam.host + ":" + cam.port
				+ "/del_record.cgi?user=" + cam.user
				+ "&pwd=" + cam.pwd + "&json=1&name=" + name;
		MyLog.p("url=" + maskPwd(url));
		String result = getHtml(url);
		return result;

	}

	public static List<TFFileBean> getTFRecord(Ipcamera cam,
			long start) {
		String url;
		// A start of 0 lists records with no bound; any other value is sent as the "to" limit.
		if (start == 0) {
			url = HTTP_HEAD + cam.host + ":" + cam.port
					+ "/search_record.cgi?user=" + cam.user + "&pwd="
					+ cam.pwd + "&json=1";
		} else {
			url = HTTP_HEAD + cam.host + ":" + cam.port
					+ "/search_record.cgi?user=" + cam.user + "&pwd="
					+ cam.pwd + "&to=" + start + "&json=1";
		}
		MyLog.p("url=" + maskPwd(url));
		String result = getHtml(url);
		Gson gson = new Gson();
		GetTFFileResult re = gson.fromJson(result, GetTFFileResult.class);
		// A record list is returned only when it is present and result is nonzero; otherwise null,
		// so callers must handle null rather than an empty list.
		if (re != null && re.record != null && re.result != 0) {
			return re.record;
		}
		return null;
	}

}
