/*
 * Stand-in for the camera SDK's storage (com.sosocam.storage.Storage): keeps the camera list
 * across restarts and one album folder per camera.
 */
package com.sosocam.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.sosocam.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Scanner;

public class Storage {
	public static boolean uccam = false;

	public enum PUSH_MODE { NEVER, ALWAYS }

	private static final String CAMERAS_FILE = "cameras.json";
	private static final String AUTHORITY = "com.solbevex.uccam.fileprovider";
	private static Context m_context;
	private static final ArrayList<CAMERA_INFO> m_cameras = new ArrayList<CAMERA_INFO>();
	private static PUSH_MODE m_push_mode = PUSH_MODE.NEVER;

	public static void init(Context context) {
		m_context = context;
		m_cameras.clear();
		File file = new File(context.getFilesDir(), CAMERAS_FILE);
		if (!file.exists())
			return;
		try (Scanner scanner = new Scanner(file, "UTF-8")) {
			JSONArray list = new JSONArray(scanner.useDelimiter("\\A").next());
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				CAMERA_INFO info = new CAMERA_INFO();
				info.setObj_id(o.optString("obj_id"));
				info.setAlias(o.optString("alias"));
				info.setId(o.optString("id"));
				info.setUser(o.optString("user"));
				info.setPwd(o.optString("pwd"));
				info.setHttps(o.optBoolean("https"));
				info.setModel(o.optInt("model"));
				info.setCover(BitmapFactory.decodeFile(cover_file(info.getId()).getPath()));
				m_cameras.add(info);
			}
		} catch (Exception e) {
			Log.e("sosocam", "load cameras failed: " + e);
		}
	}

	public static ArrayList<CAMERA_INFO> get_cameras() { return m_cameras; }

	public static void add_camera(CAMERA_INFO info) { m_cameras.add(info); }

	public static void remove_camera(String camera_id) {
		CAMERA_INFO info = find(camera_id);
		if (info != null) {
			m_cameras.remove(info);
			cover_file(camera_id).delete();
		}
	}

	public static void save_cameras() {
		try {
			JSONArray list = new JSONArray();
			for (CAMERA_INFO info : m_cameras) {
				list.put(new JSONObject().put("obj_id", info.getObj_id()).put("alias", info.getAlias())
						.put("id", info.getId()).put("user", info.getUser()).put("pwd", info.getPwd())
						.put("https", info.getHttps()).put("model", info.getModel()));
				if (info.getCover() != null) {
					try (FileOutputStream out = new FileOutputStream(cover_file(info.getId()))) {
						info.getCover().compress(Bitmap.CompressFormat.PNG, 100, out);
					}
				}
			}
			try (FileOutputStream out = new FileOutputStream(new File(m_context.getFilesDir(), CAMERAS_FILE))) {
				out.write(list.toString().getBytes("UTF-8"));
			}
		} catch (Exception e) {
			Log.e("sosocam", "save cameras failed: " + e);
		}
	}

	public static void update_camera_alias(String camera_id, String alias) {
		CAMERA_INFO info = find(camera_id);
		if (info != null) info.setAlias(alias);
	}

	public static void update_camera_user(String camera_id, String user) {
		CAMERA_INFO info = find(camera_id);
		if (info != null) info.setUser(user);
	}

	public static void update_camera_pwd(String camera_id, String pwd) {
		CAMERA_INFO info = find(camera_id);
		if (info != null) info.setPwd(pwd);
	}

	public static void update_camera_https(String camera_id, boolean https) {
		CAMERA_INFO info = find(camera_id);
		if (info != null) info.setHttps(https);
	}

	public static void update_camera_cover(String camera_id, Bitmap cover) {
		CAMERA_INFO info = find(camera_id);
		if (info != null) info.setCover(cover);
	}

	public static String get_camera_obj_id(String camera_id) {
		CAMERA_INFO info = find(camera_id);
		return info == null ? "" : info.getObj_id();
	}

	public static void set_push_mode(PUSH_MODE mode) { m_push_mode = mode; }

	public static String get_album_folder2(String camera_id) {
		File folder = new File(m_context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), camera_id);
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	public static ArrayList<ALBUM_ITEM> get_local_records_list2(String camera_id) {
		ArrayList<ALBUM_ITEM> list = new ArrayList<ALBUM_ITEM>();
		File[] files = new File(get_album_folder2(camera_id)).listFiles();
		if (files == null)
			return list;
		for (File file : files) {
			String name = file.getName();
			if (!name.endsWith(".jpg") && !name.endsWith(".mjpg"))
				continue;
			ALBUM_ITEM item = new ALBUM_ITEM();
			item.image = name.endsWith(".jpg");
			item.path = file.getAbsolutePath();
			item.date = new Date(file.lastModified());
			item.size = file.length();
			item.uri = FileProvider.getUriForFile(m_context, AUTHORITY, file);
			list.add(item);
		}
		Collections.sort(list, (a, b) -> a.date.equals(b.date) ? b.path.compareTo(a.path) : b.date.compareTo(a.date));
		return list;
	}

	public static void delete_media(Uri uri) {
		m_context.getContentResolver().delete(uri, null, null);
	}

	public static void delete_local_records_list_file2(String path) {
		new File(path).delete();
	}

	private static CAMERA_INFO find(String camera_id) {
		for (CAMERA_INFO info : m_cameras)
			if (info.getId().equals(camera_id))
				return info;
		return null;
	}

	private static File cover_file(String camera_id) {
		return new File(m_context.getFilesDir(), "cover_" + Tools.replaceExceptonChar(camera_id) + ".png");
	}
}
