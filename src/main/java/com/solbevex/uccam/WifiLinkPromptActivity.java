/*
 * Walks the user through two illustrated setup steps, then looks for a camera on the phone's Wi-Fi
 * network to add. The start button checks whether the phone is joined to one of two fixed SSIDs;
 * if not, the first tap opens the system Wi-Fi settings. Once the phone is on that network, the
 * discovered camera list is read. Exactly one entry opens the add dialog for it; any other count
 * starts rediscovery plus a one-second timer whose messages make the handler check the list again.
 * The swipeable page container reports page changes, and these move the page dot that is shown as
 * disabled.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.rcipcam.DISCOVERED_CAMERA_INFO;
import com.sosocam.util.Tools;
import com.sosocam.util.Wifi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WifiLinkPromptActivity extends Activity implements OnViewChangeListener{
	public ArrayList<Wifi.AP> m_ap_list = new ArrayList<Wifi.AP>();
	public int m_ap_index = 0;
	

	private ScrollLayout mScrollLayout;
	private LinearLayout pointLLayout;
	private ImageView[] imgs;
	/**
	 * Number of pages in the scroll container; pointLLayout is expected to hold at least this many
	 * dot images.
	 */
	private int count;
	/**
	 * Index of the page whose dot is disabled to mark it as the current one.
	 */
	private int currentItem;
	private Button startBtn;
	private String m_camera_id = "";
	/**
	 * Drawable ids for the two step images, chosen in onCreate by camera type.
	 */
	private int[] image = new int[2];

	private RelativeLayout mainRLayout;
	/**
	 * Set by the first tap that opens Wi-Fi settings; later taps recheck the SSID instead of
	 * opening settings again.
	 */
	private boolean startBtnAgain = false;
	/**
	 * Once true, further taps only show the toast, so a tap starts discovery and the timer at most
	 * once per screen.
	 */
	private boolean WifiSetOk = false;
	private LinkedHashMap<String, DISCOVERED_CAMERA_INFO> ipcam_list = null;
	private String current_connect_ssid;
	
	private String TimeFlys="TimeFlys";
	private String TIMEFLYS_CAR="TIMEFLYS CAR";
	private final int REDISCOVER=100;
	public String camera_id;
	private Timer timer;
	/**
	 * Set when a timer is created and never cleared, so it records that timer has been assigned.
	 */
	private boolean TimerTaskIsOn=false;
	private Handler Discover_Handler;
	public boolean m_add_camera;

	public boolean camUsed=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// An empty IPCamID selects the add-camera title and a non-empty one the Wi-Fi setting
		// title; on this screen nothing else depends on it.
		m_camera_id = getIntent().getExtras().getString("IPCamID");
		// model_1 selects one image pair; any other type, including a missing extra, selects the
		// other pair.
		CameraTypeMenu.CameraType type = (CameraTypeMenu.CameraType) getIntent().getExtras().getSerializable("CameraType");
		if (type == CameraTypeMenu.CameraType.model_1) {
			image[0] = R.drawable.new_model1_step1;
			image[1] = R.drawable.new_model1_step2;
		} else {
			image[0] = R.drawable.new_model0_step1;
			image[1] = R.drawable.new_model0_step2;
		}
		setContentView(R.layout.activity_wifi_link_prompt);
		// Read once here; the first check in the click handler uses this value until a later
		// failed tap refreshes it.
		current_connect_ssid = Wifi.get_current_connect_ssid();
		initView();
		// Created on the main thread, so the timer's REDISCOVER messages are handled where views
		// and dialogs may be touched. Polling goes on while zero or several cameras are listed and
		// stops once there is exactly one, or when the screen is destroyed.
		Discover_Handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
					if (msg.what == REDISCOVER) {
						ipcam_list = IPCamMgr.get_discovered_cameras_list();
						if (ipcam_list.size() == 1) {
							timer.cancel();
							// With exactly one entry this loop runs once, so a single add dialog
							// opens for that camera.
							for (DISCOVERED_CAMERA_INFO x : ipcam_list.values()){
								camera_id=x.camera_id;
								if (x.used) {
									camUsed=true;
								}
								new AddCamerabyReerApDialog(WifiLinkPromptActivity.this, x).show();
							}
						}
					}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Leaves the screen when the camera manager asks for a restart; this is checked each time
		// the activity comes back to the front.
		if (IPCamMgr.need_restart()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops new messages, and removing REDISCOVER drops messages already
		// queued, so the handler does not open a dialog after the activity is destroyed.
		if (TimerTaskIsOn) {
			timer.cancel();
			Discover_Handler.removeMessages(REDISCOVER);
		}
	}

	private View.OnClickListener onClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId()==R.id.startBtn) {

				if (WifiSetOk) {
					Tools.showShortToast(WifiLinkPromptActivity.this, 
							getString(R.string.connect_timeflys));
					
				}else {
					// Compares against the SSID read earlier, not a fresh one; if the phone is on
					// neither fixed network, the else branch reads it again.
					if (current_connect_ssid.equals(TimeFlys)||current_connect_ssid.equals(TIMEFLYS_CAR)) {
						WifiSetOk=true;
						ipcam_list = IPCamMgr.get_discovered_cameras_list();
						// Moving on right away needs exactly one discovered camera; zero or
						// several lead to rediscovery and polling.
						if (ipcam_list.size() == 1) {
							if (TimerTaskIsOn) {
								timer.cancel();
							}
							for (DISCOVERED_CAMERA_INFO x : ipcam_list.values()){
								camera_id=x.camera_id;
								if (x.used) {
									camUsed=true;
								}
								new AddCamerabyReerApDialog(WifiLinkPromptActivity.this, x).show();
							}
						}else {
							IPCamMgr.rediscover_cameras();
							StartTimerTask();
						}
					}else {
						// Reads the SSID again before deciding, so a tap made after returning from
						// Wi-Fi settings sees the network the user just joined.
						current_connect_ssid = Wifi.get_current_connect_ssid();
						// Example: tap 1 on another network opens settings; tap 2 after joining a
						// fixed SSID starts discovery; tap 2 while still on the wrong network
						// shows the toast.
						if (!startBtnAgain) {
							startBtnAgain = true;
							startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						}
						else if (current_connect_ssid.equals(TimeFlys)||current_connect_ssid.equals(TIMEFLYS_CAR)) {
							WifiSetOk=true;
							ipcam_list = IPCamMgr.get_discovered_cameras_list();
							if (ipcam_list.size() == 1) {
								if (TimerTaskIsOn) {
									timer.cancel();
								}
								for (DISCOVERED_CAMERA_INFO x : ipcam_list.values()){
									camera_id=x.camera_id;
									if (x.used) {
										camUsed=true;
									}
									new AddCamerabyReerApDialog(WifiLinkPromptActivity.this, x).show();
								}
							}else {
								IPCamMgr.rediscover_cameras();
								StartTimerTask();
							}
						}else {
							Tools.showShortToast(WifiLinkPromptActivity.this, 
									getString(R.string.connect_timeflys));
						}
					}
				}
			}
		}
	};

	/**
	 * Matches each page to the dot at the same index in pointLLayout. All dots start enabled, and
	 * then the first is disabled to mark page 0.
	 */
	private void initView() {
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		setMainRLayout((RelativeLayout) findViewById(R.id.mainRLayout));
		startBtn=(Button) findViewById(R.id.startBtn);

		startBtn.setOnClickListener(onClick);
		count = mScrollLayout.getChildCount();
		imgs = new ImageView[count];

		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);
		}

		currentItem = 0;
		imgs[currentItem].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);

		TextView title = (TextView) findViewById(R.id.ivTitleName);
		if (m_camera_id.equals("")) {
			title.setText(R.string.add_camera_title);
		} else {
			title.setText(R.string.wifi_setting_title);
		}

		ImageView step1 = (ImageView) findViewById(R.id.imageView1);
		step1.setImageResource(image[0]);
		ImageView step2 = (ImageView) findViewById(R.id.imageView3);
		step2.setImageResource(image[1]);
	}

	/**
	 * Sends the first REDISCOVER message at once and then one every 1000 ms from the timer's
	 * background thread; the handler does the actual check.
	 */
	private void StartTimerTask(){
		timer=new Timer();
		TimerTaskIsOn=true;
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				Message msg=new Message();
				msg.what=REDISCOVER;
				Discover_Handler.sendMessage(msg);
			}
		}, 0, 1000);
	}
	
	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}

	/**
	 * Ignores positions that are out of range or unchanged. Example with 2 pages and currentItem
	 * 0: position 1 re-enables dot 0, disables dot 1 and stores 1; position 2 is ignored.
	 */
	private void setcurrentPoint(int position) {
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
		
	}

	public RelativeLayout getMainRLayout() {
		return mainRLayout;
	}

	public void setMainRLayout(RelativeLayout mainRLayout) {
		this.mainRLayout = mainRLayout;
	}
}
