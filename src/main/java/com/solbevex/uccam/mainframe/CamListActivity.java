/*
 * Shows every camera held by IPCamMgr as a list row with status icons, and sends taps to live
 * view, password entry, status dialogs or per-camera setting screens. At creation it copies the
 * manager's cameras into list and registers itself as a listener on the manager and on each
 * camera. The manager and camera callbacks then add or remove entries or call
 * notifyDataSetChanged, so CamListAdapter.getView redraws each row from the camera's current
 * state. A header row at list position 0 opens the add-camera menu, so onItemClick shifts camera
 * rows down by one. The buttons inside a row carry the adapter position as their tag, and onClick
 * uses that tag directly as the list index. Opening live view saves and lowers the music volume,
 * and onResume puts the saved value back.
 */
package com.solbevex.uccam.mainframe;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcam.IPCam.ALARM;
import com.sosocam.ipcam.IPCam.CONN_STATUS;
import com.sosocam.ipcam.IPCam.CONN_TYPE;
import com.sosocam.ipcam.IPCam.ERROR;
import com.sosocam.ipcam.IPCam.IPCam_Listener;
import com.sosocam.ipcam.IPCam.wifi_scan_listener.ap_info;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.ipcammgr.IPCamMgr.IPCamMgr_Listener;
import com.sosocam.rcipcam.DISCOVERED_CAMERA_INFO;
import com.sosocam.rcipcam.IR_FRAME;
import com.sosocam.rcipcam.VIDEO_FRAME;
import com.sosocam.storage.ALBUM_ITEM;
import com.sosocam.storage.Storage;
import com.sosocam.util.Tools;
import com.solbevex.uccam.CameraStatusDialog;
import com.solbevex.uccam.CameraTypeMenu;
import com.solbevex.uccam.CameraUpgradeDialog;
import com.solbevex.uccam.DeleteCameraDialog;
import com.solbevex.uccam.InputPwdDialog;
import com.solbevex.uccam.R;
import com.solbevex.uccam.RecordSettingDialog;
import com.solbevex.uccam.ShareQrcodeActivity;
import com.solbevex.uccam.SoSoCamApplication;
import com.solbevex.uccam.function.LiveActivity;
import com.solbevex.uccam.jpush.MessagePush;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the screen and the listener for manager-level events (camera added, removed,
 * cleared) and per-camera events. Most per-camera callbacks only trigger a redraw or do nothing,
 * because the rows read every value straight from the IPCam objects.
 */
