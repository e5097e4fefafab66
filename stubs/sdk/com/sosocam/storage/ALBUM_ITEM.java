/*
 * Stand-in for the camera SDK's album entry: one picture or recording in a camera's album folder.
 */
package com.sosocam.storage;

import android.net.Uri;

import java.util.Date;

public class ALBUM_ITEM {
	/** Content uri that other apps can open. */
	public Uri uri;

	boolean image;
	String path;
	Date date;
	long size;

	public boolean getImage() { return image; }
	public String getPath() { return path; }
	public Date getDate() { return date; }
	public long getSize() { return size; }
}
