/*
 * Shows the two illustrated setup steps for a camera; the start button opens a sound-based dialog
 * rather than searching the Wi-Fi network. The step images depend on the camera type extra. The
 * title and the choice of dialog depend on whether the IPCamID extra is empty. Page changes
 * reported by the scroll container move the disabled dot that marks the current step.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.rcipcam.DISCOVERED_CAMERA_INFO;
import com.sosocam.util.Wifi;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class WifiLinkPromptActivityOld extends Activity implements OnViewChangeListener{
	public ArrayList<Wifi.AP> m_ap_list = new ArrayList<Wifi.AP>();
	public int m_ap_index = 0;
	

	private ScrollLayout mScrollLayout;
	private LinearLayout pointLLayout;
	private ImageView[] imgs;
	private int count;
	private int currentItem;
	private Button startBtn;
	private String m_camera_id = "";
	private int[] image = new int[2];

	private RelativeLayout mainRLayout;
	private boolean startBtnAgain = false;
	private LinkedHashMap<String, DISCOVERED_CAMERA_INFO> ipcam_list = null;
	private String current_connect_ssid;
	private String ReerAp="reer";
	
	public String camera_id;
	/**
	 * Set on every start tap: true when no camera id was passed to this screen.
	 */
	public boolean m_add_camera;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// An empty IPCamID selects add-camera mode for both the title and the start button.
		m_camera_id = getIntent().getExtras().getString("IPCamID");
		CameraTypeMenu.CameraType type = (CameraTypeMenu.CameraType) getIntent().getExtras().getSerializable("CameraType");
		if (type == CameraTypeMenu.CameraType.model_1) {
			image[0] = R.drawable.model1_step1;
			image[1] = R.drawable.model1_step2;
		} else {
			image[0] = R.drawable.model0_step1;
			image[1] = R.drawable.model0_step2;
		}
		setContentView(R.layout.activity_wifi_link_prompt_old);
		current_connect_ssid = Wifi.get_current_connect_ssid();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the activity when the camera manager reports that a restart is needed; this is
		// checked each time the screen returns to the front.
		if (IPCamMgr.need_restart()) {
			finish();
		}
	}

	private View.OnClickListener onClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId()==R.id.startBtn) {
				if (m_camera_id.equals("")) {
					m_add_camera = true;
				} else {
					m_add_camera = false;
				}
				// An empty id opens the add-camera dialog; any other id opens the Wi-Fi setting
				// dialog for that existing camera.
				if (m_add_camera) {
					new AddCamerabySoundDialog(WifiLinkPromptActivityOld.this).show();
				} else {
					new WifiSettingbySoundDialog(WifiLinkPromptActivityOld.this).show();
				}
			}
		}
	};

	private void initView() {
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		setMainRLayout((RelativeLayout) findViewById(R.id.mainRLayout));
		startBtn=(Button) findViewById(R.id.startBtn);

		startBtn.setOnClickListener(onClick);
		count = mScrollLayout.getChildCount();
		imgs = new ImageView[count];

		// Dot i stands for page i, so the dot layout needs at least count image children.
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

	@Override
	public void OnViewChange(int view) {
		setcurrentPoint(view);
	}

	/**
	 * Moves the current-page marker. For example, going from 0 to 1 re-enables dot 0 and disables
	 * dot 1; a position below 0, at or above count, or equal to currentItem does nothing.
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
