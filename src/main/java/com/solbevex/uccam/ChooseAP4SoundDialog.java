/*
 * Shows a dialog listing Wi-Fi access points for a WifiLinkPromptActivity. The constructor
 * inflates the dialog_choose_ap layout, and onCreate looks up the scanning indicator and the list
 * view. When a Wifi scan reports back through on_wifi_scan_result, the access point list is
 * written into the parent's m_ap_list, the adapter is attached, and the scanning indicator is
 * hidden. The adapter keeps no data of its own and reads m_parent.m_ap_list directly, so that
 * field is state shared between the activity and this dialog.
 */
package com.solbevex.uccam;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.sosocam.util.Wifi;

public class ChooseAP4SoundDialog extends AlertDialog implements Wifi.scan_listener {
	private WifiLinkPromptActivity m_parent;
	private LinearLayout layout_wifi_scanning;
	private ImageView image_wifi_scanning;
	private AnimationDrawable animation_wifi_scanning;
	private ListView listview_wifi;
	private Button button_wifi_rescan;
	/**
	 * One adapter instance is reused and reattached on every scan result; it always reads whatever
	 * list the parent holds at that moment.
	 */
	private WifiListAdapter wifiListAdapter = new WifiListAdapter();
	public ChooseAP4SoundDialog(WifiLinkPromptActivity parent) {
		super(parent);
		this.m_parent = parent;
		this.setTitle("");
		LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		View layout = inflater.inflate(R.layout.dialog_choose_ap, null, 
				false);
		this.setView(layout);
	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);
		layout_wifi_scanning = (LinearLayout) findViewById(R.id.layout_wifi_scanning);
		image_wifi_scanning = (ImageView) findViewById(R.id.image_wifi_scanning);
		// The cast only succeeds if the layout gives image_wifi_scanning an animation-list
		// drawable; otherwise it throws ClassCastException.
		animation_wifi_scanning = (AnimationDrawable) image_wifi_scanning.getDrawable();
		listview_wifi = (ListView) this.findViewById(R.id.listview_wifi);
	}
	@Override
	public void on_wifi_scan_result(boolean success) {
		// Replaces the parent's list with the scan results, and every adapter call afterwards
		// indexes into this new list.
		m_parent.m_ap_list = Wifi.get_ap_list();
		// Setting the adapter again makes the list view call getCount and getView afresh, so rows
		// are rebuilt from the new m_ap_list.
		listview_wifi.setAdapter(wifiListAdapter);	
		listview_wifi.setVisibility(View.VISIBLE);		
		layout_wifi_scanning.setVisibility(View.GONE);
		animation_wifi_scanning.stop();
	}	
	private class WifiListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Throws NullPointerException if the parent's m_ap_list is still null when the list
			// lays out.
			return m_parent.m_ap_list.size();
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed, so callers index m_parent.m_ap_list by position instead.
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
			// A null convertView means there is no recycled row, so one is inflated and its child
			// views are cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)m_parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		        convertView = inflater.inflate(R.layout.search_wifi_item, null);
				
				holder = new ViewHolder();
				/* 得到各个控件的对象 */
				holder.wifi_signal_power = (ImageView) convertView.findViewById(R.id.wifi_signal_power);
				holder.wifi_alias = (TextView) convertView.findViewById(R.id.wifi_alias);
				holder.wifi_status = (TextView) convertView.findViewById(R.id.wifi_status);
				convertView.setTag(holder); // 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
			}
			
			if (null != holder) {
				holder.wifi_alias.setText(ap.ssid);
				holder.wifi_status.setText(proc_wifi_status(ap.auth));
				int signal_power = ap.quality;
				// Any auth value other than OPEN, including values that proc_wifi_status leaves
				// blank, gets the padlock icon.
				boolean is_locked = (ap.auth != IPCam.WIFI_AUTH.OPEN);
				// Quality picks one of four icons: below 30 gives wifi_10, 30 to 49 gives wifi_40,
				// 50 to 79 gives wifi_70, and 80 or more gives wifi_full. For example, quality 65
				// on a WPA2PSK network shows wifi_70_locked.
				if (signal_power < 30) {
					if (is_locked) {
						holder.wifi_signal_power.setImageResource(R.drawable.wifi_10_locked);
					} else {
						holder.wifi_signal_power.setImageResource(R.drawable.wifi_10);
					}
				} else if (signal_power < 50 && signal_power >= 30) {
					if (is_locked) {
						holder.wifi_signal_power.setImageResource(R.drawable.wifi_40_locked);
					} else {
						holder.wifi_signal_power.setImageResource(R.drawable.wifi_40);
					}
				} else if (signal_power < 80 && signal_power >= 50) {
					if (is_locked) {
						holder.wifi_signal_power.setImageResource(R.drawable.wifi_70_locked);
					} else {
						holder.wifi_signal_power.setImageResource(R.drawable.wifi_70);
					}
				} else {
					if (is_locked) {
						holder.wifi_signal_power.setImageResource(R.drawable.wifi_full_locked);
					} else {
						holder.wifi_signal_power.setImageResource(R.drawable.wifi_full);
					}
				}
			}
			return convertView;
		}
		/**
		 * Maps WEP, WPAPSK and WPA2PSK to their names; OPEN and any other value give an empty
		 * string, so the status line is blank.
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
			return "";
		}
		/**
		 * Caches a row's three child views so findViewById runs only when a row is first inflated,
		 * not on every rebind.
		 */
		public final class ViewHolder {
			public ImageView wifi_signal_power;
			public TextView wifi_alias;
			public TextView wifi_status;
		}
	}
}