public class CamListActivity extends Activity implements IPCamMgr_Listener, 
	IPCam_Listener,
	IPCam.get_alarm_name_listener, OnClickListener,
  IPCam.get_params_listener,
  IPCam.set_params_listener {

	/**
	 * Request code passed to startActivityForResult for the wifi settings screen; onActivityResult
	 * only acts on results that carry this code.
	 */
	private static final int WIFI_SETTING_REQUEST = 1;
	/**
	 * Cameras in display order. An index here equals the adapter position of the row, and the row
	 * buttons rely on that match.
	 */
	private ArrayList<IPCam> list=new ArrayList<IPCam>();
	private ArrayList<DISCOVERED_CAMERA_INFO> list_ipcam=new ArrayList<DISCOVERED_CAMERA_INFO>();
	/**
	 * Shared by every row and every instance. It holds the free value from the most recent camera
	 * whose card reported READY. Each READY row's disk text is computed from its own camera.
	 */
	private static int DiskFree;
	/**
	 * Built once in initWidget; every callback calls notifyDataSetChanged on it, so callbacks
	 * arriving after initWidget always find it set.
	 */
	private CamListAdapter camListAdapter;
	private ListView camListView;
	private AudioManager am;
	private int m_volume;
	/**
	 * Decides how the first tap on a camera that failed authentication is handled; once cleared by
	 * that tap, it stays false for the life of this activity.
	 */
	private boolean first_input_pwd = true;
  /**
   * Filled only by the JSON on_result callback when the request succeeds; it keeps its previous
   * value otherwise.
   */
  JSONArray rf_devices_list;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camlist);
		  // Registering before initWidget copies the list lets on_camera_added catch cameras that
		  // are added while the screen is being built.
		  IPCamMgr.add_listener(this);
		initWidget();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("test", "onresume");
		
		// Restores the music volume saved in SoSoCamApplication.pre_volume by ActionLive. This
		// runs on every resume, including the first one, so returning from live view undoes the
		// lowered volume.
		am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		Log.e("timeflys","ipc music current volume ------>>>"+am.getStreamVolume(am.STREAM_MUSIC));
		Log.e("timeflys","ipc music pre volume ------>>>"+SoSoCamApplication.pre_volume);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, SoSoCamApplication.pre_volume, 0);
	}

	private void initWidget() {

		// The header is added before setAdapter, which older ListView versions require; it
		// occupies position 0 of the list view but is not part of the adapter.
		View addview =getLayoutInflater().inflate(R.layout.add_cam_item,null); 
		camListView=(ListView)findViewById(R.id.camlist);
		camListView.addHeaderView(addview);
		camListAdapter=new CamListAdapter(this);
		camListView.setAdapter(camListAdapter);
		// Cameras are copied in the manager's insertion order, and this activity subscribes to
		// each one so that later status changes redraw its row.
		LinkedHashMap<String, IPCam> cameras = IPCamMgr.get_cameras_list();
		
		Iterator<Entry<String, IPCam>> iterator = cameras.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, IPCam> entry = iterator.next();
			IPCam cam = entry.getValue();
			list.add(cam);
			cam.add_listener(this);
		}
		camListView.setOnItemClickListener(new OnItemClickListener() {

		    @Override   
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Position 0 is the add-camera header, so camera rows start at position 1. Tapping the
			// second row, for example, opens list index 1 - 1 = 0.
			if(position == 0){
			    Intent intent = new Intent (CamListActivity.this,CameraTypeMenu.class);
			    startActivity(intent);
			} else if (list.size() > 0){
			    connectAction(position -1);
			}
		    }
		    
		});

	}
	
	/**
	 * Saves the current music volume for onResume to restore, then sets the volume to 6/15 of the
	 * stream maximum using integer division. A maximum of 15 gives 6, and a maximum of 16 gives
	 * 96/15 = 6.
	 */
	private void ActionLive(int index){
		am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		SoSoCamApplication.pre_volume = am.getStreamVolume(am.STREAM_MUSIC);
    Log.e("timeflys","ipc music max volume ------>>>"+am.getStreamVolume(am.STREAM_MUSIC));
    Log.e("timeflys","ipc music set volume ------>>>"+am.getStreamMaxVolume(am.STREAM_MUSIC)*6/15);
    am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(am.STREAM_MUSIC)*6/15, 0);
    Intent intent = new Intent(CamListActivity.this, LiveActivity.class);
    intent.putExtra("id", list.get(index).camera_id());
    CamListActivity.this.startActivity(intent);
	    
	}
	
	/**
	 * Chooses the action from the connection state. A connected camera opens live view. An idle
	 * camera whose error is BAD_AUTH follows the password path. Every other state shows the status
	 * dialog.
	 */
	private void connectAction(int idx){
		IPCam cam = list.get(idx);
		if(cam.status() == CONN_STATUS.CONNECTED){
		    ActionLive(idx);
		}else if(cam.status() == CONN_STATUS.IDLE){
			  if(cam.error() == IPCam.ERROR.BAD_AUTH){
					 
					// On the first such tap in this activity, the password is replaced with an
					// empty string in both the manager and Storage, and Storage is saved, without
					// opening a dialog. From the next tap on, the password dialog is shown.
					if(first_input_pwd){
						first_input_pwd = false;
						IPCamMgr.update_camera_pwd(cam.camera_id(), "");
						Storage.update_camera_pwd(cam.camera_id(), "");
		  			Storage.save_cameras();
					}else{
						first_input_pwd = false;
			      InputPwdDialog p = new InputPwdDialog(this, cam);
			  	  p.show();

					}
				}else{
		  		CameraStatusDialog d = new CameraStatusDialog(this, cam);
		  		d.show();
				}

	    }else{
	  		CameraStatusDialog d = new CameraStatusDialog(this, cam);
	  		d.show();
	    }
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("test", "onDestory");
		// Unsubscribes from the manager and from every camera so that later callbacks do not call
		// notifyDataSetChanged on this destroyed screen's adapter.
		IPCamMgr.remove_listener(this);
		
		for (int i = 0; i < list.size(); i++) {
			IPCam cam = list.get(i);
			cam.remove_listener(this);
		}
		
		list.clear();
		Tools.cancelToast();
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on the wifi request, a result code of exactly 1 and a non-null intent; the
		// intent must carry the camera_id extra.
		if ((requestCode == WIFI_SETTING_REQUEST) && (resultCode == 1) && (data != null)){
			Tools.showLongToast(CamListActivity.this, getResources().getString(R.string.set_wifi_prompt));
			
			final String camera_id = data.getStringExtra("camera_id");
      // The camera is reset 3000 ms after the toast, on the main thread; camera_id is captured as
      // final so the delayed Runnable can read it.
      new Handler().postDelayed(new Runnable() {
        public void run() {
        	IPCamMgr.reset_camera(camera_id);
        }
      }, 3000); 			
	}
	}

	@Override
	public void onClick(View view) 
	{
	    // Every case reads the clicked button's tag, which getView sets to the row's adapter
	    // position. That value is used as the index into list with no header offset.
	    int iVid = view.getId();
	    IPCam cam;
	    Intent intent; 
	    switch(iVid)
	    {
	    case R.id.rb_tf_setting:
	      cam = list.get((Integer) view.getTag());
	      if (cam.status() == IPCam.CONN_STATUS.CONNECTED){
	        // TF card settings open only for a connected camera with a card in a state other than
	        // NONE or CHECK; each rejected case explains itself with a toast.
	        if (cam.tf_status() == IPCam.TF_STATUS.NONE){
	          Tools.showLongToast(CamListActivity.this, getString(R.string.tf_button_hint));
	          return;
	        }else if(cam.tf_status() == IPCam.TF_STATUS.CHECK){
	          Tools.showLongToast(CamListActivity.this, getString(R.string.tf_button_busy));
	          return;
	        }else{
	          RecordSettingDialog dialog = new RecordSettingDialog(CamListActivity.this,cam);
	          dialog.show();
	          return;
	        }
	      }else{
	        Tools.showLongToast(CamListActivity.this, getString(R.string.cant_do_when_camera_disconnected));
	        return;
	      }
	    case R.id.rb_wifi_setting:
	      cam = list.get((Integer) view.getTag());
	      if (cam.status() == IPCam.CONN_STATUS.CONNECTED){
	        Intent wifiIntent = new Intent(CamListActivity.this,CustomWebView.class);
					wifiIntent.putExtra("type","wifi_set");
					wifiIntent.putExtra("ipcam_id", cam.camera_id());
	        startActivityForResult(wifiIntent,WIFI_SETTING_REQUEST);
	        return;
	      }else{
	        Tools.showLongToast(CamListActivity.this, getString(R.string.cant_do_when_camera_disconnected));
	        return;
	      }
	    case R.id.rb_album_setting:
	      cam = list.get((Integer) view.getTag());
	      // The album screen opens only when at least one local record exists for this camera; an
	      // empty list shows a toast instead.
	      ArrayList<ALBUM_ITEM> album_list =Storage.get_local_records_list2(cam.camera_id());
	      if(album_list.size()==0){
	        Tools.showLongToast(CamListActivity.this, getString(R.string.no_album_file));
	      }else{
	        intent = new Intent(CamListActivity.this,AlbumFileListActivity.class);
	        intent.putExtra("IPCamID", cam.camera_id());
	        intent.putExtra("IPCamAlias",cam.alias());
	        startActivity(intent);
	      }
	      return;
	    case R.id.rb_edit_setting:
	      cam = list.get((Integer) view.getTag());
				intent = new Intent(CamListActivity.this, EditCameraActivity.class);
				intent.putExtra("camID", cam.camera_id());
				intent.putExtra("alias", cam.alias());
				startActivity(intent);

	      return;
	    case R.id.rb_share_setting:
	         cam = list.get((Integer) view.getTag());
					// Sends the alias, password, https flag and user name to the QR share screen
					// as extras.
					intent = new Intent(getApplicationContext(),ShareQrcodeActivity.class);
					intent.putExtra("IPCamID", cam.camera_id());
					intent.putExtra("IPCamAlias",cam.alias());
	        intent.putExtra("IPCamPwd",cam.pwd());
	        intent.putExtra("IPCamHttps",cam.https());
	        intent.putExtra("IPCamAdmin",cam.user());
					startActivity(intent);
	      return;
	    case R.id.rb_upgrade_setting:
	      cam = list.get((Integer) view.getTag());
	      if (cam.status() == IPCam.CONN_STATUS.CONNECTED){
    		  CameraUpgradeDialog upgrade_dialog = new CameraUpgradeDialog(CamListActivity.this,cam);
	    	  upgrade_dialog.show();
	      }else{
	        Tools.showLongToast(CamListActivity.this, getString(R.string.cant_do_when_camera_disconnected));
	        return;
	      }
        return;
	    case R.id.rb_setting_setting:
	      cam = list.get((Integer) view.getTag());
	        if(cam.status() == CONN_STATUS.CONNECTED){
	          intent = new Intent(CamListActivity.this,CustomWebView.class);
	          intent.putExtra("type","camera_set");
	          intent.putExtra("ipcam_id", cam.camera_id());
	          startActivity(intent);
	        }else{
	          Tools.showLongToast(CamListActivity.this, getString(R.string.cant_do_when_camera_disconnected));
	        }
	      return;
	    case R.id.rb_delete:
	      cam = list.get((Integer) view.getTag());
		  // The dialog receives only the camera id; the list entry is removed later by
		  // on_camera_removed when the manager reports the deletion.
		  DeleteCameraDialog d =new DeleteCameraDialog(CamListActivity.this,cam.camera_id());
		  d.show();
	      return;
	    }
	}

	/**
	 * Dialog button handler bound to one camera; any button press resets that camera through the
	 * manager.
	 */
	class MyOnClickListener implements DialogInterface.OnClickListener{
    private IPCam cam;

    public MyOnClickListener(IPCam cam)
    {
      this.cam=cam;
    }

    public void onClick(DialogInterface dialog, int which) {                
      IPCamMgr.reset_camera(cam.camera_id());
    }


  }
	
	/**
	 * free is treated as a percentage and total as megabytes. For example, free=40 and total=8192
	 * give total_gb=8.0 and free_gb=3.2, shown as "3.2/8.0G".
	 */
	private String getDiskInfo(int free,int total){
	  // Dividing by 1024.0 keeps the fraction, so total=1536 gives 1.5 GB rather than 1.
	  double total_gb = total/1024.0;
	  double free_gb = free*0.01*total_gb;
	  return String.format("%.1f", free_gb)+"/"+String.format("%.1f", total_gb)+"G";
	}
	private class CamListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;   
		private Context mContext;
		private AnimationDrawable animationDrawable;
		/**
		 * Adapter position of the single row whose extension panel is open, or -1 when none is
		 * open. Because views are recycled, getView uses it to force each reused view's panel open
		 * or closed.
		 */
		private int position_flag = -1;
		public CamListAdapter(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Guards against a null list; list is final-initialised in the field, so in practice
			// this returns its size.
			return (list!=null)?list.size():0;
		}

		@Override
		public Object getItem(int position) {
			return (list!=null)?list.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private void procCover(ViewHolder holder, IPCam cam) {
			// Cameras without a cover show the bundled default image. The catch guards
			// setImageBitmap on the stored cover bitmap.
			if (cam.cover == null) {
				Bitmap b = BitmapFactory.decodeResource(getResources(),R.drawable.camera_defaut);
				holder.img.setImageBitmap(b);
			} else {
				try{
				holder.img.setImageBitmap(cam.cover);
				}catch(IllegalArgumentException e){
					e.printStackTrace();
				}
      }
    }
		private boolean connectTypeIsP2P(IPCam cam){
    	// A loopback address is taken to mean the camera is reached through a P2P tunnel rather
    	// than directly on the LAN.
    	if(cam.ip().equals("127.0.0.1")){
    		return true;
    	}else{
    		return false;
    	}
    }
		private void procStatus(ViewHolder holder, IPCam cam,boolean visibility) {
			// Rows of cameras that are not connected hide all four status icons and both info
			// texts, so a recycled view never shows another camera's state.
			if(!visibility){
				holder.alarmStatus.setVisibility(View.GONE);
        holder.diskStatus.setVisibility(View.GONE);
        holder.wifiStatus.setVisibility(View.GONE);
        holder.updateStatus.setVisibility(View.GONE);
        holder.alarm_info.setVisibility(View.GONE);
        holder.disk_info.setVisibility(View.GONE);

	      return;
	    }

	        holder.alarmStatus.setVisibility(View.VISIBLE);
	        holder.diskStatus.setVisibility(View.VISIBLE);
	        holder.wifiStatus.setVisibility(View.VISIBLE);
	        holder.updateStatus.setVisibility(View.VISIBLE);
	        //report the alarm status
			ALARM alarm = cam.alarm();
      // With no alarm, the static icon is shown and the text is hidden. Any other alarm shows a
      // text and an animated icon. The RF alarm types prefix the text with the sensor name in
      // parentheses, which arrives through on_get_alarm_name_result.
      if(alarm == ALARM.NONE){
        holder.alarmStatus.setImageResource(R.drawable.alarm_one);
        holder.alarm_info.setVisibility(View.GONE);
      }else{
        holder.alarm_info.setVisibility(View.VISIBLE);
        if(alarm == ALARM.MOTION_DETECT){
          holder.alarm_info.setText(getResources().getString(R.string.alarm_dected));
        }else if(alarm == ALARM.SOUND_DETECT){
          holder.alarm_info.setText(getResources().getString(R.string.alarm_sound));
        }else if(alarm == ALARM.TRIGGER_DETECT){
          holder.alarm_info.setText(getResources().getString(R.string.alarm_trigger));
        }else if(alarm == ALARM.RF_EMERGENCY){
          holder.alarm_info.setText("("+cam.alarm_name()+")"+getResources().getString(R.string.emergency_alarm));
        }else if(alarm == ALARM.RF_MAGNETIC){
          holder.alarm_info.setText("("+cam.alarm_name()+")"+getResources().getString(R.string.magentic_contacts));
        }else if(alarm == ALARM.RF_PIR){
          holder.alarm_info.setText("("+cam.alarm_name()+")"+ getResources().getString(R.string.infrared_alarm));
        }else if(alarm == ALARM.RF_SMOKE){
          holder.alarm_info.setText("("+cam.alarm_name()+")"+ getResources().getString(R.string.smog_alarm));
        }else if(alarm == ALARM.RF_GAS){
          holder.alarm_info.setText("("+cam.alarm_name()+")"+ getResources().getString(R.string.gas_alarm));
        }else if(alarm == ALARM.RF_LOW_VOLTAGE){
          holder.alarm_info.setText("("+cam.alarm_name()+")"+getResources().getString(R.string.low_voltage_alarm));
        }else if(alarm == ALARM.RF_SHAKE){
          holder.alarm_info.setText("("+cam.alarm_name()+")"+getResources().getString(R.string.shake_alarm));
        }else if(alarm == ALARM.RF_GLASS_BROKEN){
          holder.alarm_info.setText("("+cam.alarm_name()+")"+getResources().getString(R.string.glass_broken_alarm));
        }else if(alarm == ALARM.UNKNOWN){
          holder.alarm_info.setText(getResources().getString(R.string.unknown_alarm));
        }
        // A TextView must be selected before a marquee ellipsize setting will scroll it.
        holder.alarm_info.setSelected(true);
	        
        holder.alarmStatus.setImageResource(R.drawable.animation_alarm_camlist);
        animationDrawable = (AnimationDrawable) holder.alarmStatus.getDrawable();
      	animationDrawable.start();
      }
      
			// NONE shows the card-off icon. ERROR and FULL both show the error icon without a
			// size. READY shows the card-on icon and the free/total text.
			switch (cam.tf_status()) {
			case NONE:
			   holder.diskStatus.setImageResource(R.drawable.status_tf_off);
	       holder.disk_info.setVisibility(View.GONE);
			   break;
			case ERROR:
			   holder.diskStatus.setImageResource(R.drawable.status_tf_error);
			   holder.disk_info.setVisibility(View.GONE);
	       break;
			case FULL:
		  	 holder.diskStatus.setImageResource(R.drawable.status_tf_error);
		  	 holder.disk_info.setVisibility(View.GONE);
			   break;
			case READY:
			   holder.diskStatus.setImageResource(R.drawable.status_tf_on);
			   holder.disk_info.setVisibility(View.VISIBLE);
			   // The size text is set only for a non-zero capacity; otherwise it is left
			   // unchanged.
			   if(cam.tf_capacity() != 0){
			       String s = getDiskInfo(cam.tf_free(), cam.tf_capacity());
			       holder.disk_info.setText(s);
			    }
			   // While recording, the READY icon is replaced by the recording animation.
			   if(cam.camera_recording()==1){
			       holder.diskStatus.setImageResource(R.drawable.animation_record);
			       animationDrawable = (AnimationDrawable) holder.diskStatus.getDrawable();
		            animationDrawable.start();
			   }
			  
			   break;
			default:
			   break;
			}
			// Maps signal strength to an icon. 0 gives the online icon, below 30 one bar, 30 to 49
			// two bars, 50 to 79 three bars, and 80 or more four bars. For example, 65 gives
			// wifi_three, and a negative value falls into the one-bar case.
			int power=cam.wifi_power();
			if (power == 0) {
		      holder.wifiStatus.setImageResource(R.drawable.status_on_line);
		   } else if (power < 30) {
		      holder.wifiStatus.setImageResource(R.drawable.wifi_one);
		   } else if ((power < 50)&&(power >= 30)) {
		      holder.wifiStatus.setImageResource(R.drawable.wifi_two);
		   } else if ((power < 80)&&(power >= 50)) {
		      holder.wifiStatus.setImageResource(R.drawable.wifi_three);
		   } else {
		   	  holder.wifiStatus.setImageResource(R.drawable.wifi_four);
		   }
			   
			// The upgrade icon animates only while the camera reports that an upgrade is
			// available; on_camera_can_upgrade triggers the redraw.
			if (cam.need_upgrade()) {
			   	 holder.updateStatus.setImageResource(R.drawable.animation_upgrade);
			   	 animationDrawable = (AnimationDrawable) holder.updateStatus.getDrawable();
			     animationDrawable.start();
			}
			else
			   	holder.updateStatus.setImageResource(R.drawable.status_update_off);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			IPCam device = list.get(position);
			ViewHolder holder;
      
			// A new view is built and its holder stored as the view's tag. Click listeners are
			// attached only once per view, because they all go to the activity's onClick, which
			// reads the position from the tag.
			if (convertView == null) {				
				convertView = mInflater.inflate(	R.layout.camera_list_item, null);
				holder = new ViewHolder();			
				holder.img = (ImageView) convertView.findViewById(R.id.camlist_item_img);
				holder.name = (TextView) convertView.findViewById(R.id.camlist_item_name);
				holder.id = (TextView) convertView.findViewById(R.id.camlist_item_info);
				holder.album_sum_text=(TextView)convertView.findViewById(R.id.album_sum_text);
				holder.camStatus = (ImageView)convertView.findViewById(R.id.camlist_camera_status);
				holder.alarmStatus = (ImageView) convertView.findViewById(R.id.camlist_alarm_status);
				holder.disk_info = (TextView)convertView.findViewById(R.id.camlist_disk_info);
				holder.diskStatus = (ImageView)convertView.findViewById(R.id.camlist_disk_status);
				holder.wifiStatus = (ImageView)convertView.findViewById(R.id.camlist_wifi_status);
				holder.updateStatus = (ImageView)convertView.findViewById(R.id.camlist_update_status);
				holder.alarm_info = (TextView)convertView.findViewById(R.id.alarm_info);
				holder.eventLayout = (FrameLayout)convertView.findViewById(R.id.camlist_item_more);
				holder.extension_setting = (LinearLayout)convertView.findViewById(R.id.extension_setting);
				holder.itemMore = (ImageView)convertView.findViewById(R.id.item_more);
				holder.itemMore.setImageResource(R.drawable.list_show);
				holder.rb_wifi_setting=(RadioButton)convertView.findViewById(R.id.rb_wifi_setting);
				holder.rb_album_setting=(RadioButton)convertView.findViewById(R.id.rb_album_setting);
				holder.rb_tf_setting=(RadioButton)convertView.findViewById(R.id.rb_tf_setting);
				holder.rb_set_setting=(RadioButton)convertView.findViewById(R.id.rb_setting_setting);
				holder.rb_edit_setting=(RadioButton)convertView.findViewById(R.id.rb_edit_setting);
				holder.rb_upgrade_setting=(RadioButton)convertView.findViewById(R.id.rb_upgrade_setting);
		    holder.rb_share_setting=(RadioButton)convertView.findViewById(R.id.rb_share_setting);
		    holder.rb_delete = (RadioButton)convertView.findViewById(R.id.rb_delete);
		    
		    holder.rb_wifi_setting.setOnClickListener(CamListActivity.this);
		    holder.rb_share_setting.setOnClickListener(CamListActivity.this);
		    holder.rb_album_setting.setOnClickListener(CamListActivity.this);
		    holder.rb_tf_setting.setOnClickListener(CamListActivity.this);
		    holder.rb_upgrade_setting.setOnClickListener(CamListActivity.this);
		    holder.rb_delete.setOnClickListener(CamListActivity.this);
		    holder.rb_set_setting.setOnClickListener(CamListActivity.this);
		    holder.rb_edit_setting.setOnClickListener(CamListActivity.this);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//save the position of every button
			holder.rb_wifi_setting.setTag(position);
			holder.rb_tf_setting.setTag(position);
			holder.rb_album_setting.setTag(position);
			holder.rb_upgrade_setting.setTag(position);
			holder.rb_set_setting.setTag(position);
			holder.rb_edit_setting.setTag(position);
			holder.rb_share_setting.setTag(position);
			holder.rb_delete.setTag(position);
			
			// The panel is open only on the row at position_flag, and it is closed on every other
			// row, including recycled views that were open for another camera.
			if(position_flag != position){
				if(holder.extension_setting.getVisibility()==View.VISIBLE){
					holder.extension_setting.setVisibility(View.GONE);
				}
				holder.itemMore.setImageResource(R.drawable.list_show);
			}else{
				if(holder.extension_setting.getVisibility()==View.GONE){
					holder.extension_setting.setVisibility(View.VISIBLE);
				}
				holder.itemMore.setImageResource(R.drawable.list_hide);
			}

			if (holder != null) {
				holder.name.setText(device.alias());
				holder.id.setText(device.camera_id());
				
			// Counts local records per camera, with images counted separately from everything
			// else. The text is formatted as clips label(videos) followed by images label(images).
			ArrayList<ALBUM_ITEM> album_list =Storage.get_local_records_list2(device.camera_id());
		    int video_count = 0;
		    int image_count = 0;
		    for(ALBUM_ITEM item:album_list){
		    	if(item.getImage()){
		    		image_count++;
		    	}else{
		    		video_count++;
		    	}
		    }
		    String album_text = mContext.getString(R.string.clips)+"("+video_count+")  "+mContext.getString(R.string.images)+"("+image_count+")";
		    holder.album_sum_text.setText(album_text);
				CONN_STATUS status = device.status();
				holder.camStatus.setVisibility(View.VISIBLE);
				
				// For connected cameras, P2P links show a relay icon when the connection type is
				// CONN_RELAY and a plain P2P icon otherwise. Direct links show the plain online
				// icon.
				if(status == CONN_STATUS.CONNECTED){//show the connected status
					if(connectTypeIsP2P(device)){
						if(device.conn_type() == CONN_TYPE.CONN_RELAY){
							holder.camStatus.setImageResource(R.drawable.camera_online_change);
						}else{
							holder.camStatus.setImageResource(R.drawable.camera_online_p2p);
						}
					}else{
						holder.camStatus.setImageResource(R.drawable.camera_online);
					}
					procStatus(holder, device,true);
				}else if(status == CONN_STATUS.IDLE){//this camera is wrong
					// An idle camera with BAD_AUTH shows the error icon. Any other idle camera
					// hides the status icon entirely.
					if(device.error() == IPCam.ERROR.BAD_AUTH){
						holder.camStatus.setImageResource(R.drawable.camera_error);
						procStatus(holder, device,false);
						
					}else{
						holder.camStatus.setVisibility(View.GONE);
						procStatus(holder, device,false);
					}
				}
				else if(status == CONN_STATUS.P2P_CONNECTING || status == CONN_STATUS.CONNECTING || status == CONN_STATUS.AUTHING){//camera is connecting
					holder.camStatus.setImageResource(R.drawable.animation_connect);
					animationDrawable = (AnimationDrawable) holder.camStatus.getDrawable();
                    animationDrawable.start();
                    procStatus(holder, device,false);
				}else{
					holder.camStatus.setImageResource(R.drawable.camera_error);	
					procStatus(holder, device,false);
					
				}
				procCover(holder, device);
				
				// The holder is stored on the clickable area so the listener can toggle the panel
				// of the view it was clicked in. The listener is replaced on each getView, so it
				// always captures the current position.
				holder.eventLayout.setTag(holder);
				holder.eventLayout.setOnClickListener(new OnClickListener() {
				 	    public void onClick(View v) {
				    	  ViewHolder tag = (ViewHolder) v.getTag();
				    	  if(tag.extension_setting.getVisibility() !=View.VISIBLE){
				    		  tag.extension_setting.setVisibility(View.VISIBLE);
				    		  tag.itemMore.setImageResource(R.drawable.list_hide);
				    		  // The redraw this requests runs after the handler returns. By then
				    		  // position_flag holds the new position, so getView closes any panel
				    		  // open on another row. Closing a panel needs no redraw, because only
				    		  // this row changes.
				    		  camListAdapter.notifyDataSetChanged();
				    		  position_flag = position;
				    		 
				    	  }else{
				    		  tag.extension_setting.setVisibility(View.GONE);
				    		  tag.itemMore.setImageResource(R.drawable.list_show);
				    		  position_flag = -1;
				  			}
				    }});
			}
			return convertView;
		}

		public final class ViewHolder {
		  public ImageView img;
        public TextView name;
        public TextView id;
        public TextView album_sum_text;
		    public ImageView camStatus;
		    public ImageView wifiStatus;
	    	public ImageView alarmStatus;
		    public TextView alarm_info;
		    public ImageView updateStatus;
		    public ImageView diskStatus;
		    public TextView disk_info;
        public FrameLayout eventLayout;
        public LinearLayout extension_setting;
        public ImageView itemMore;
        public RadioButton rb_wifi_setting;
        public RadioButton rb_tf_setting;
        public RadioButton rb_album_setting;
        public RadioButton rb_delete;
        public RadioButton rb_set_setting;
        public RadioButton rb_upgrade_setting;
        public RadioButton rb_share_setting;
        public RadioButton rb_edit_setting;
        
		}
	}

	@Override
	public void on_camera_added(String camera_id) 
	{
		// The camera is taken from the manager, subscribed to and appended. Push tags are then
		// rebuilt from the whole manager list, so they include the new camera.
		IPCam cam = IPCamMgr.get_camera(camera_id);
		cam.add_listener(this);
		list.add(cam);
		LinkedHashMap<String, IPCam> cameras = IPCamMgr.get_cameras_list();
		MessagePush.setTag(getApplicationContext(), cameras);
		camListAdapter.notifyDataSetChanged();

	}
	@Override
	public void on_camera_removed(String camera_id) {
	  // Removing during the for-each loop is followed at once by break, which ends iteration
	  // before the iterator would see the change; removing one more element without the break
	  // would make the loop fail.
	  for(IPCam cam : list){
        if(cam.camera_id().equals(camera_id)){
          cam.remove_listener(this);
         list.remove(cam);
         LinkedHashMap<String, IPCam> cameras = IPCamMgr.get_cameras_list();
				 MessagePush.setTag(getApplicationContext(), cameras);
          break;
        }
      }
      camListAdapter.notifyDataSetChanged();
   }

	@Override
	public void on_cameras_cleared() {
     // Unsubscribes from every camera before emptying list, so no camera keeps a reference back to
     // this screen.
     for(IPCam cam : list){
            cam.remove_listener(this);
      }
      list.clear();
      camListAdapter.notifyDataSetChanged();
	}
	@Override
	public void on_status_changed(IPCam cam){
		// Status, wifi, alias, recording, upgrade and alarm-name events only redraw, because
		// getView reads every displayed value from the camera.
		camListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void on_video_status_changed(IPCam cam){
	}
	
	
	@Override
	public void on_camera_sessions_changed(IPCam cam) {
			
	}
	
	@Override
	public void on_camera_tf_changed(IPCam cam) {
	  // The shared DiskFree value is updated only when the card reports READY; the row redraw
	  // reads its value from the camera.
	  if(cam.tf_status() == IPCam.TF_STATUS.READY){
	    DiskFree = cam.tf_free();
	    Log.e("camtf", "---DiskFree----"+DiskFree);
	  }
	  camListAdapter.notifyDataSetChanged();
	  
	}
	
	
	@Override
	public void on_camera_wifi_changed(IPCam cam) {
		camListAdapter.notifyDataSetChanged();

	}
	
	@Override
	public void on_discover_scan_wifi_result(String id, ERROR result,
			int ap_index, int total, ArrayList<ap_info> ap_list) {
	}
	
	@Override
	public void on_camera_alarm_changed(IPCam cam)
	{
		camListAdapter.notifyDataSetChanged();
	  ALARM alarm = cam.alarm();
		// The sensor name is requested for every alarm type except NONE, MOTION_DETECT and
		// SOUND_DETECT. The reply goes to on_get_alarm_name_result, which redraws the row so that
		// the name appears in the alarm text.
		if(alarm!=ALARM.NONE && alarm!=ALARM.MOTION_DETECT && alarm!=ALARM.SOUND_DETECT){
	    cam.get_alarm_name(this);
	  }
	}
	
	@Override
	public void on_camera_juyang_led_changed(IPCam cam)
	{
	}
	@Override
	public void on_camera_meijing_play_changed(IPCam cam) 
	{
	}
	@Override
	public void on_camera_meijing_led_changed(IPCam cam)
	{
	}
	@Override
	public void on_camera_working_scenes_changed(IPCam cam) 
	{
	}
	@Override
	public void on_camera_bell_changed(IPCam cam)
	{
	}
	@Override
	public void on_speak_status_changed(IPCam cam)
	{
	}
	
	@Override
	public void on_camera_video_data(IPCam cam, VIDEO_FRAME frame){
	}
	
	@Override
	public void on_camera_video_bgra(IPCam cam, int[] pixels, int width, int height){
	}
	@Override
	public void on_camera_ir_frame(IPCam cam, IR_FRAME frame){
	}
	@Override
  public void on_camera_video_yuv420p(IPCam cam, byte[] frame, int width, int height){
  }
	
  @Override
  public void on_local_record_status_changed(IPCam cam) {	
  }

	@Override
	public void on_register_comm_data_event_result(IPCam cam, ERROR error){
	}
	@Override
	public void on_comm_data(IPCam cam, byte[] data){
	}
	@Override
  public void on_discover_restore_factory_done(String did) {	
  }

  @Override
  public void on_discover_set_wifi_result(String did, ERROR result,
      int index, int total) {	
  }

	@Override
	public void on_camera_motor_changed(IPCam cam)
	{
	}

	@Override
	public void on_camera_dijia_status_changed(IPCam cam)
	{
	}

	@Override
	public void on_camera_dijia_mute_changed(IPCam cam)
	{
	}

	@Override
	public void on_alias_changed(IPCam cam) {
		camListAdapter.notifyDataSetChanged();
	}

	@Override
	public void on_camera_ewig_status_changed(IPCam cam)
	{
	}

	@Override
	public void on_camera_swift_low_voltage_status_changed(IPCam cam)
	{
	}

	@Override
	public void on_ir_video_status_changed(IPCam cam) 
	{
	}

	@Override
	public void on_statistic(IPCam cam) {
		
	}

	@Override
	public void on_write_comm_result(IPCam cam, ERROR error, int index) 
	{
		
	}
	@Override
	public void on_camera_tf_capacity(IPCam cam) {
		
	}

	@Override
	public void on_camera_recording_changed(IPCam cam) {
		camListAdapter.notifyDataSetChanged();
	}

	@Override
	public void on_camera_power_down_changed(IPCam cam) {
				
	}

	@Override
	public void on_camera_power_down_value_changed(IPCam cam) {
		
	}

	@Override
	public void on_camera_rf_changed_changed(IPCam cam) {
		
	}

	@Override
	public void on_camera_dijia_power_changed(IPCam cam) 
	{
		
	}

	@Override
	public void on_camera_dijia_speed_changed(IPCam cam) {
	
	}

	@Override
	public void on_camera_temperature_changed(IPCam cam) {
	
	}

	@Override
	public void on_camera_arm_changed(IPCam cam) 
	{
		
	}

	@Override
	public void on_camera_can_upgrade(IPCam cam){
    camListAdapter.notifyDataSetChanged();
	}

	@Override
	public void on_result(IPCam cam, ERROR error){
		
	}

	@Override
	public void on_get_alarm_name_result(IPCam cam, ERROR error,String alarm_name){
	  // Only redraws; procStatus reads the name back through cam.alarm_name(), whatever error
	  // value came back.
	  camListAdapter.notifyDataSetChanged();
	}
	
	@Override
  public void on_tf_record2_progress(IPCam cam, int percent){
	  
	}
	
	@Override
	public void on_tf_record_event(IPCam cam, boolean _record, int _event,
			boolean _open) {		
	}

  @Override
  public void on_tf_record_status_changed(IPCam cam) {
  }
  
  @Override
  public void on_audio_status_changed(IPCam cam){
  }
  

	@Override
	public void on_cover_changed(IPCam cam) {
    // After the redraw, a non-null cover is written to Storage and saved, so the image is kept for
    // later sessions.
    camListAdapter.notifyDataSetChanged();
    if(cam.cover != null){
      Storage.update_camera_cover(cam.camera_id(), cam.cover);
      Storage.save_cameras();
    }
		
	}

  @Override
  public void on_result(IPCam cam, ERROR error, JSONObject data) {
    Log.e("sosocam","------json-----"+data);
    // The RF device list is kept in rf_devices_list only when the request succeeded. Missing keys
    // are logged, and the old value is kept.
    if(error == ERROR.NO_ERROR){
     try {
      rf_devices_list = data.getJSONArray("rf_devices_list");
      Log.e("sosocam","------jsonarray---rf_devices_list--"+rf_devices_list);
      
    } catch (JSONException e) {
      e.printStackTrace();
    }
      
    }
  }

  @Override
  public void on_monitored_status_changed(IPCam cam, String recog_id, int status) {
    
  }

}
