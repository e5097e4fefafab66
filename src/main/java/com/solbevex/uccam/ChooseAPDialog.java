/*
 * Lets the user pick a Wi-Fi access point on behalf of a ScanCameraAPActivity. The rescan button
 * calls Wifi.scan with the parent's include and exclude lists and this dialog as the listener.
 * While a scan runs, the list is hidden and an animation plays; on_wifi_scan_result stores
 * Wifi.get_ap_list() into m_parent.m_ap_list and shows the list again. Tapping a row records its
 * position in m_parent.m_ap_index, dismisses this dialog and opens the add-camera or Wi-Fi-setting
 * dialog, depending on m_parent.m_add_camera. Every dismissal calls Wifi.cancel().
 */
package com.solbevex.uccam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.sosocam.util.Wifi;

public class ChooseAPDialog extends AlertDialog implements Wifi.scan_listener {
	private ScanCameraAPActivity m_parent;
	private LinearLayout layout_wifi_scanning;
	private ImageView image_wifi_scanning;
	private AnimationDrawable animation_wifi_scanning;
	private ListView listview_wifi;
	private Button button_wifi_rescan;
	/**
	 * The adapter holds no data and reads m_parent.m_ap_list on every call, so the parent's list
	 * is the only source of rows.
	 */
	private WifiListAdapter wifiListAdapter = new WifiListAdapter();

