/*
 * Tests for the settings screen: the version line, and the update check with its three outcomes.
 * check() taps the check row, takes the dialog that tap opened and waits until the prompt no
 * longer reads the "checking" text, so callers always see the final answer. The answer comes from
 * a file named by the update.file property in the harness settings. The second test rewrites that
 * file for each case and restores it in finally, so later tests still find the newer version.
 */
package com.solbevex.uccam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.solbevex.uccam.mainframe.MainFrame;
import com.solbevex.uccam.mainframe.SettingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class SettingsUpdateTest extends Harness {
	@BeforeClass
	public static void cameras() {
		start_cameras();
	}

	/** Taps the check row and waits for the answer; returns the dialog's view. */
	static View check(SettingActivity s) {
		click(s.getWindow().getDecorView(), R.id.layout_check_upgrade);
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The checking string is read once, before the wait, so the lambda compares against a
		// fixed value on each poll.
		String checking = s.getString(R.string.checking_upgrade);
		wait_for("the update check", () -> !text(d, R.id.textview_prompt).equals(checking));
		return d;
	}

	/** the menu key and the setting button open SettingActivity with the version; a newer app is offered and its download opened. */
	@Test
	public void settings_show_version_and_offer_the_newer_app() {
		saved_cameras();
		MainFrame frame = start_app();
		// A full down and up pair of menu key events is dispatched, then the setting button is
		// tapped; each path must open SettingActivity.
		frame.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		frame.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		follow(SettingActivity.class);
		click(frame.getWindow().getDecorView(), R.id.setting);
		SettingActivity s = follow(SettingActivity.class);
		assertEquals(s.getString(R.string.setting_version, "0.0.0.0.48"), text(s.getWindow().getDecorView(), R.id.textview_version));
		View d = check(s);
		// The served answer carries 0.0.0.0.49, one step above the 0.0.0.0.48 shown as the app's
		// version, so the prompt is can_upgrade followed by that number.
		assertEquals(s.getString(R.string.can_upgrade) + "0.0.0.0.49", text(d, R.id.textview_prompt));
		click(d, R.id.button_upgrade);
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://127.0.0.1/uccam.apk", open.getDataString());
		// The upgrade tap must close the dialog as well as open the download.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The check's other outcomes: the same version says so, an unreadable answer fails; both close after 2 s. */
	@Test
	public void same_version_or_bad_answer_closes_with_its_message() throws Exception {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(settings)) {
			p.load(r);
		}
		Path file = Paths.get(p.getProperty("update.file"));
		String newer = Files.readString(file);
		try {
			// Case one is the served answer with its version lowered to match the app's, giving
			// no_upgrade. Case two is text the check cannot read, giving failed_check_upgrade.
			String[] answers = {newer.replace("0.0.0.0.49", "0.0.0.0.48"), "<html>gone</html>"};
			int[] prompts = {R.string.no_upgrade, R.string.failed_check_upgrade};
			for (int i = 0; i < answers.length; i++) {
				Files.writeString(file, answers[i]);
				// A fresh SettingActivity for each case, so one case's dialog cannot affect the
				// next.
				SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
				View d = check(s);
				assertEquals(s.getString(prompts[i]), text(d, R.id.textview_prompt));
				// The dialog is captured before idling 2000 ms, so the assertion checks that this
				// same dialog closed itself.
				Dialog dialog = ShadowDialog.getLatestDialog();
				idle(2000);
				assertFalse(dialog.isShowing());
			}
		} finally {
			Files.writeString(file, newer);
		}
	}
}
