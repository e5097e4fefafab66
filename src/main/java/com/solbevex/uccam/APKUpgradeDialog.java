/*
 * Offers an app upgrade in a dialog, either for a version passed in by the caller or for one found
 * by asking WebService for the latest APK. An empty version string makes onCreate start the check;
 * its result arrives through on_check_latest_verion_result, which either switches to the upgrade
 * offer or shows a message and closes the dialog two seconds later. m_state selects which views
 * show_view makes visible. The upgrade button hands m_bin_url to whatever app handles ACTION_VIEW
 * and closes the dialog.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sosocam.util.Tools;
import com.sosocam.webservice.WebService;

public class APKUpgradeDialog extends AlertDialog implements WebService.check_latest_version_listener {
	private WebView m_webview;
	private LinearLayout m_layout_upgrade;
	private Button m_button_upgrade;
	private ImageView m_imageview_running;
	private AnimationDrawable m_animation_running;
	private TextView m_textview_prompt;
	private Activity m_parent;
	private String m_bin_url,m_changelog_url,m_version;
	
	/**
	 * Every view change starts here, so that views from an earlier state or error never stay
	 * visible. It needs the views found in onCreate.
	 */
	private void hide_all(){
		m_animation_running.stop();
		m_imageview_running.setVisibility(View.GONE);
		m_textview_prompt.setVisibility(View.GONE);
		m_webview.setVisibility(View.GONE);
		m_layout_upgrade.setVisibility(View.GONE);
	}
	private void show_view(){
		hide_all();
		switch(m_state){
		case CHECK_UPGRADE:
			m_animation_running.start();
			m_imageview_running.setVisibility(View.VISIBLE);
			m_textview_prompt.setText(R.string.checking_upgrade);
			m_textview_prompt.setVisibility(View.VISIBLE);
			break;
		case WAIT_UPGRADE:
			m_animation_running.start();
			m_imageview_running.setVisibility(View.VISIBLE);
			// The version is appended directly to the resource text, with no separator added.
			m_textview_prompt.setText(m_parent.getResources().getString(R.string.can_upgrade)+m_version);
			m_textview_prompt.setVisibility(View.VISIBLE);
			m_webview.setVisibility(View.VISIBLE);
			m_webview.loadUrl(m_changelog_url);
			m_layout_upgrade.setVisibility(View.VISIBLE);
			break;
		}			
	}
	
	private void show_error(int resid){
		hide_all();
		m_textview_prompt.setText(resid);
		m_textview_prompt.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The Handler binds to the calling thread's looper, and postAtTime against uptimeMillis runs
	 * dismiss two seconds later, so the message stays readable first.
	 */
	private void delay_dismiss(){
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		};
		Handler mhandler = new Handler();
		mhandler.postAtTime(runable, SystemClock.uptimeMillis()+2000);
	}
	
	
	/**
	 * An empty version makes onCreate check online; otherwise url and change_log_url are shown as
	 * given.
	 */
	public APKUpgradeDialog(Activity parent,String url,String change_log_url,String version) {
		super(parent);
		this.m_parent = parent;
		this.m_bin_url = url;
		this.m_changelog_url = change_log_url;
		this.m_version = version;
		
		this.setTitle("");
		LayoutInflater linflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setView(linflater.inflate(R.layout.dialog_apk_upgrade, null,false));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_imageview_running = (ImageView)findViewById(R.id.imageview_running);
		m_imageview_running.setImageResource(R.drawable.animation_connect);
		// The cast needs animation_connect to be an AnimationDrawable; hide_all and show_view use
		// it afterwards.
		m_animation_running = (AnimationDrawable)m_imageview_running.getDrawable();
		
		m_textview_prompt = (TextView)findViewById(R.id.textview_prompt);
		m_webview = (WebView)findViewById(R.id.webview);
		m_layout_upgrade = (LinearLayout)findViewById(R.id.layout_upgrade);
		m_button_upgrade = (Button)findViewById(R.id.button_upgrade);
		m_button_upgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);  
				intent.setData(Uri.parse(m_bin_url));
				m_parent.startActivity(intent);
				dismiss();
			}
		});
		if (m_version.equals("")){
			check_upgrade();
		}
		else{
			m_state = STATE.WAIT_UPGRADE;
			show_view();
		}
	}
	
	private enum STATE{CHECK_UPGRADE,WAIT_UPGRADE};
	private STATE m_state;

	
	private void check_upgrade(){
		// The current app version is sent so the service can judge whether a newer one exists; the
		// reply comes back to this dialog as the listener.
		WebService.check_latest_apk(Tools.GetCurrentVersion(m_parent), this);
		m_state = STATE.CHECK_UPGRADE;
		show_view();
	}
	
	@Override
	public void on_check_latest_verion_result(WebService.check_latest_version_listener.ERROR result, String version,String change_log,String bin_url) {
		// Only LATEST_VERSION_AVAIABLE replaces the URLs and version with the server's values;
		// every other result ends in an auto-dismiss.
		switch(result){
		case LATEST_VERSION_AVAIABLE:
			this.m_bin_url = bin_url;
			this.m_changelog_url = change_log;
			this.m_version = version;
			m_state = STATE.WAIT_UPGRADE;
			show_view();
			break;
		case NO_LATEST_VERSION:
			show_error(R.string.no_upgrade);
			delay_dismiss();
			break;
		default:
			show_error(R.string.failed_check_upgrade);
			delay_dismiss();
			break;
		}
	}
}