	public ChooseAPDialog(ScanCameraAPActivity parent) {
		super(parent);
		this.m_parent = parent;
		this.setTitle("");
		LayoutInflater inflater = (LayoutInflater) parent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_choose_ap, null, false);
		this.setView(layout);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		button_wifi_rescan = (Button) this.findViewById(R.id.wifi_rescan);
		// The click handler uses views that are looked up further down in onCreate; that works
		// because a click can only arrive after onCreate has returned.
		button_wifi_rescan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The UI switches into scanning mode only if Wifi.scan returns true; if it returns
				// false, the current list stays on screen unchanged.
				if (Wifi.scan(false, m_parent.m_include_list,
						m_parent.m_exclude_list, ChooseAPDialog.this)) {
					// The adapter is detached here and reattached in on_wifi_scan_result, which
					// makes the list rebuild from the new m_ap_list.
					listview_wifi.setAdapter(null);
					layout_wifi_scanning.setVisibility(View.VISIBLE);
					listview_wifi.setVisibility(View.GONE);
					animation_wifi_scanning.start();
				}
			}
		});
		layout_wifi_scanning = (LinearLayout) findViewById(R.id.layout_wifi_scanning);
		// The indicator starts hidden, so the dialog opens showing whatever m_parent.m_ap_list
		// already holds, without scanning first.
		layout_wifi_scanning.setVisibility(View.GONE);
		image_wifi_scanning = (ImageView) findViewById(R.id.image_wifi_scanning);
		// The drawable is set to animation_connect before the cast, which lets the
		// AnimationDrawable cast succeed whatever the layout itself declares.
		image_wifi_scanning.setImageResource(R.drawable.animation_connect);
		animation_wifi_scanning = (AnimationDrawable) image_wifi_scanning
				.getDrawable();
		listview_wifi = (ListView) this.findViewById(R.id.listview_wifi);
		// 设置用来装载数据的Adapter
		listview_wifi.setAdapter(wifiListAdapter);
		listview_wifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The chosen index is stored on the parent, and the dialog opened next receives
				// that same parent object.
				m_parent.m_ap_index = pos;
				// Dismissing first runs the dismiss listener, which calls Wifi.cancel(), before
				// the follow-up dialog is shown.
				ChooseAPDialog.this.dismiss();
				if (m_parent.m_add_camera) {
					AddCamerabyAPDialog dialog = new AddCamerabyAPDialog(
							m_parent);
					dialog.show();
				} else {
					WifiSettingbyAPDialog dialog = new WifiSettingbyAPDialog(
							m_parent);
					dialog.show();
				}
			}
		});
		// The listener fires on every dismissal, whether it comes from a row tap, the back key or
		// code.
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Wifi.cancel();
			}
		});
	}

	@Override
	public void on_wifi_scan_result(boolean success) {
		// The list replaces the parent's list wholesale; reattaching the adapter on the next line
		// then redraws every row.
		m_parent.m_ap_list = Wifi.get_ap_list();
		listview_wifi.setAdapter(wifiListAdapter);
		listview_wifi.setVisibility(View.VISIBLE);
		layout_wifi_scanning.setVisibility(View.GONE);
		animation_wifi_scanning.stop();
	}

	private class WifiListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Throws NullPointerException if m_ap_list is null.
			return m_parent.m_ap_list.size();
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed, so the click listener works with the row position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Wifi.AP ap = m_parent.m_ap_list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) m_parent
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(R.layout.search_wifi_item, null);

				holder = new ViewHolder();
				/* 得到各个控件的对象 */
				holder.wifi_signal_power = (ImageView) convertView
						.findViewById(R.id.wifi_signal_power);
				holder.wifi_alias = (TextView) convertView
						.findViewById(R.id.wifi_alias);
				holder.wifi_status = (TextView) convertView
						.findViewById(R.id.wifi_status);
				convertView.setTag(holder); // 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
			}

			if (null != holder) {
				holder.wifi_alias.setText(ap.ssid);
				holder.wifi_status.setText(proc_wifi_status(ap.auth));
				int signal_power = ap.quality;
				boolean is_locked = (ap.auth != IPCam.WIFI_AUTH.OPEN);
				// Quality buckets: below 30 gives wifi_10, 30 to 49 gives wifi_40, 50 to 79 gives
				// wifi_70, and 80 or more gives wifi_full. A padlock variant is used unless auth
				// is OPEN; for example, quality 45 on WEP shows wifi_40_locked.
				if (signal_power < 30) {
					if (is_locked) {
						holder.wifi_signal_power
								.setImageResource(R.drawable.wifi_10_locked);
					} else {
						holder.wifi_signal_power
								.setImageResource(R.drawable.wifi_10);
					}
				} else if (signal_power < 50 && signal_power >= 30) {
					if (is_locked) {
						holder.wifi_signal_power
								.setImageResource(R.drawable.wifi_40_locked);
					} else {
						holder.wifi_signal_power
								.setImageResource(R.drawable.wifi_40);
					}
				} else if (signal_power < 80 && signal_power >= 50) {
					if (is_locked) {
						holder.wifi_signal_power
								.setImageResource(R.drawable.wifi_70_locked);
					} else {
						holder.wifi_signal_power
								.setImageResource(R.drawable.wifi_70);
					}
				} else {
					if (is_locked) {
						holder.wifi_signal_power
								.setImageResource(R.drawable.wifi_full_locked);
					} else {
						holder.wifi_signal_power
								.setImageResource(R.drawable.wifi_full);
					}
				}
			}
			return convertView;
		}

		/**
		 * Returns the display name for the three named auth types; OPEN and any other value
		 * produce an empty status string.
		 */
		private String proc_wifi_status(IPCam.WIFI_AUTH auth) {
			if (auth == IPCam.WIFI_AUTH.OPEN) {
				return "";
			} else if (auth == IPCam.WIFI_AUTH.WEP) {
				return "WEP";
			} else if (auth == IPCam.WIFI_AUTH.WPAPSK) {
				return "WPAPSK";
			} else if (auth == IPCam.WIFI_AUTH.WPA2PSK) {
				return "WPA2PSK";
			}
			auth = IPCam.WIFI_AUTH.UNKNOWN;
			return "";
		}

		/**
		 * Caches one row's child views; it is stored as the row's tag so recycled rows skip
		 * findViewById.
		 */
		public final class ViewHolder {
			public ImageView wifi_signal_power;
			public TextView wifi_alias;
			public TextView wifi_status;
		}
	}
}
