/*
 * Shows one camera's live stream and lets the user talk, listen, take snapshots, record locally,
 * switch between streams 0 and 1, change orientation, and adjust image parameters and flip. The
 * camera is looked up again in each onResume, which also registers this activity as the camera
 * listener and the video view listener; onPause removes both, so callbacks arrive only while the
 * screen is resumed. Clicks from the portrait and landscape controls go through one onClick, and
 * each paired view (suffix 1 or 2) mirrors the same state in the other layout. Recording time is
 * counted on a Timer thread and shown through UI_Handler on the main thread. Popup windows are
 * inflated on first use and reused afterwards.
 */
package com.solbevex.uccam.function;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcam.IPCamVideoView;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.rcipcam.IR_FRAME;
import com.sosocam.rcipcam.VIDEO_FRAME;
import com.sosocam.util.Tools;
import com.solbevex.uccam.CameraDisconnectedDialog;
import com.solbevex.uccam.R;
import com.solbevex.uccam.ui.common.MyCheckBox;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Takes camera events through IPCam_Listener and gestures through IPCamVideoView_Listener; only
 * the status, speak-status and touch callbacks do any work, and the rest are empty.
 */
public class LiveActivity extends Activity implements IPCam.IPCam_Listener, IPCamVideoView.IPCamVideoView_Listener
{
    PopupWindow reslutionWindow = null;
    private RelativeLayout TopBar;
    private LinearLayout bottomToolBar;
    private IPCamVideoView VideoView;
    private LinearLayout resolution_change;
    private LinearLayout play_change_screen1;
    private LinearLayout LandscapeVoiceAdjust;
    private LinearLayout play_change_screen2;
    private LinearLayout speak;
    private LinearLayout speak2;
    private TextView record_times;
    private TextView record_times2;
    private static final int SDK_PERMISSION_PICTURE = 1002;
    /**
     * Passed as the request code by the microphone dialog in onCreate and by the storage dialog
     * shown before recording and snapshots.
     */
    private static final int SDK_PERMISSION_RECORD = 1003;
    /**
     * Created fresh by each StartTimerTask and cancelled by StopTimerTask, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer timer;
    private ImageView control_audio1;
    private ImageView control_audio2;
    private ImageView control_image1;
    private ImageView control_image2;
    private ImageView control_light1;
    private ImageView control_light2;
    private ImageView record_info1;
    private ImageView record_info2;
    /**
     * One flag shared by the portrait and landscape record buttons, so a recording started in one
     * orientation is stopped by the other button and carried over when orientation changes.
     */
    private boolean IsRecording = false;
    private RelativeLayout LandscapeTopBar;
    private LinearLayout LandscapeBottomBar;
    /**
     * Built in onCreate on the main thread, so TIME_UPDATE messages posted from the timer thread
     * are handled where the TextViews may be touched.
     */
    private Handler UI_Handler;
    private ImageView m_imageview_speak_running;
    private AnimationDrawable m_animation_speak_running;
    /**
     * Message 1 plays the loaded shutter sound; snapshot results post to this handler rather than
     * calling the pool directly.
     */
    private Handler SnapshotHandler;
    private LinearLayout reslutionMenu;
    /**
     * Millisecond wall-clock stamps from the talk buttons; on_speak_status_changed uses their
     * difference to choose how long to wait before listening resumes.
     */
    private long speak_time;
    private long start_speak_time;
    private long stop_speak_time;
    private Button hd_bt;
    private Button sd_bt;
    private Button video_hd;
    private Button video_sd;
    /**
     * Elapsed recording time and its two-digit texts; the timer thread writes them and UI_Handler
     * reads them to build the hh:mm:ss display.
     */
    private int sec = 0;
    private int min = 0;
    private int hour = 0;
    private String secondText;
    private String minuteText;
    private String hourText;
    /**
     * Used only as the Message.what that UI_Handler matches to refresh both recording time labels.
     */
    private final int TIME_UPDATE = 100;
    private LinearLayout m_menu_zone_layout; //被遮挡的三块区域之设置
    private LinearLayout m_ptz_zone_layout;
    private LinearLayout m_switch_zone_layout;
    private TextView m_sensor_setting_textview;
    private LinearLayout m_sensor_zone_layout; //被遮挡的三块区域之图像参数

    private MyCheckBox set_mirror;
    private MyCheckBox set_inversion;
    private Spinner spinner_frequency;
    private Spinner spinner_track_times;

    /**
     * Tracks whether a tap in landscape has hidden the landscape bars; the next tap reads it to
     * show them again.
     */
    private boolean m_bars_hidden = false;
    /**
     * Set on the first camera status change, so CameraDisconnectedDialog is shown at most once for
     * this activity instance.
     */
    private boolean m_exit;

    private boolean bottomToolsBarIsShowing = true;
    private boolean voiceBarIsShowing = true;
    /**
     * True only between the change_screen1 and control_screen2 clicks; on_touch_event toggles the
     * bars only while it is set.
     */
    private boolean m_landscape = false;
    private boolean IsVideoHD = false;
    /**
     * Selects which camera stream play_video asks for, 0 or 1; it is kept across pause so onResume
     * restarts the same stream.
     */
    private int m_playing_video_stream = 0;

    /**
     * Null until onResume finds the camera for the "id" extra, which is why the talk handlers
     * check for null before use.
     */
    private IPCam m_ipcam;

    private View play_speakView;
    private PopupWindow play_speakWindow;

    private View vv;
    private View play_settingView;
    private PopupWindow play_settingWindow;

    private View picparamView;
    private PopupWindow picparamWindow;

    private boolean LightStatus = false;

    /**
     * Created on the first snapshot result and released in onDestroy; soundId is the handle
     * returned by load.
     */
    SoundPool mSoundPool;
    int soundId;

