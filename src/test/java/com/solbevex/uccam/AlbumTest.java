/*
 * Checks the album screen that a row's album button opens: an empty album, a snapshot and a clip
 * listed newest first, opening a file through the file provider, deleting after a confirmation,
 * and the size text of each row. Files come from a real snapshot or are written straight into
 * Storage's album folder. Each file gets a chosen modification time, which fixes the row order and
 * the time text.
 */
package com.solbevex.uccam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;


import com.solbevex.uccam.mainframe.AlbumFileListActivity;
import com.solbevex.uccam.mainframe.CamListActivity;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.storage.Storage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlbumTest extends Harness {
	@BeforeClass
	public static void cameras() {
		start_cameras();
	}

	/**
	 * Formats a file's modification time the way the rows show it, so the expected text follows
	 * whatever time the file system kept.
	 */
	private static String time(File f) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(f.lastModified()));
	}

	/** an empty album only toasts; a snapshot and a clip are listed, one opens in a viewer, one is deleted. */
	@Test
	public void album_lists_opens_and_deletes() throws IOException {
		saved_cameras("Door", OK_ID, "admin", "admin");
		CamListActivity list = cam_list(start_app());
		wait_connected(OK_ID);
		// No snapshot exists yet, so the button only toasts and no album screen starts.
		press(list, OK_ID, R.id.rb_album_setting);
		assertEquals(list.getString(R.string.no_album_file), ShadowToast.getTextOfLatestToast());

		// One-slot array so the callback lambda can store the snapshot path.
		String[] shot = {null};
		IPCamMgr.get_camera(OK_ID).snapshot(path -> shot[0] = path);
		wait_for("the snapshot", () -> shot[0] != null);
		File jpg = new File(shot[0]), clip = new File(Storage.get_album_folder2(OK_ID), "clip.mjpg");
		// The clip copies the JPEG's bytes and is dated a minute earlier, so it sorts second and
		// shows the play mark.
		Files.write(clip.toPath(), Files.readAllBytes(jpg.toPath()));
		clip.setLastModified(jpg.lastModified() - 60000);

		press(list, OK_ID, R.id.rb_album_setting);
		AlbumFileListActivity album = follow(AlbumFileListActivity.class);
		assertEquals("Album of Door", text(decor(album), R.id.ivTitleName));
		ListView lv = album.findViewById(R.id.albumlist);
		assertEquals(2, lv.getAdapter().getCount());
		View row = item(lv, 0);
		assertEquals(time(jpg), text(row, R.id.album_item_time));
		assertEquals(View.GONE, row.findViewById(R.id.album_item_img_play).getVisibility());
		assertEquals(time(clip), text(item(lv, 1), R.id.album_item_time));
		assertEquals(View.VISIBLE, item(lv, 1).findViewById(R.id.album_item_img_play).getVisibility());

		lv.performItemClick(row, 0, 0);
		Intent view = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		// The viewer gets a content uri from the app's file provider; reading it back must give
		// the snapshot's exact bytes.
		assertEquals("com.solbevex.uccam.fileprovider", view.getData().getAuthority());
		try (InputStream in = album.getContentResolver().openInputStream(view.getData())) {
			assertArrayEquals(Files.readAllBytes(jpg.toPath()), in.readAllBytes());
		}

		click(item(lv, 1), R.id.album_delete);
		assertEquals(album.getString(R.string.delete_clip), text(latest_dialog(), R.id.delete_album_title));
		click(latest_dialog(), R.id.ok);
		assertFalse(clip.exists());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(time(jpg), text(item(lv, 0), R.id.album_item_time));
		// Result code 1 is left on the album screen after a delete.
		assertEquals(1, shadowOf(album).getResultCode());
	}

	/** AlbumFileListActivity's size text: a unit only from 2 of it on, truncated (1 KB stays bytes, 1 MB stays KB). */
	@Test
	public void size_text_units() throws IOException {
		saved_cameras();
		// Expected texts: 1500 stays bytes, being under 2 KB; 2048 is 2KB; 1048576 is 1024KB,
		// being under 2 MB; 3000000 / 1048576 = 2.86 truncates to 2MB.
		long[] sizes = {1500, 2048, 1048576, 3000000};
		String[] texts = {"1500B", "2KB", "1024KB", "2MB"};
		for (int i = 0; i < sizes.length; i++) {
			File f = new File(Storage.get_album_folder2(LOST_ID), i + ".jpg");
			try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
				r.setLength(sizes[i]);
			}
			// Each file is a minute older than the one before, so row i holds file i.
			f.setLastModified(1_700_000_000_000L - i * 60000L);
		}
		Intent intent = new Intent(app(), AlbumFileListActivity.class).putExtra("IPCamID", LOST_ID).putExtra("IPCamAlias", "Lost");
		ListView lv = Robolectric.buildActivity(AlbumFileListActivity.class, intent).setup().get().findViewById(R.id.albumlist);
		for (int i = 0; i < sizes.length; i++)
			assertEquals(texts[i], text(item(lv, i), R.id.album_item_size));
	}
}
