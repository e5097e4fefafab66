/*
 * Starting the screen asks the manager to search again and posts m_refresh. m_refresh rebuilds
 * list and the adapter together, in the same order, each second until onStop. A row's position
 * therefore indexes list directly, and a tap opens AddCamerabyReerApDialog for that camera.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.rcipcam.DISCOVERED_CAMERA_INFO;

import java.util.ArrayList;

/**
 * Lists the cameras found on the network, refreshed every second; a tap adds one.
 */
public class ScanCameraActivity extends Activity {
	/**
	 * Mirrors the adapter row for row; the click handler relies on this to map a position to its
	 * camera.
	 */
	private ArrayList<DISCOVERED_CAMERA_INFO> list = new ArrayList<DISCOVERED_CAMERA_INFO>();
	private ArrayAdapter<String> m_adapter;
	private Handler m_handler = new Handler();

	private Runnable m_refresh = new Runnable() {
		@Override
		public void run() {
			list.clear();
			list.addAll(IPCamMgr.get_discovered_cameras_list().values());
			m_adapter.clear();
			for (DISCOVERED_CAMERA_INFO x : list) {
				// A camera marked used gets the "added" text after two spaces, for example "ID
				// (added)"; the others show the bare id.
				m_adapter.add(x.used ? x.camera_id + "  (" + getString(R.string.scan_camera_added) + ")" : x.camera_id);
			}
			// Reposts itself, so the refresh repeats until onStop removes the callback.
			m_handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_camera);

		TextView title = (TextView) findViewById(R.id.ivTitleName);
		title.setText(R.string.scan_camera_title);

		ListView listview = (ListView) findViewById(R.id.scan_camera_list);
		listview.setEmptyView(findViewById(R.id.textview_prompt));
		m_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listview.setAdapter(m_adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				new AddCamerabyReerApDialog(ScanCameraActivity.this, list.get(position)).show();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to the screen searches again; the first refresh is
		// posted at once rather than after a second.
		IPCamMgr.rediscover_cameras();
		m_handler.post(m_refresh);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (IPCamMgr.need_restart()) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		m_handler.removeCallbacks(m_refresh);
	}
}
