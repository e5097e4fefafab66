/*
 * Shows the snapshots a camera stored for an alarm, one at a time, for the camera id and message
 * passed in the launching intent. Half a second after creation, a handler message triggers a
 * parameter query to the matching camera from IPCamMgr. Its answer in on_result sets how many
 * snapshots exist and loads the first one. The next and previous buttons post messages to the same
 * handler, which fetch the neighbouring snapshots. Each fetch runs on a worker thread that writes
 * the shared bitmap field, then hands a Runnable back to the UI thread, which shows the image or
 * rolls picNumber back.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.util.HttpClient;
import com.sosocam.util.Tools;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmShowActivity extends Activity implements IPCam.get_params_listener {
	private IPCam   alarm_show_ipcam;
	private String  cameraid;
	private Handler Image_Handler;
	private TextView idText;
	private TextView MessageText;
	private Button   ButtonNext;
	private Button   ButtonLast;
	private TextView TotalPicText;
    private ImageView zoomImageView;
    /**
     * Written by the worker thread in get_image and read by the Runnable it posts to the UI
     * thread; null means the last download failed.
     */
    private Bitmap bitmap = null;
    /**
     * Message codes for Image_Handler; each only needs to differ from the others.
     */
    private final int NextImage = 100;
    private final int PreImage = 101;
    private final int currentImage = 99;
    /**
     * One-based index of the snapshot on screen, with 0 meaning none yet; the first load moves it
     * to 1, and the buttons keep it within 1..picCount.
     */
    private int picNumber = 0;
    /**
     * Stays 3 unless on_result replaces it with the camera's alarm_mail_images while alarm_mail is
     * on.
     */
    private int picCount = 3;
    LinkedHashMap<String, IPCam>  ipcam_list = null;
    ProgressDialog progressView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_show);
		Bundle bundle = getIntent().getExtras();
		cameraid = bundle.getString("CAMERAID");
		String alarmMsg = bundle.getString("ALARMMESSAGE");
		idText = (TextView)findViewById(R.id.alarm_camera_id_show);
		idText.setText("ID: "+cameraid);
		MessageText = (TextView)findViewById(R.id.alarm_camera_context_show);
		MessageText.setText("Message: " + alarmMsg);
		progressView = new ProgressDialog(this);
		progressView.setMessage("loading...");
		zoomImageView = (ImageView) findViewById(R.id.zoom_image_view);
		zoomImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		zoomImageView.setImageBitmap(bitmap);
		zoomImageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the view's default handling
				// still applies.
				return false;
			}
			
		});
		
		TotalPicText = (TextView)findViewById(R.id.alarm_picture_number);
		// click next button  change next picture
		ButtonNext = (Button)findViewById(R.id.alarm_picture_next);
		ButtonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressView.show();
				Image_Handler.sendEmptyMessage(NextImage);
			}
		});
		
		// click last button  change pre picture
		ButtonLast = (Button)findViewById(R.id.alarm_picture_last);
		ButtonLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressView.show();
				Image_Handler.sendEmptyMessage(PreImage);
			}
			
		});
		
		// The button listeners above read this field only when clicked, which happens after
		// onCreate has assigned it.
		Image_Handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case currentImage:
					GetCurrentImage();
					break;
				case NextImage:
					GetNextImage();
					break;
				case PreImage:
					GetPreImage();
					break;
				}
			}
		};
		
		// Delays the first load by 500 ms and posts it through the handler, so GetCurrentImage
		// runs on the thread that created the handler.
		Thread thr = new Thread(){
			public void run(){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Image_Handler.sendEmptyMessage(currentImage);
			}
		};
		thr.start();
		// The dialog stays up until the first fetch finishes or one of the error paths dismisses
		// it.
		progressView.show();
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The event always reaches the superclass first; any back key event then closes the screen
		// and is reported as handled, while other keys return false whatever the superclass did.
		super.dispatchKeyEvent(event);
		switch(event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// click back
			finish();
			return true;
		}
		return false;
	}
	
	private void GetPreImage(){
		ipcam_list = IPCamMgr.get_cameras_list();
		for (IPCam ipcam : ipcam_list.values()) {
			if(ipcam.camera_id().equals(cameraid)){
				// Snapshots are numbered from 1, so at 1 there is no previous one; for example, at
				// 2 the request asks for number 1.
				if(picNumber<=1) {
					progressView.dismiss();
					return;
				}
				picNumber--;
				String url = "http://"+ipcam.ip()+":"+ipcam.port()+"/alarm_snapshots.cgi?number="+picNumber+"&user="+ipcam.user()+"&pwd="+Uri.encode(ipcam.pwd());
				get_image(url, new Runnable() {
					public void run() {
						if(bitmap!=null) {
							zoomImageView.setImageBitmap(bitmap);
							TotalPicText.setText(Integer.toString(picNumber)+"/"+Integer.toString(picCount));
						} else {
							// A failed download restores the index, so the next press retries the
							// same neighbour.
							picNumber++;
							TotalPicText.setText("0/0");
						}
						progressView.dismiss();
					}
				});
				return;
			}
		}
		progressView.dismiss();
	}
	
	private void GetNextImage(){
		ipcam_list = IPCamMgr.get_cameras_list();
		for (IPCam ipcam : ipcam_list.values()) {
			if(ipcam.camera_id().equals(cameraid)){
				// Stops at picCount; for example, with 3 snapshots and picNumber at 3, nothing is
				// fetched.
				if(picNumber>=picCount) {
					progressView.dismiss();
					return;
				}
				// Incremented before the fetch, so the URL and the label both use the new index.
				picNumber++;
				String url = "http://"+ipcam.ip()+":"+ipcam.port()+"/alarm_snapshots.cgi?number="+picNumber+"&user="+ipcam.user()+"&pwd="+Uri.encode(ipcam.pwd());
				get_image(url, new Runnable() {
					public void run() {
						if(bitmap!=null) {
							zoomImageView.setImageBitmap(bitmap);
							TotalPicText.setText(Integer.toString(picNumber)+"/"+Integer.toString(picCount));
						} else {
							picNumber--;
							TotalPicText.setText("0/0");
						}
						progressView.dismiss();
					}
				});
				return;
			}
		}
		progressView.dismiss();
	}
	
	private void GetCurrentImage(){
		ipcam_list = IPCamMgr.get_cameras_list();
		
		for (IPCam  ipcam : ipcam_list.values()) {
			if(ipcam.camera_id().equals(cameraid)){
			  Log.e("tonly", "id:"+cameraid+",host: "+ipcam.ip()+",port: "+ipcam.port()
					+",user: "+ipcam.user());
			  // Without a host there is nothing to query, so the dialog closes here instead of in
			  // on_result.
			  if(ipcam.ip()==null) {
				  TotalPicText.setText("camera host error");
				  progressView.dismiss();
			  }	else {
				  // Asks the camera for alarm_mail and alarm_mail_images; on success the reply
				  // arrives in on_result, which loads the first image and closes the dialog, so
				  // only an immediate error is handled here.
				  IPCam.ERROR error_camera = ipcam.get_params("alarm_mail=&alarm_mail_images=",AlarmShowActivity.this);
			  if(IPCam.ERROR.NO_ERROR != error_camera){
				  Log.e("uccam sdk", "-------get_params----------error------->>"+error_camera);
				  TotalPicText.setText("network error");
				  progressView.dismiss();
			  }
		    }
		return;
	  }
	  }
		// Reached only when no camera in the list has cameraid.
		TotalPicText.setText("camera host error");
		progressView.dismiss();
	}
	
	/** Fetches the picture into bitmap off the main thread, then runs show on the main thread. */
	private void get_image(final String url, final Runnable show) {
		new Thread(){
			public void run(){
				bitmap = HttpClient.get_image(url);
				runOnUiThread(show);
			}
		}.start();
	}
	
	@Override
	public void on_result(IPCam ipcam, IPCam.ERROR error, JSONObject result) {
		boolean alarm_mail = false;
		int alarm_mail_image = 0;
		Log.e("uccam sdk", "-------get_params----------error------->>"+error);
		// On an error the count is left as it was, and the loop below still tries to load the next
		// snapshot.
		if (IPCam.ERROR.NO_ERROR == error){		
			try {
			      // Any nonzero alarm_mail counts as on; a missing key leaves it off.
			      alarm_mail = (0 == result.getInt("alarm_mail")) ? false : true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			if(alarm_mail) {
				try {
					alarm_mail_image = result.getInt("alarm_mail_images");
					Log.e("uccamsdk", "-------alarm_mail_image------------->>"+alarm_mail_image);
					picCount = alarm_mail_image; // when camera is set alarm_mail 1 ,the "picCount" value is the alarm_mail_image
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				  picCount = 3;  // when camera is not set alarm_mail 0 ,the "picCount" value is 3
				try {
					alarm_mail_image = result.getInt("alarm_mail_images");
					Log.e("uccamsdk", "-------alarm_mail_image------------->>"+alarm_mail_image);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(alarm_mail_image==0) {
					TotalPicText.setText("network error");
					progressView.dismiss();
					return;
				}
				TotalPicText.setText(Integer.toString(picNumber)+"/"+Integer.toString(picCount));
			}
			// Catches a zero count on the alarm_mail branch, where a zero or unreadable
			// alarm_mail_images leaves alarm_mail_image at 0.
			if(alarm_mail_image==0) {
				TotalPicText.setText("network error");
				progressView.dismiss();
				return;
			}
			TotalPicText.setText(Integer.toString(picNumber)+"/"+Integer.toString(picCount));
		}
		// Uses the list stored by GetCurrentImage to find the camera again for its address and
		// login.
		for(IPCam cam : ipcam_list.values())
		{
			if(cam.camera_id().equals(cameraid)) {

				Log.e("tonly", "id:"+cameraid+",host: "+cam.ip()+",port: "+cam.port()
						+",user: "+cam.user());
				Log.e("test", "99----picNumber--------->>"+picNumber);
				Log.e("test", "99----picCount--------->>"+picCount);

				if(picNumber>=picCount) {

					progressView.dismiss();
					return;
				}
				// On the first load picNumber goes from 0 to 1, so the URL requests number=1 and
				// the label reads 1/picCount, for example 1/3.
				picNumber++;
				String url = "http://"+cam.ip()+":"+cam.port()+"/alarm_snapshots.cgi?number="+picNumber+"&user="
						+cam.user()+"&pwd="+Uri.encode(cam.pwd());
				get_image(url, new Runnable() {
					public void run() {
						if(bitmap!=null) {
							zoomImageView.setImageBitmap(bitmap);
							TotalPicText.setText(Integer.toString(picNumber)+"/"+Integer.toString(picCount));
						} else {
							picNumber--;
							TotalPicText.setText("0/0");
							Tools.showShortToast(AlarmShowActivity.this, AlarmShowActivity.this.getString(R.string.download_alarm_image_failed));
						}
						progressView.dismiss();
					}
				});
				return;

			}
		}


	   
		// Closes the dialog when no listed camera matches cameraid.
		progressView.dismiss();
	}
}
