/*
 * Shows a paged setup guide for connecting a camera by cable. The pages live in a ScrollLayout,
 * and a row of dot ImageViews in pointLLayout holds one dot per page, with the disabled dot
 * marking the current page. ScrollLayout reports page changes through OnViewChange, which moves
 * the disabled state. The start button opens ScanCameraActivity with fromlist false and closes
 * this guide.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sosocam.ipcammgr.IPCamMgr;

public class CableLinkPromptActivity extends Activity implements OnViewChangeListener  {

	private RelativeLayout mainRLayout;

	// 引导页控件集合
	private ScrollLayout mScrollLayout;

	private Button startBtn;

	private LinearLayout pointLLayout;

	private int count;
	/**
	 * 记录当前页
	 */
	private int currentItem;
	private ImageView[] imgs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cable_link_prompt);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, including the first one after onCreate, so the guide closes
		// whenever IPCamMgr asks for a restart.
		if(IPCamMgr.need_restart()) {
        	finish();
        	return;
        }
	}

	private void initView() {
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);

		mainRLayout = (RelativeLayout) this.findViewById(R.id.mainRLayout);

		startBtn = (Button) findViewById(R.id.startBtn);
		startBtn.setOnClickListener(onClick);

		// Needs at least one page, and at least as many ImageView children in pointLLayout as
		// pages, because imgs[0] is touched below and each dot is cast to ImageView.
		count = mScrollLayout.getChildCount();
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);
		}

		// The guide opens on page 0, so that dot starts disabled.
		currentItem = 0;
		imgs[currentItem].setEnabled(false);

		mScrollLayout.SetOnViewChangeListener(this);

		TextView title = (TextView)findViewById(R.id.ivTitleName);
		title.setText(R.string.add_camera_title);
	}

	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.startBtn) {
				Intent intent = new Intent(CableLinkPromptActivity.this, ScanCameraActivity.class);
				intent.putExtra("fromlist", false);
				startActivity(intent);
				CableLinkPromptActivity.this.finish();
			}
		}
	};

	/**
	 * 
	 * 作用：设置当前页的点
	 */
	private void setcurrentPoint(int position) {
		// Ignores positions outside 0..count-1 and repeats of the current page. Example: moving
		// from 0 to 2 re-enables dot 0 and disables dot 2.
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
