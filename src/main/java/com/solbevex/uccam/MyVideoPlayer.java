/*
 * Fills the screen with a VideoView, gives it playback controls and starts the video whose path
 * arrives as the MediaStore.EXTRA_OUTPUT extra.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video file named by the MediaStore.EXTRA_OUTPUT extra, full screen.
 */
public class MyVideoPlayer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		VideoView video = new VideoView(this);
		setContentView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		video.setMediaController(new MediaController(this));
		// The extra is read as a file path string, not as a Uri.
		video.setVideoPath(getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT));
		video.start();
	}
}
