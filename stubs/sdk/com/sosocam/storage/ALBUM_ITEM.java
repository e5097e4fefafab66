/*
 * Stand-in for the camera SDK's album entry: one picture or recording in a camera's album folder.
 */
package com.sosocam.storage;

import android.net.Uri;

import java.util.Date;

public class ALBUM_ITEM {
	/** Content uri that other apps can open. */
	public Uri uri;

	// TODO(sdk)
	public boolean getImage() { return false; }
	public String getPath() { return null; }
	public Date getDate() { return null; }
	public long getSize() { return 0; }
}