    /**
     * Binds views, hides the recording time labels and markers, installs the two handlers and the
     * press-to-talk listeners, and asks for the microphone permission when it is missing. The
     * camera is not looked up here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live);

        TopBar = (RelativeLayout) findViewById(R.id.top);
        bottomToolBar = (LinearLayout) findViewById(R.id.toolbar);
        play_change_screen1 = (LinearLayout) findViewById(R.id.play_change_screen1);
        play_change_screen2 = (LinearLayout) findViewById(R.id.play_change_screen2);
        resolution_change = (LinearLayout) findViewById(R.id.resolution_change);
        control_audio1 = (ImageView) findViewById(R.id.control_audio1);
        control_audio2 = (ImageView) findViewById(R.id.control_audio2);
        control_image1 = (ImageView) findViewById(R.id.control_image1);
        control_image2 = (ImageView) findViewById(R.id.control_image2);
        control_light1 = (ImageView) findViewById(R.id.control_light1);
        control_light2 = (ImageView) findViewById(R.id.control_light2);

        record_info1 = (ImageView) findViewById(R.id.record_info1);
        record_info1.setVisibility(View.GONE);
        record_info2 = (ImageView) findViewById(R.id.record_info2);
        record_info2.setVisibility(View.GONE);

        LandscapeTopBar = (RelativeLayout) findViewById(R.id.landscape_top);

        LandscapeBottomBar = (LinearLayout) findViewById(R.id.landscape_toolbar);

        VideoView = (IPCamVideoView) findViewById(R.id.surface_view);

        record_times = (TextView) findViewById(R.id.record_time);
        record_times.setVisibility(View.GONE);
        record_times2 = (TextView) findViewById(R.id.record_time2);
        record_times2.setVisibility(View.GONE);

        // The handler's no-argument constructor binds it to the Looper of the thread running
        // onCreate, which is the main thread.
        UI_Handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case TIME_UPDATE:
                        // Both labels get the text whether or not they are visible, so the time is
                        // already current after an orientation switch.
                        record_times.setText(hourText + ":" + minuteText + ":" + secondText);
                        record_times2.setText(hourText + ":" + minuteText + ":" + secondText);
                        break;
                }
            }
        };
        speak = (LinearLayout) findViewById(R.id.linear_speak);
        // Portrait talk control; speak2 below repeats the same steps for the landscape layout.
        speak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.e("log", "event: " + event.getAction());
                // With no camera, or one not connected, the touch is consumed and nothing starts.
                if (m_ipcam == null) return true;
                if (m_ipcam != null && m_ipcam.status() != IPCam.CONN_STATUS.CONNECTED) return true;

                // Press to talk. Down starts speaking, mutes the camera's audio, shows the
                // inactive audio icon and opens the talking popup. Up, or a cancelled press, stops
                // speaking, and on_speak_status_changed turns listening back on.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        start_speak_time = System.currentTimeMillis();
                        control_audio1.setImageResource(R.drawable.control_audio);
                        control_audio2.setImageResource(R.drawable.control_audio);
                        m_ipcam.start_speak();
                        m_ipcam.stop_audio();
                        play_SpeakAction();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        stop_speak_time = System.currentTimeMillis();
                        m_ipcam.stop_speak();
                        // The popup dismissed here is the one play_SpeakAction created and showed
                        // on the press.
                        play_speakWindow.dismiss();
                        Log.e("ipc300", "----m_ipcam---speak----status------" + m_ipcam.speak_status());
                        break;
                }
                return false;
            }
        });
        speak2 = (LinearLayout) findViewById(R.id.linear_talk_2);
        // Landscape talk control, with the same down, up and cancel steps and the same null and
        // connection guards as the portrait one.
        speak2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.e("log", "event: " + event.getAction());

                if (m_ipcam == null) return true;
                if (m_ipcam != null && m_ipcam.status() != IPCam.CONN_STATUS.CONNECTED) return true;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        start_speak_time = System.currentTimeMillis();
                        control_audio1.setImageResource(R.drawable.control_audio);
                        control_audio2.setImageResource(R.drawable.control_audio);
                        m_ipcam.start_speak();
                        m_ipcam.stop_audio();
                        play_SpeakAction();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        stop_speak_time = System.currentTimeMillis();
                        m_ipcam.stop_speak();
                        play_speakWindow.dismiss();
                        Log.e("ipc300", "----m_ipcam---speak----status------" + m_ipcam.speak_status());
                        break;
                }
                return false;
            }
        });

        // Runs on the main thread, so the shutter sound is started from there even when the
        // snapshot result arrives on another thread.
        SnapshotHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        mSoundPool.autoPause();
                        mSoundPool.stop(soundId);
                        break;
                    case 1:
                        // Arguments are sound id, left volume 1.0, right volume 0.5, priority 0,
                        // loop 0 (play once) and rate 1 (normal speed).
                        mSoundPool.play(soundId, 1, 0.5f, 0, 0, 1);  //开始播放
                        break;
                }
            }
        };

        // Checked on every create; when the microphone permission is missing, the dialog offers to
        // request it under SDK_PERMISSION_RECORD.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            showGetMICPermissionDialog(SDK_PERMISSION_RECORD);
        }

    }

    /**
     * Allows one stream at a time on the music stream. load is asynchronous and returns the sound
     * id before the sample is ready to play.
     */
    private void initSoundPool() {
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);//创建SoundPool
        soundId = mSoundPool.load(this, R.raw.capture, 1);  //获取资源ID
    }

    /**
     * Sets both audio icons from the camera's own audio status: PLAYING gives the active icon, and
     * any other status gives the inactive one.
     */
    private void play_audio_status() {
        if(m_ipcam.audio_status() == IPCam.PLAY_STATUS.PLAYING){
            control_audio1.setImageResource(R.drawable.control_audio_active);
            control_audio2.setImageResource(R.drawable.control_audio_active);
        }else{
            control_audio1.setImageResource(R.drawable.control_audio);
            control_audio2.setImageResource(R.drawable.control_audio);
        }
    }

    /**
     * Explains the storage permission. The button set as negative carries the agree label and does
     * the work; the positive button, labelled cancel, only closes the dialog.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showGetPermissionDialog(final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.permission_tips));
        builder.setMessage(getResources().getString(R.string.permission_of_storage));
        builder.setNegativeButton(getResources().getString(R.string.permission_agree), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The platform reports no rationale both before the first request and after a
                // permanent denial. In either case this opens the app's settings page; otherwise
                // the permission is requested again with requestCode.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package" scheme with this app's package name selects this app's details
                    // page in settings.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                }
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.permission_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Same flow as showGetPermissionDialog, but for the microphone. The dialog uses Activity
     * permission methods added in API 23.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showGetMICPermissionDialog(final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.permission_tips));
        builder.setMessage(getResources().getString(R.string.permission_of_audio));
        builder.setNegativeButton(getResources().getString(R.string.permission_agree), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
                }
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.permission_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Builds the talk popup on the first call, keyed on play_speakView, and then shows it centred
     * over the video with no offset.
     */
    private void play_SpeakAction() {
        if (play_speakView == null) {
            init_speakWindow();
        }
        play_speakWindow.showAtLocation(VideoView, Gravity.CENTER, 0, 0);
    }

    /**
     * Inflates the talk popup and starts its frame animation once here; later shows reuse the
     * running animation. The window wraps its content and has a transparent background.
     */
    private void init_speakWindow() {
        play_speakView = LayoutInflater.from(this).inflate(R.layout.dialog_camera_speak, null);
        m_imageview_speak_running = (ImageView) play_speakView.findViewById(R.id.speak_running);
        m_imageview_speak_running.setImageResource(R.drawable.speak_animation);
        m_animation_speak_running = (AnimationDrawable) m_imageview_speak_running.getDrawable();
        play_speakWindow = new PopupWindow(play_speakView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        play_speakWindow.setFocusable(true);
        play_speakWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_animation_speak_running.start();
    }

    private TextView play_change_screen_st;
    private TextView play_change_screen_hi;

    /**
     * Marks which stream is active on the portrait switcher. Stream 0 uses the first background
     * with the st label in white and the hi label in black; stream 1 uses the second background
     * with the colours swapped. The labels are looked up on each call.
     */
    private void play_change_screen1_status() {
        play_change_screen_st = (TextView) findViewById(R.id.play_change_screen_st);
        play_change_screen_hi = (TextView) findViewById(R.id.play_change_screen_hi);
        if (m_playing_video_stream == 0) {
            play_change_screen1.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_change_screen));
            play_change_screen_st.setTextColor(Color.parseColor("#ffffffff"));
            play_change_screen_hi.setTextColor(Color.parseColor("#ff000000"));
        }
        if (m_playing_video_stream == 1) {
            play_change_screen1.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_change_screen2));
            play_change_screen_st.setTextColor(Color.parseColor("#ff000000"));
            play_change_screen_hi.setTextColor(Color.parseColor("#ffffffff"));
        }
    }

    private TextView play_change_screen_st2;
    private TextView play_change_screen_hi2;

    /**
     * Landscape counterpart of play_change_screen1_status, with the same 0 and 1 mapping applied
     * to the landscape switcher and its labels.
     */
    private void play_change_screen2_status() {
        play_change_screen_st2 = (TextView) findViewById(R.id.play_change_screen_st2);
        play_change_screen_hi2 = (TextView) findViewById(R.id.play_change_screen_hi2);
        if (m_playing_video_stream == 0) {
            play_change_screen2.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_change_screen));
            play_change_screen_st2.setTextColor(Color.parseColor("#ffffffff"));
            play_change_screen_hi2.setTextColor(Color.parseColor("#ff000000"));
        }
        if (m_playing_video_stream == 1) {
            play_change_screen2.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_change_screen2));
            play_change_screen_st2.setTextColor(Color.parseColor("#ff000000"));
            play_change_screen_hi2.setTextColor(Color.parseColor("#ffffffff"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pool exists only if a snapshot was taken, so the release is guarded by a null check.
        if (mSoundPool != null) mSoundPool.release();
    }

    /**
     * Streams and local recording are stopped only while connected. The recording's timer and
     * markers end here too. The view and listener are detached in every state, so this activity
     * gets no callbacks while paused. With no camera, onResume attached nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (m_ipcam == null) return;
        if (m_ipcam.status() == IPCam.CONN_STATUS.CONNECTED) {
            m_ipcam.stop_local_record();
            m_ipcam.stop_speak();
            m_ipcam.stop_audio();
            m_ipcam.stop_video();
        }
        if (IsRecording) {
            IsRecording = false;
            StopTimerTask();
            record_times.setVisibility(View.GONE);
            record_times2.setVisibility(View.GONE);
            record_info1.setVisibility(View.GONE);
            record_info2.setVisibility(View.GONE);
        }
        VideoView.set_listener(null);
        m_ipcam.set_video_view(null);
        m_ipcam.remove_listener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The camera is looked up again on each resume from the "id" extra. finish() does not
        // return from this method, so it returns here itself when no camera has that id.
        m_ipcam = IPCamMgr.get_camera(getIntent().getStringExtra("id"));
        if (m_ipcam == null) {
            finish();
            return;
        }

        // For a camera that reports mjpg, the resolution_change group is hidden; no code here
        // makes it visible again.
        if(m_ipcam != null) {
            Log.e("tonly", "m_ipcam.mjpg()----->>" + m_ipcam.mjpg());
            if (m_ipcam.mjpg()) {
                Log.e("tonly", "m_ipcam.mjpg()----->>" + m_ipcam.mjpg());
                resolution_change.setVisibility(View.GONE);
            }
        }

        // The view listener, camera listener and video view are attached before the stream is
        // requested.
        VideoView.set_listener(this);

        m_ipcam.add_listener(this);
        m_ipcam.set_video_view(VideoView);

        // Requests the stream chosen before the pause, which is 0 on the first start.
        m_ipcam.play_video(m_playing_video_stream);

        play_change_screen1_status();

        play_audio_status();

        // finish() only schedules closing, so the connected check below still runs in this call.
        if (IPCamMgr.need_restart()) finish();

        if (m_ipcam.status() == IPCam.CONN_STATUS.CONNECTED) {
            m_ipcam.play_video(m_playing_video_stream);
            play_audio_status();
        }
    }

    /**
     * Dispatches on view id; a portrait id and its landscape twin share a branch wherever the
     * behaviour is the same. Unknown ids fall through to default and do nothing.
     */
    public void onClick(final View view) {
        switch (view.getId()) {

            case R.id.back:
                finish();
                break;
            case R.id.landscape_back:
                finish();
                break;
            case R.id.control_audio2:
            case R.id.audio1:
                // Listening is toggled from the camera's reported audio status. The icon is
                // switched before the stop or play call.
                if (m_ipcam.audio_status() == IPCam.PLAY_STATUS.PLAYING) {
                    control_audio1.setImageResource(R.drawable.control_audio);
                    control_audio2.setImageResource(R.drawable.control_audio);
                    m_ipcam.stop_audio();
                } else {
                    control_audio1.setImageResource(R.drawable.control_audio_active);
                    control_audio2.setImageResource(R.drawable.control_audio_active);
                    m_ipcam.play_audio();
                }
                break;
            case R.id.image:
            case R.id.control_image2:
                // Opens the settings popup with its sensor zone visible; see play_settingAction.
                play_settingAction();
                break;
            case R.id.light:
            case R.id.control_light2:
                // The image parameter popup is built on the first press and then reused; each
                // press shows it centred over the video.
                if (picparamView == null) {
                    initPicParasSetWindow();
                }
                picparamWindow.showAtLocation(VideoView, Gravity.CENTER, 0, 0);
                break;
            case R.id.change_screen1:
                // Switches to landscape fullscreen and swaps the portrait bars for the landscape
                // ones. For an mjpg camera the landscape stream switcher is hidden, and the
                // recording label and marker follow IsRecording.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                TopBar.setVisibility(View.GONE);
                bottomToolBar.setVisibility(View.GONE);
                LandscapeTopBar.setVisibility(View.VISIBLE);
                LandscapeBottomBar.setVisibility(View.VISIBLE);
                if(m_ipcam != null) {
                    Log.e("tonly", "m_ipcam.mjpg()----->>" + m_ipcam.mjpg());
                    if (m_ipcam.mjpg()) {
                        Log.e("tonly", "m_ipcam.mjpg()----->>" + m_ipcam.mjpg());
                        play_change_screen2.setVisibility(View.GONE);
                    }
                }

                if (IsRecording) {
                    record_times2.setVisibility(View.VISIBLE);
                    record_info2.setVisibility(View.VISIBLE);
                    // A marker that becomes visible gets a new blinking animation, because the one
                    // on the portrait marker does not carry over.
                    setFlickerAnimation(record_info2);
                }else {
                    record_info2.setVisibility(View.GONE);
                    setFlickerAnimationoff(record_info2);
                    record_times2.setVisibility(View.GONE);
                }
                m_landscape = true;

                play_change_screen2_status();
                break;
            case R.id.play_change_screen1:
                // Switching happens only while video is PLAYING. Example: with stream 0 playing,
                // the value becomes 1, the stream stops, play_video(1) is requested and the
                // portrait labels are redrawn.
                if (m_ipcam == null) return;
                if (m_ipcam != null && m_ipcam.video_status() == IPCam.PLAY_STATUS.PLAYING) {
                    if (m_playing_video_stream == 0) {
                        m_playing_video_stream = 1;
                        m_ipcam.stop_video();
                        m_ipcam.play_video(m_playing_video_stream);
                    } else {
                        m_playing_video_stream = 0;
                        m_ipcam.stop_video();
                        m_ipcam.play_video(m_playing_video_stream);
                    }
                    play_change_screen1_status();
                }
                break;
            case R.id.play_change_screen2:
                if (m_ipcam == null) return;
                // Landscape switcher; the same toggle as the portrait one, but it redraws the
                // landscape labels.
                if (m_ipcam != null && m_ipcam.video_status() == IPCam.PLAY_STATUS.PLAYING) {
                    if (m_playing_video_stream == 0) {
                        m_playing_video_stream = 1;
                        m_ipcam.stop_video();
                        m_ipcam.play_video(m_playing_video_stream);

                    } else {
                        m_playing_video_stream = 0;
                        m_ipcam.stop_video();
                        m_ipcam.play_video(m_playing_video_stream);
                    }
                    play_change_screen2_status();
                }
                break;

            case R.id.control_screen2:
                // Back to portrait: clears fullscreen, restores the portrait bars, moves the
                // recording display to the portrait views and dismisses the resolution popup if it
                // is showing.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                TopBar.setVisibility(View.VISIBLE);
                bottomToolBar.setVisibility(View.VISIBLE);
                LandscapeTopBar.setVisibility(View.GONE);
                LandscapeBottomBar.setVisibility(View.GONE);
                if (IsRecording) {
                    record_times.setVisibility(View.VISIBLE);
                    record_info1.setVisibility(View.VISIBLE);
                    setFlickerAnimation(record_info1);
                }else {
                    record_times.setVisibility(View.GONE);
                    record_info1.setVisibility(View.GONE);
                    setFlickerAnimationoff(record_info1);
                }
                if (reslutionWindow != null && reslutionWindow.isShowing()) {
                    reslutionWindow.dismiss();
                }
                m_landscape = false;

                play_change_screen1_status();
                break;
            case R.id.linear_record:
                    // Recording needs the storage permission; without it only the permission
                    // dialog is shown and the recording state does not change.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showGetPermissionDialog(SDK_PERMISSION_RECORD);
                } else {

                    if (!IsRecording) {
                        // The returned file path is only logged.
                        String path = m_ipcam.start_local_record();
                        Tools.showShortToast(this,getResources().getString(R.string.record_started));
                        // Shows 00:00:00 until the timer's first tick one second later replaces
                        // it.
                        record_times.setText("00:00:00");
                        record_times.setVisibility(View.VISIBLE);
                        IsRecording = true;
                        StartTimerTask();
                        record_info1.setVisibility(View.VISIBLE);
                        setFlickerAnimation(record_info1);

                        Log.e("log", "path: " + path);

                    } else {
                        // Stopping resets the display and the timer before the camera is told to
                        // stop recording.
                        Tools.showShortToast(this,getResources().getString(R.string.record_stopped));
                        record_times.setVisibility(View.GONE);
                        StopTimerTask();
                        IsRecording = false;
                        record_info1.setVisibility(View.GONE);
                        setFlickerAnimationoff(record_info1);
                        m_ipcam.stop_local_record();
                    }
                }
                break;
            case R.id.linear_record_2:
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showGetPermissionDialog(SDK_PERMISSION_RECORD);
                } else {
                    if (!IsRecording) {
                        // Landscape record button; same start and stop sequence, but on the
                        // landscape label and marker.
                        String path = m_ipcam.start_local_record();
                        Log.e("uccam", "record----path-------->" + path);
                        Tools.showShortToast(this,getResources().getString(R.string.record_started));
                        record_times2.setText("00:00:00");
                        record_times2.setVisibility(View.VISIBLE);
                        IsRecording = true;
                        StartTimerTask();
                        record_info2.setVisibility(View.VISIBLE);
                        setFlickerAnimation(record_info2);
                        Log.e("log", "path: " + path);

                    } else {
                        Tools.showShortToast(this,getResources().getString(R.string.record_stopped));
                        record_times2.setVisibility(View.GONE);
                        StopTimerTask();
                        IsRecording = false;
                        record_info2.setVisibility(View.GONE);
                        setFlickerAnimationoff(record_info2);
                        m_ipcam.stop_local_record();
                    }
                }

                 break;

            case R.id.linear_snapshot:
            case R.id.linear_snapshot_2:
                // Snapshots also require the storage permission, and the dialog uses the same
                // request code as recording.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showGetPermissionDialog(SDK_PERMISSION_RECORD);
                } else {
                    // snapshot returns its error code at once. Anything other than NO_ERROR shows
                    // the failure toast, and the listener is then never relied on.
                    if (IPCam.ERROR.NO_ERROR != m_ipcam.snapshot(new IPCam.Snapshot_Listener() {
                        @Override
                        public void on_snapshot_result(String path) {
                            // The first result creates the pool and sleeps 500 ms on the
                            // callback's thread so the asynchronous load can finish before play is
                            // posted; later results post at once.
                            if (mSoundPool == null) {
                                initSoundPool();
                                SystemClock.sleep(500);
                                SnapshotHandler.sendEmptyMessage(1);
                            } else {
                                SnapshotHandler.sendEmptyMessage(1);
                            }
                            Tools.showShortToast(LiveActivity.this,getResources().getString(R.string.snapshot_ok));
                            // The saved file at the given path is handed to Tools.add_media after
                            // the success toast.
                            Tools.add_media(LiveActivity.this, path);
                        }
                    })) {
                        Tools.showShortToast(this,getResources().getString(R.string.failed_snapshot));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the image parameter popup. Current values are requested from the camera
     * asynchronously, while the capability is read synchronously to set the bar maxima and the
     * restore defaults.
     */
    @SuppressLint("InflateParams")
    private void initPicParasSetWindow() {
        picparamView = LayoutInflater.from(this).inflate(R.layout.dialog_picture_para_set, null);

        SeekBarChangeListener listener = new SeekBarChangeListener();

        final SeekBar briBar = (SeekBar) picparamView.findViewById(R.id.bar_bri);
        final SeekBar conBar = (SeekBar) picparamView.findViewById(R.id.bar_con);
        final SeekBar hueBar = (SeekBar) picparamView.findViewById(R.id.bar_hue);
        final SeekBar satBar = (SeekBar) picparamView.findViewById(R.id.bar_sat);
        final SeekBar sharpBar = (SeekBar) picparamView.findViewById(R.id.bar_sharp);
        final CheckBox flip = (CheckBox) picparamView.findViewById(R.id.cb_flip);
        final CheckBox mirror = (CheckBox) picparamView.findViewById(R.id.cb_mirror);
        // Fills the popup from the camera's reply. flip is a sum where 1 means mirror and 2 means
        // flip: 0 clears both boxes, 1 checks mirror, 2 checks flip, and 3 checks both; other
        // values leave the boxes as they are. params_flip keeps the value for restore.
        class GET_SENSOR_PARAMS_LISTENER implements IPCam.get_sensor_params_listener {
            public void on_result(IPCam ipc, IPCam.ERROR error, SENSOR_PARAMS params) {
                params_flip = params.flip; //用于头部复位
                Log.e("uccam sdk", "----GET_SENSOR_PARAMS_LISTENER---params.params_flip---->" + params.flip);
                Log.e("uccam sdk", "----GET_SENSOR_PARAMS_LISTENER---params.brightness---->" + params.brightness);
                Log.e("uccam sdk", "----GET_SENSOR_PARAMS_LISTENER---params.contrast---->" + params.contrast);
                Log.e("uccam sdk", "----GET_SENSOR_PARAMS_LISTENER---params.saturation---->" + params.saturation);
                Log.e("uccam sdk", "----GET_SENSOR_PARAMS_LISTENER---params.sharpness---->" + params.sharpness);

                if (params.flip == 0) {
                    mirror.setChecked(false);
                    flip.setChecked(false);
                }
                if(params.flip == 1){
                    mirror.setChecked(true);
                    flip.setChecked(false);
                }
                if(params.flip == 2){
                    mirror.setChecked(false);
                    flip.setChecked(true);
                }
                if(params.flip == 3){
                    mirror.setChecked(true);
                    flip.setChecked(true);
                }

                // Values go into the bars unchanged. Each bar runs from 0 to max minus min of its
                // capability, for example 0 to 100 when min is 0 and max is 100.
                briBar.setProgress(params.brightness);
                conBar.setProgress(params.contrast);
                hueBar.setProgress(params.hue);
                satBar.setProgress(params.saturation);
                sharpBar.setProgress(params.sharpness);
            }
        }
        m_ipcam.get_sensor_params(new GET_SENSOR_PARAMS_LISTENER());

        // The same capability object is captured by the restore click below, so it supplies the
        // defaults later.
        final IPCam.SENSOR_CAPABILITY sensor_capability = m_ipcam.get_sensor_capability();

        // One CheckedChangeListener serves both boxes; it adds its own mirror and flip parts and
        // sends the sum.
        CheckedChangeListener checkedListener = new CheckedChangeListener();
        flip.setOnCheckedChangeListener(checkedListener);
        mirror.setOnCheckedChangeListener(checkedListener);

        Button restore = (Button) picparamView.findViewById(R.id.bt_restore);

        // Restore moves each bar to its default; a changed progress fires SeekBarChangeListener
        // and sends the value to the camera. Both boxes are cleared only when params_flip is
        // non-zero, and the change listener then sends the new flip sum.
        restore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.e("uccam sdk", "----restore.setOnClickListener---params.params_flip---->" + params_flip);
                briBar.setProgress(sensor_capability.brightness_default);
                conBar.setProgress(sensor_capability.contrast_default);
                hueBar.setProgress(sensor_capability.hue_default);
                satBar.setProgress(sensor_capability.saturation_default);
                sharpBar.setProgress(sensor_capability.sharpness_default);

                if (params_flip != 0) {
                    flip.setChecked(false);
                    mirror.setChecked(false);
                }
            }
        });

        briBar.setMax(sensor_capability.brightness_max - sensor_capability.brightness_min);
        conBar.setMax(sensor_capability.contrast_max - sensor_capability.contrast_min);
        hueBar.setMax(sensor_capability.hue_max - sensor_capability.hue_min);
        satBar.setMax(sensor_capability.saturation_max - sensor_capability.saturation_min);
        sharpBar.setMax(sensor_capability.sharpness_max - sensor_capability.sharpness_min);

        briBar.setOnSeekBarChangeListener(listener);
        conBar.setOnSeekBarChangeListener(listener);
        hueBar.setOnSeekBarChangeListener(listener);
        satBar.setOnSeekBarChangeListener(listener);
        sharpBar.setOnSeekBarChangeListener(listener);
        picparamWindow = new PopupWindow(picparamView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        picparamWindow.setAnimationStyle(R.anim.zoomout);
        picparamWindow.setFocusable(true);
        picparamWindow.setOutsideTouchable(true);
        picparamWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        picparamWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                picparamWindow.dismiss();
            }
        });
        // A cancelled touch closes the popup and is consumed; every other event passes through
        // unhandled.
        picparamWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    picparamWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the settings popup with only the sensor zone visible, then asks the camera for its
     * current flip and power frequency. The controls are filled in when the reply arrives.
     */
    private void play_settingAction() {
        if (play_settingView == null) {
            initPlay_settingWindow();
        }
        m_ptz_zone_layout.setVisibility(View.GONE);
        m_switch_zone_layout.setVisibility(View.GONE);
        m_menu_zone_layout.setVisibility(View.GONE);
        m_sensor_zone_layout.setVisibility(View.VISIBLE);
        // Centred over the video and shifted 35 pixels up.
        play_settingWindow.showAtLocation(VideoView, Gravity.CENTER, 0, -35);

        // A new listener per show means every opening reloads the values from the camera.
        class GET_SENSOR_PARAMS_LISTENER implements IPCam.get_sensor_params_listener {
            public void on_result(IPCam ipc, IPCam.ERROR error, SENSOR_PARAMS params) {

                if (params.flip == 0) {
                    set_mirror.setChecked(false);
                    set_inversion.setChecked(false);
                }
                if(params.flip == 1){
                    set_mirror.setChecked(true);
                    set_inversion.setChecked(false);
                }
                if(params.flip == 2){
                    set_mirror.setChecked(false);
                    set_inversion.setChecked(true);
                }
                if(params.flip == 3){
                    set_mirror.setChecked(true);
                    set_inversion.setChecked(true);
                }
                // Camera value 1 selects position 0, value 0 selects position 1, and value 2
                // selects position 2, the same mapping the spinner listener uses in reverse when
                // it sends.
                if(params.power_frequency == 1){
                    spinner_frequency.setSelection(0);
                }
                if(params.power_frequency == 0){
                    spinner_frequency.setSelection(1);
                }
                if(params.power_frequency == 2){
                    spinner_frequency.setSelection(2);
                }
            }
        }
        m_ipcam.get_sensor_params(new GET_SENSOR_PARAMS_LISTENER());

    }

    @SuppressLint("InflateParams")
    private void initPlay_settingWindow() {
        // Inflates the settings popup. Both custom check boxes call set_mirror_and_inversion,
        // which recomputes the flip value from the two boxes together.
        play_settingView = LayoutInflater.from(this).inflate(R.layout.dialog_play_setting_set, null);
        set_mirror = (MyCheckBox) play_settingView.findViewById(R.id.set_mirror);
        set_inversion = (MyCheckBox) play_settingView.findViewById(R.id.set_inversion);
        set_mirror.setonClick(new MyCheckBox.ICoallBack() {
            @Override
            public void onClickButton() {
                set_mirror_and_inversion();

            }
        });
        set_inversion.setonClick(new MyCheckBox.ICoallBack() {
            @Override
            public void onClickButton() {
                set_mirror_and_inversion();
            }
        });
        set_mirror.setChecked(false);
        set_inversion.setChecked(false);

        play_settingWindow = new PopupWindow(play_settingView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        play_settingWindow.setAnimationStyle(R.anim.zoomout);
        play_settingWindow.setFocusable(true);
        play_settingWindow.setOutsideTouchable(true);
        play_settingWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This later call replaces the zoomout style set above.
        play_settingWindow.setAnimationStyle(R.style.popwin_anim_style);

        play_settingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                play_settingWindow.dismiss();
            }
        });
        play_settingWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    play_settingWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        spinner_frequency = (Spinner) play_settingView.findViewById(R.id.spinner_frequency);
        String[] frequency_arry = getResources().getStringArray(R.array.frequency_arry);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(play_settingView.getContext(), R.drawable.my_spinner, frequency_arry);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_frequency.setAdapter(adapter);
        // Selections are sent to the camera only while it is connected; see
        // frequency_itemSelectedListenerImpl.
        spinner_frequency.setOnItemSelectedListener(new frequency_itemSelectedListenerImpl());

        //画面参数
        m_sensor_setting_textview = (TextView) play_settingView.findViewById(R.id.sensor_setting);
        // The zone fields this click uses are assigned further down. The click can only happen
        // after this method has returned.
        m_sensor_setting_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_menu_zone_layout.setVisibility(View.GONE);
                m_sensor_zone_layout.setVisibility(View.VISIBLE);

            }
        });

        m_menu_zone_layout = (LinearLayout) play_settingView.findViewById(R.id.menu_zone);

        m_sensor_zone_layout = (LinearLayout) play_settingView.findViewById(R.id.sensor_zone);

        m_ptz_zone_layout = (LinearLayout) play_settingView.findViewById(R.id.ptz_zone);

        m_switch_zone_layout = (LinearLayout) play_settingView.findViewById(R.id.switch_zone);

    }

    /**
     * Sums 1 for mirror and 2 for inversion, then sends the result as the FLIP command. For
     * example, both checked gives 3, and only inversion gives 2.
     */
    private void set_mirror_and_inversion() {

        int flip_value = 0;

        if (set_mirror.isChecked() ) {
            flip_value += 1;
        }
        if (set_inversion.isChecked() ) {
            flip_value += 2;
        }

        m_ipcam.sensor_control(IPCam.SENSOR_CMD.FLIP, flip_value);

    }

    /**
     * Reacts to any status change without checking the new status. The first change shows
     * CameraDisconnectedDialog and sets m_exit; later changes are only logged.
     */
    @Override
    public void on_status_changed(IPCam ipcam) {
        Log.e("test","ipcam--status"+ipcam.status());
        if (!m_exit) {
            m_exit = true;
            CameraDisconnectedDialog dialog = new CameraDisconnectedDialog(this);
            dialog.show();
        }
    }

    /**
     * Resumes listening once talking stops. stop_speak_time and start_speak_time come from the
     * speak touch handlers. A press under 1000 ms waits about 1050 ms before play_audio, and one
     * from 1000 ms waits about 1000 ms. The sleeps block whatever thread delivers this callback.
     */
    @Override
    public void on_speak_status_changed(final IPCam ipcam) {
        if (ipcam.speak_status() == IPCam.PLAY_STATUS.STOPPED) {
            speak_time = (stop_speak_time - start_speak_time);
            if (speak_time < 1000) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                control_audio1.setImageResource(R.drawable.control_audio_active);
                control_audio2.setImageResource(R.drawable.control_audio_active);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                m_ipcam.play_audio();
            }
            // speak_time is already fixed here, so this block runs only for presses of 1000 ms or
            // more and never after the short-press block.
            if (ipcam.speak_status() == IPCam.PLAY_STATUS.STOPPED & speak_time >= 1000) {
                control_audio1.setImageResource(R.drawable.control_audio_active);
                control_audio2.setImageResource(R.drawable.control_audio_active);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                m_ipcam.play_audio();
            }
        }
    }

    /**
     * Resets the counters and schedules a one-second repeating tick. Example: tick 60 turns
     * 00:00:59 into 00:01:00, and tick 3600 turns min 60 into 0 and shows 01:00:00. Hours do not
     * wrap, so a hundredth hour shows three digits.
     */
    private void StartTimerTask() {
        sec = 0;
        min = 0;
        hour = 0;
        secondText = null;
        minuteText = null;
        hourText = null;
        timer = new Timer();
        // TimerTask runs on the Timer's own thread, so the counters and texts change there. Only
        // the Handler message touches the views. The first run comes after one second, so the
        // first text shown is 00:00:01, and the texts stay null until that run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sec = sec + 1;
                if (sec == 60) {
                    sec = 0;
                    min = min + 1;
                }
                if (min == 60) {
                    min = 0;
                    hour = hour + 1;
                }

                if (hour < 10) {
                    hourText = "0" + hour;
                } else {
                    hourText = "" + hour;
                }
                if (min < 10) {
                    minuteText = "0" + min;
                } else {
                    minuteText = "" + min;
                }
                if (sec < 10) {
                    secondText = "0" + sec;
                } else {
                    secondText = "" + sec;
                }
                Message m = new Message();
                m.what = TIME_UPDATE;
                UI_Handler.sendMessage(m);
            }

        }, 1000, 1000);
    }

    /**
     * Called only while IsRecording is true, so timer has been created. Both labels are reset to
     * 00:00:00 even though the callers hide them.
     */
    private void StopTimerTask() {
        sec = 0;
        min = 0;
        hour = 0;
        timer.cancel();
        record_times.setText("00:00:00");
        record_times2.setText("00:00:00");
    }

    /**
     * Fades the marker from opaque to transparent over 500 ms and back in reverse without end, one
     * blink per second.
     */
    private void setFlickerAnimation(ImageView record_marker) {
        final Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        record_marker.setAnimation(animation);
    }
    /**
     * Replaces the blinking animation with one that holds alpha at 0, leaving the marker
     * transparent.
     */
    private void setFlickerAnimationoff(ImageView record_marker) {
        final Animation animation = new AlphaAnimation(0, 0);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        record_marker.setAnimation(animation);
    }

    /**
     * Maps spinner positions to power frequency values: 0 sends 1, 1 sends 0 and 2 sends 2. Any
     * other position, or a camera that is not connected, sends nothing.
     */
    private class frequency_itemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int position, long id) {
            if (m_ipcam.status() == IPCam.CONN_STATUS.CONNECTED) {
                if (position == 0) {
                    m_ipcam.sensor_control(IPCam.SENSOR_CMD.POWER_FREQUENCY, 1);
                }
                if (position == 1) {
                    m_ipcam.sensor_control(IPCam.SENSOR_CMD.POWER_FREQUENCY, 0);
                }
                if (position == 2) {
                    m_ipcam.sensor_control(IPCam.SENSOR_CMD.POWER_FREQUENCY, 2);
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    @Override
    public void on_touch_event(IPCamVideoView videoView, TOUCH_EVENT event) {
        switch (event) {
            case CLICK:
                // In landscape a tap toggles both bars. Taps in portrait do nothing.
                if (m_landscape) {
                    if (m_bars_hidden) {
                        m_bars_hidden = false;
                        LandscapeTopBar.setVisibility(View.VISIBLE);
                        LandscapeBottomBar.setVisibility(View.VISIBLE);

                    } else {
                        m_bars_hidden = true;
                        LandscapeTopBar.setVisibility(View.GONE);
                        LandscapeBottomBar.setVisibility(View.GONE);
                    }
                }
                break;
            // Swipes are handled in both orientations; each one sends a single PTZ command with a
            // fixed step of 20.
            case MOVE_UP:
                m_ipcam.ptz_control(IPCam.PTZ_CMD.UP, 20); //转动角度
                break;
            case MOVE_DOWN:
                m_ipcam.ptz_control(IPCam.PTZ_CMD.DOWN, 20);
                break;
            case MOVE_LEFT:
                m_ipcam.ptz_control(IPCam.PTZ_CMD.LEFT, 20);
                break;
            case MOVE_RIGHT:
                m_ipcam.ptz_control(IPCam.PTZ_CMD.RIGHT, 20);
                break;
        }
    }

    private TranslateAnimation hide_up_anim() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(500);
        return animation;
    }

    private TranslateAnimation show_down_anim() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        return animation;
    }

    private TranslateAnimation left_to_right_anim() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        return animation;
    }

    private TranslateAnimation right_to_left_anim() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        return animation;
    }

    /**
     * From here on, the camera callbacks have empty bodies. The audio icons change only through
     * play_audio_status, the talk and audio buttons, and on_speak_status_changed.
     */
    @Override
    public void on_audio_status_changed(IPCam ipcam) {

    }

    @Override
    public void on_video_status_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_video_bgra(IPCam ipcam, int[] video_data, int width, int height) {

    }

    @Override
    public void on_camera_video_yuv420p(IPCam ipcam, byte[] video_data, int width, int height) {

    }

    @Override
    public void on_camera_video_data(IPCam ipcam, VIDEO_FRAME video_frame) {

    }

    @Override
    public void on_camera_ir_frame(IPCam ipcam, IR_FRAME frame) {

    }

    @Override
    public void on_camera_sessions_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_recording_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_tf_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_tf_capacity(IPCam ipcam) {

    }

    @Override
    public void on_camera_wifi_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_power_down_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_arm_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_alarm_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_swift_low_voltage_status_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_power_down_value_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_working_scenes_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_juyang_led_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_meijing_led_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_meijing_play_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_motor_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_bell_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_can_upgrade(IPCam ipcam) {

    }

    @Override
    public void on_ir_video_status_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_dijia_mute_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_dijia_status_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_dijia_power_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_dijia_speed_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_rf_changed_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_temperature_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_ewig_status_changed(IPCam ipcam) {

    }

    @Override
    public void on_alias_changed(IPCam ipcam) {

    }

    @Override
    public void on_statistic(IPCam ipcam) {

    }

    /**
     * Empty, so the recording display depends only on IsRecording and the record buttons, not on
     * what the camera reports.
     */
    @Override
    public void on_local_record_status_changed(IPCam ipcam) {

    }

    @Override
    public void on_cover_changed(IPCam ipcam) {

    }

    @Override
    public void on_register_comm_data_event_result(IPCam ipcam, IPCam.ERROR error) {

    }

    @Override
    public void on_comm_data(IPCam ipcam, byte[] comm_data) {

    }

    @Override
    public void on_tf_record_status_changed(IPCam ipcam) {

    }

    @Override
    public void on_tf_record2_progress(IPCam ipcam, int prog) {

    }

    @Override
    public void on_tf_record_event(IPCam ipcam, boolean is_ok, int filesize, boolean lastfile) {

    }

    @Override
    public void on_monitored_status_changed(IPCam ipcam, String camera_status, int active_users) {

    }

    @Override
    public void on_write_comm_result(IPCam ipcam, IPCam.ERROR error, int index) {

    }


    /**
     * One instance serves all five bars, which it tells apart by view id. Every progress change,
     * including those from setProgress during load or restore, is sent as the matching sensor
     * command with the raw progress value.
     */
    class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.bar_bri:
                    m_ipcam.sensor_control(IPCam.SENSOR_CMD.BRIGHTNESS, progress);
                    break;
                case R.id.bar_con:
                    m_ipcam.sensor_control(IPCam.SENSOR_CMD.CONTRAST, progress);
                    break;
                case R.id.bar_hue:
                    m_ipcam.sensor_control(IPCam.SENSOR_CMD.HUE, progress);
                    break;
                case R.id.bar_sat:
                    m_ipcam.sensor_control(IPCam.SENSOR_CMD.SATURATION, progress);
                    break;
                case R.id.bar_sharp:
                    m_ipcam.sensor_control(IPCam.SENSOR_CMD.SHARPNESS, progress);
                    break;
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Keeps its own mirror (1) and flip (2) parts, both 0 at creation, and sends their sum.
     * Example: checking mirror sends 1, then checking flip sends 3. setChecked calls that change a
     * box's state also come through here.
     */
    class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        int flip = 0;
        int mirror = 0;

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.e("omglight","----flip--->>"+flip+"------ mirror-->>>"+mirror);
            switch (buttonView.getId()) {

                case R.id.cb_flip:
                    if (isChecked) {
                        flip = 2;
                    } else
                        flip = 0;
                    break;
                case R.id.cb_mirror:
                    if (isChecked) {
                        mirror = 1;
                    } else
                        mirror = 0;
                    break;
            }
            Log.e("omglight","----mirror->>>"+mirror);
            Log.e("omglight","----flip->>>"+flip);
            int flip_value = mirror + flip;
            LiveActivity.this.params_flip = flip_value;//用于头部复位
            m_ipcam.sensor_control(IPCam.SENSOR_CMD.FLIP, flip_value);
        }

    }
    /**
     * Last flip sum from the camera's reply or a check box change; the restore button clears both
     * boxes only when it is non-zero.
     */
    int params_flip = 0;
}
