package com.solbevex.uccam;

import static org.junit.Assert.*;

import com.solbevex.uccam.mainframe.CamListActivity;
import com.solbevex.uccam.mainframe.MainFrame;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartJobTest extends Harness {
	@BeforeClass
	public static void cameras() {
		start_cameras();
	}

	@Test
	public void start_restores_cameras_and_shows_the_list() {
		saved_cameras("Door", OK_ID, "admin", "admin", "Lost", LOST_ID, "admin", "admin");
		MainFrame frame = start_app();
		CamListActivity list = cam_list(frame);
		wait_connected(OK_ID);
		assertEquals("Door", text(row(list, OK_ID), R.id.camlist_item_name));
		assertNotNull(row(list, LOST_ID));
	}
}
