/*
 * Stand-in for the camera SDK's storage (com.sosocam.storage.Storage): keeps the camera list
 * across restarts and one album folder per camera.
 */
package com.sosocam.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

public class Storage {
	public static boolean uccam = false;

	public enum PUSH_MODE { NEVER, ALWAYS }

	// ---- TODO(sdk): placeholders with the final signatures ----
	public static void init(Context context) {}
	public static ArrayList<CAMERA_INFO> get_cameras() { return new ArrayList<CAMERA_INFO>(); }
	public static void add_camera(CAMERA_INFO info) {}
	public static void remove_camera(String camera_id) {}
	public static void save_cameras() {}
	public static void update_camera_alias(String camera_id, String alias) {}
	public static void update_camera_user(String camera_id, String user) {}
	public static void update_camera_pwd(String camera_id, String pwd) {}
	public static void update_camera_https(String camera_id, boolean https) {}
	public static void update_camera_cover(String camera_id, Bitmap cover) {}
	public static String get_camera_obj_id(String camera_id) { return ""; }
	public static void set_push_mode(PUSH_MODE mode) {}
	public static String get_album_folder2(String camera_id) { return null; }
	public static ArrayList<ALBUM_ITEM> get_local_records_list2(String camera_id) { return new ArrayList<ALBUM_ITEM>(); }
	public static void delete_media(Uri uri) {}
	public static void delete_local_records_list_file2(String path) {}
}
