/*
 * Asks the camera for its TF-card records with list_tf_record2, with this activity as the
 * listener, and copies the result into list, which TFFileListAdapter draws. A row tap opens
 * TFFilePlayActivity with the whole list and the tapped position. The delete icon's dialog calls
 * delete(position), which keeps that record in m_deleting until on_delete_tf_record2_result
 * removes it on success. The prompt is also the empty view, and its text follows the load.
 */
package com.solbevex.uccam.mainframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcam.IPCam.list_tf_record2_listener.TF_RECORD2_INFO;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.util.Tools;
import com.solbevex.uccam.DeleteTfFileDialog;
import com.solbevex.uccam.R;
import com.solbevex.uccam.TFFilePlayActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the records on the TF card of the camera named by the "id" extra. A tap plays one, the
 * delete icon opens DeleteTfFileDialog.
 */
public class CamTFCardFileListActivity extends Activity implements IPCam.list_tf_record2_listener, IPCam.delete_tf_record2_listener {

	/**
	 * Looked up once from the "id" extra; every later request goes through it.
	 */
	private IPCam m_ipcam;
	/**
	 * Shared by the adapter, the play intent and the delete path; positions index it directly.
	 */
	private ArrayList<TF_RECORD2_INFO> list = new ArrayList<TF_RECORD2_INFO>();
	private TFFileListAdapter m_adapter;
	private TextView m_textview_prompt;
	/**
	 * The record of the latest delete request; the result callback removes this record from list.
	 */
	private TF_RECORD2_INFO m_deleting;

	/**
	 * Formats a record's start time in the device's time zone.
	 */
	SimpleDateFormat y_sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tf_file_list);

		TextView title = (TextView) findViewById(R.id.ivTitleName);
		title.setText(R.string.tf_file_list_title);

		m_ipcam = IPCamMgr.get_camera(getIntent().getExtras().getString("id"));

		m_textview_prompt = (TextView) findViewById(R.id.textview_prompt);
		ListView listview = (ListView) findViewById(R.id.tf_file_list);
		// Shows only while the list has no rows, so its text reports loading, then failure or an
		// empty card.
		listview.setEmptyView(m_textview_prompt);
		m_adapter = new TFFileListAdapter(this);
		listview.setAdapter(m_adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CamTFCardFileListActivity.this, TFFilePlayActivity.class);
				intent.putExtra("IPCamID", m_ipcam.camera_id());
				// The whole list goes as an extra, so the player gets every record and starts at
				// cur.
				intent.putExtra("list", list);
				intent.putExtra("cur", position);
				startActivity(intent);
			}
		});

		m_textview_prompt.setText(R.string.tf_file_list_loading);
		// A request refused at once shows the failure text; otherwise the answer comes through
		// on_list_tf_record2_result.
		if (IPCam.ERROR.NO_ERROR != m_ipcam.list_tf_record2(this)) {
			m_textview_prompt.setText(R.string.tf_file_list_failed);
		}
	}

	@Override
	public void on_list_tf_record2_result(IPCam ipcam, IPCam.ERROR error, ArrayList<TF_RECORD2_INFO> info) {
		if (IPCam.ERROR.NO_ERROR == error && info != null) {
			list.clear();
			list.addAll(info);
			m_adapter.notifyDataSetChanged();
			// Set even when rows arrived, because it only shows when there are none; an empty
			// result then reads as empty and no longer as loading.
			m_textview_prompt.setText(R.string.tf_file_list_empty);
		} else {
			m_textview_prompt.setText(R.string.tf_file_list_failed);
		}
	}

	/**
	 * Called by DeleteTfFileDialog with the row's position.
	 */
	public void delete(int position) {
		m_deleting = list.get(position);
		// The record's name identifies it to the camera.
		if (IPCam.ERROR.NO_ERROR != m_ipcam.delete_tf_record2(m_deleting.name, this)) {
			Tools.showLongToast(this, getString(R.string.tf_file_delete_failed));
		}
	}

	@Override
	public void on_delete_tf_record2_result(IPCam ipcam, IPCam.ERROR error) {
		if (IPCam.ERROR.NO_ERROR == error) {
			// Removed by object rather than by position, so the record asked for goes even if rows
			// moved since the dialog opened.
			list.remove(m_deleting);
			m_adapter.notifyDataSetChanged();
		} else {
			Tools.showLongToast(this, getString(R.string.tf_file_delete_failed));
		}
	}

	private class TFFileListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public TFFileListAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tf_file_list_item, null);
			}
			TF_RECORD2_INFO item = list.get(position);
			((TextView) convertView.findViewById(R.id.tf_item_time)).setText(y_sformat.format(new Date(item.t * 1000)));
			((TextView) convertView.findViewById(R.id.tf_item_length)).setText(String.format("%02d:%02d", item.length / 60, item.length % 60));

			View delete = convertView.findViewById(R.id.tf_item_delete);
			// The tag is rewritten on each bind, since rows are recycled and the same view can
			// show another record.
			delete.setTag(Integer.valueOf(position));
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read from the tag at click time, so it is the position this view shows now.
					int i = (Integer) v.getTag();
					new DeleteTfFileDialog(CamTFCardFileListActivity.this, list.get(i), i).show();
				}
			});
			return convertView;
		}
	}
}
