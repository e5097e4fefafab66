/*
 * Plays back recordings stored on a camera's TF card, one entry at a time from a list passed in
 * the starting intent. The user can pause, seek, change speed, step to the previous or next
 * record, and save the stream to a local file. Seeking, speed changes, stepping and starting a
 * download all stop playback, set m_stopped, then call play_tf_record_withname_time with the
 * record name and a start second. Camera callbacks then drive the screen: on_tf_record_event
 * reports the length and clears m_stopped, on_tf_record2_progress moves the position, and
 * on_tf_record_status_changed advances or closes the activity.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcam.IPCam.list_tf_record2_listener.TF_RECORD2_INFO;
import com.sosocam.ipcam.IPCamVideoView;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.rcipcam.IR_FRAME;
import com.sosocam.rcipcam.VIDEO_FRAME;
import com.sosocam.storage.Storage;
import com.sosocam.util.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TFFilePlayActivity extends Activity implements IPCam.IPCam_Listener, IPCamVideoView.IPCamVideoView_Listener {
    private String IPCamID;
    /**
     * Length of the current record in seconds, taken from on_tf_record_event and shown as the
     * total after the position in duration_time.
     */
    private int total_time;
    /**
     * Index of m_record in m_records_list; the previous and next buttons and the automatic advance
     * keep it between 0 and size minus one.
     */
    private int m_cur;
    /**
     * Snapshot of the speed label's text; the speed buttons choose the next speed code from this
     * text, not from the camera's current code.
     */
    private String show_speed;
    /**
     * Speed code passed to set_record_performance_speed; 0 is the code
     * get_performance_speed_string shows as 1X, used at start and when a download begins.
     */
    private int m_speed = 0;
    private AudioManager am;
    private int seek_progress;
    private String file_name;
    /**
     * Playback position in seconds, updated by progress reports and the seek bar; speed changes
     * and downloads restart from it, while previous, next and the automatic advance reset it to 0.
     */
    private int m_progress = 0;
    private IPCam tf_play_cam;
    private Button record_play_pause;
    private IPCamVideoView TF_VideoView;
    /**
     * True while the user drags the seek bar, so progress reports don't move the thumb under the
     * finger.
     */
    private boolean m_seeking = false;
    /**
     * Set on each stop-and-restart; progress reports are ignored until on_tf_record_event with
     * event true clears it again.
     */
    private boolean m_stopped = false;
    private TF_RECORD2_INFO m_record;
    private TextView record_play_speed;
    private TextView file_time_show;
    private TextView duration_time;
    private Button record_file_download;
    private SeekBar progress_bar;
    private RelativeLayout tf_bottom_bar;
    private LinearLayout tf_speed_bar;
    private ArrayList<TF_RECORD2_INFO> m_records_list;
    /**
     * True while download mode is on; the local file itself is only opened in on_tf_record_event,
     * after the restarted playback reports its record.
     */
    private boolean m_local_recording = false;
    private boolean is_old_uccam_tf_file = false;
    /**
     * Tracks the visibility toggled by a tap on the video, so onPause and the tap handler know
     * whether to show the speed bar again.
     */
    private boolean m_bars_hidden = false;
    /**
     * Set only when onPause itself paused playback, so onResume continues that pause and no other.
     */
    private boolean m_paused_on_pause = false;
    /**
     * Reads the camera id, record list and start index from the intent, then starts the chosen
     * record at second 0 with speed code m_speed. The extras must be present and "cur" must index
     * the list, or the list lookup throws. The activity registers as camera listener and video
     * view listener before the play call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("demo_test","onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_tf_play_activity);

        record_play_speed=(TextView)findViewById(R.id.record_play_speed);
        duration_time=(TextView)findViewById(R.id.duration_time);
        file_time_show=(TextView)findViewById(R.id.file_time_show);

        progress_bar=(SeekBar)findViewById(R.id.SeekBar);
        record_play_pause=(Button)findViewById(R.id.record_play_pause);
        tf_bottom_bar=(RelativeLayout)findViewById(R.id.tf_bottom_bar);
        tf_speed_bar=(LinearLayout)findViewById(R.id.tf_speed_bar);
        record_file_download=(Button)findViewById(R.id.record_file_download);
        TF_VideoView=(IPCamVideoView)findViewById(R.id.tf_surface_view);
        Bundle bundle = getIntent().getExtras();
        IPCamID = bundle.getString("IPCamID");
        m_records_list=(ArrayList<TF_RECORD2_INFO>)getIntent().getSerializableExtra("list");
        m_cur=bundle.getInt("cur");
        m_record= m_records_list.get(m_cur);
        tf_play_cam = IPCamMgr.get_camera(IPCamID);
        if(tf_play_cam.tf_record_type()==IPCam.TF_RECORD_TYPE.OLD_UCCAM){
            // old-style records: no seeking, no speed or download controls
            progress_bar.setVisibility(View.INVISIBLE);
            duration_time.setVisibility(View.INVISIBLE);
            is_old_uccam_tf_file=true;
            tf_bottom_bar.setVisibility(View.INVISIBLE);
            tf_speed_bar.setVisibility(View.INVISIBLE);
        }
        tf_play_cam.add_listener(this);
        tf_play_cam.set_video_view(TF_VideoView);
        TF_VideoView.set_listener(this);
        tf_play_cam.set_record_performance_speed(m_speed);
        tf_play_cam.play_tf_record_withname_time(m_record.name, m_progress);
        progress_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                m_seeking = false;
                tf_play_cam.stop_tf_record();
                m_stopped = true;
                // Progress values are seconds because on_tf_record_event sets the bar's maximum to
                // the record length; releasing the thumb at 75 restarts the record at second 75.
                m_progress= progress_bar.getProgress();
                tf_play_cam.play_tf_record_withname_time(m_record.name, m_progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                m_seeking = true;
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

    }

    /**
     * Handles the player's buttons by view id. The speed buttons change speed only while PLAYING,
     * but always refresh the label from the camera's current code.
     */
    public void onClick(View v){
        switch (v.getId() ) {
            case R.id.record_play_pause:
            // Any status other than PAUSING or PLAYING leaves the button and playback unchanged.
            if (tf_play_cam.tf_record_status() == IPCam.TF_RECORD_STATUS.PAUSING){
                tf_play_cam.continue_tf_record();
                record_play_pause.setBackgroundResource(R.drawable.tf_stop);
            }else if(tf_play_cam.tf_record_status() == IPCam.TF_RECORD_STATUS.PLAYING){
                tf_play_cam.pause_tf_record();
                record_play_pause.setBackgroundResource(R.drawable.tf_play);
            }
            break;
            case R.id.preview_record_btn:
            // At the first record this button does nothing; stepping keeps the camera's current
            // speed code, since no speed is set here.
            if(m_cur>0){
                --m_cur;
                m_record=m_records_list.get(m_cur);
                tf_play_cam.stop_tf_record();
                m_stopped = true;
                m_progress = 0;
                tf_play_cam.play_tf_record_withname_time(m_record.name,m_progress);
            }
            break;
            case R.id.next_record_btn:
             // At the last record nothing happens; as with the previous button, playback starts
             // from second 0.
             if(m_cur<m_records_list.size()-1){
                 ++m_cur;
                 m_record=m_records_list.get(m_cur);
                 tf_play_cam.stop_tf_record();
                 m_stopped = true;
                 m_progress = 0;
                 tf_play_cam.play_tf_record_withname_time(m_record.name,m_progress);
             }
             break;
            case R.id.speed_faster:
            // cycles 1X -> 8X -> 16X -> 32X -> 1X
            if(tf_play_cam.tf_record_status()==IPCam.TF_RECORD_STATUS.PLAYING){

                show_speed = (String) record_play_speed.getText();
                tf_play_cam.stop_tf_record();
                m_stopped = true;
                // Here playback stops before the new code is set. A label matching none of the
                // four strings sets no speed but still restarts at m_progress. Example: "8X" leads
                // to code 4, which the label then shows as 16X.
                if(show_speed.equals("32X")){
                    tf_play_cam.set_record_performance_speed(0);
                }else
                if(show_speed.equals("1X")){
                    tf_play_cam.set_record_performance_speed(3);
                }else
                if(show_speed.equals("8X")){
                    tf_play_cam.set_record_performance_speed(4);
                }else
                if(show_speed.equals("16X")){
                    tf_play_cam.set_record_performance_speed(5);
                }
                tf_play_cam.play_tf_record_withname_time(m_record.name, m_progress);
            }
            // The label is rebuilt from the camera's code rather than from the choice above, so it
            // shows what the camera reports even when status was not PLAYING.
            record_play_speed.setText(get_performance_speed_string(tf_play_cam.record_performance_speed()));

            Log.e("seecam","tf_play_cam.record_performance_speed()----speed_faster-->>"+tf_play_cam.record_performance_speed());

            break;
            case R.id.speed_slower:
            // cycles 1X -> 32X -> 16X -> 8X -> 1X
            show_speed = (String) record_play_speed.getText();
            if(tf_play_cam.tf_record_status()==IPCam.TF_RECORD_STATUS.PLAYING){
                // The slower mapping reverses the faster one: "16X" leads to code 3, shown as 8X,
                // and "8X" to code 0, shown as 1X. Unlike the faster case, the code is set before
                // stopping.
                if(show_speed.equals("1X")){
                    tf_play_cam.set_record_performance_speed(5);
                }else
                if(show_speed.equals("8X")){
                    tf_play_cam.set_record_performance_speed(0);
                }else
                if(show_speed.equals("16X")){
                    tf_play_cam.set_record_performance_speed(3);
                }else
                if(show_speed.equals("32X")){
                    tf_play_cam.set_record_performance_speed(4);
                }
                tf_play_cam.stop_tf_record();
                m_stopped = true;
                tf_play_cam.play_tf_record_withname_time(m_record.name, m_progress);
            }
            record_play_speed.setText(get_performance_speed_string(tf_play_cam.record_performance_speed()));

            Log.e("seecam","tf_play_cam.record_performance_speed()----speed_slower-->>"+tf_play_cam.record_performance_speed());
            break;
            case R.id.record_file_download:
            // Stopping a download ends the local file and download mode but leaves playback
            // running, and shows the speed controls again.
            if(m_local_recording){
                tf_speed_bar.setVisibility(View.VISIBLE);
                record_file_download.setBackgroundResource(R.drawable.download_record);
                tf_play_cam.stop_local_record();
                tf_play_cam.enable_tf_record_download_mode(false);
                m_local_recording = false;
                record_play_speed.setText(get_performance_speed_string(tf_play_cam.record_performance_speed()));
                Tools.showShortToast(this, getResources().getString(R.string.tf_download_stopped));
            }else{
                // Starting a download forces speed code 0 and restarts at m_progress. The local
                // file is opened in on_tf_record_event once the restart reports its record, so it
                // begins at the current position.
                tf_speed_bar.setVisibility(View.INVISIBLE);
                record_file_download.setBackgroundResource(R.drawable.download_record_active);
                m_speed=0;
                tf_play_cam.stop_tf_record();
                m_stopped = true;
                tf_play_cam.set_record_performance_speed(m_speed);
                tf_play_cam.play_tf_record_withname_time(m_record.name, m_progress);
                m_local_recording = true;
            }
            break;
		}
    }

    /**
     * Saves the current music-stream volume in SoSoCamApplication.pre_volume, then sets the stream
     * to six fifteenths of its maximum using integer division: a maximum of 15 gives 6, and 25
     * gives 150/15 = 10. If IPCamMgr.need_restart() is true, the activity finishes instead of
     * resuming playback.
     */
    @Override
    protected void onResume() {
        Log.e("demo_test","onResume");
        super.onResume();
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int current_volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        SoSoCamApplication.pre_volume = current_volume;
        Log.e("timeflys", "ipc music max volume ------>>>" +am. getStreamVolume (AudioManager.STREAM_MUSIC));
        Log.e("timeflys", "ipc music set volume ------>>>" +am. getStreamMaxVolume (AudioManager.STREAM_MUSIC)*6/15);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am. getStreamMaxVolume (AudioManager.STREAM_MUSIC)*6/15, 0);//以固定的音量去播放视频
        if(IPCamMgr.need_restart()){
            finish();
        }
        else{
         // Only a pause that onPause made is continued; one the user chose stays.
         if (m_paused_on_pause && tf_play_cam.tf_record_status() == IPCam.TF_RECORD_STATUS.PAUSING) {
             tf_play_cam.continue_tf_record();
         }
         m_paused_on_pause = false;
     }
    }

    /**
     * Pauses playback if it is playing or still being requested, and marks that pause for
     * onResume. Local recording and download mode are switched off whether or not a download was
     * running, and m_local_recording is cleared at the end.
     */
    @Override
    protected void onPause() {
        Log.e("demo_test","onPause");
        super.onPause();
        if (tf_play_cam.tf_record_status() == IPCam.TF_RECORD_STATUS.PLAYING
                || tf_play_cam.tf_record_status() == IPCam.TF_RECORD_STATUS.REQUESTING) {
            tf_play_cam.pause_tf_record();
            m_paused_on_pause = true;
        }

            tf_play_cam.stop_local_record();
            tf_play_cam.enable_tf_record_download_mode(false);

        // The controls leave download mode too, as when the download is stopped with its button.
        if (m_local_recording) {
            // The speed bar is only shown again if a tap has not hidden the bars.
            if (!m_bars_hidden)
                tf_speed_bar.setVisibility(View.VISIBLE);
            record_file_download.setBackgroundResource(R.drawable.download_record);
            record_play_speed.setText(get_performance_speed_string(tf_play_cam.record_performance_speed()));
        }
        m_local_recording = false;
    }

    /**
     * Detaches the activity as camera listener before stopping playback, then clears the video
     * view link on both sides.
     */
    @Override
    protected void onDestroy() {
        Log.e("demo_test","onDestroy");
        super.onDestroy();
        tf_play_cam.remove_listener(this);
        tf_play_cam.stop_tf_record();
        TF_VideoView.set_listener(null);
        tf_play_cam.set_video_view(null);

    }

    @Override
    public void on_camera_ir_frame(IPCam ipcam, IR_FRAME frame) {

    }

    /**
     * Reports that arrive between a stop and the next on_tf_record_event are dropped while
     * m_stopped is set. The label shows minutes and seconds only: 3725 seconds gives 3725 % 3600 =
     * 125, so "02:05", with the hour left out.
     */
    @Override
    public void on_tf_record2_progress(IPCam ipcam, int seconds) {
        if (m_stopped) {

        }
        else {
            m_progress = seconds;
            if (!m_seeking) {
                progress_bar.setProgress(seconds);
            }

            Log.e("demo_test","on_tf_record2_progress------>"+seconds);
            // The text update is posted through runOnUiThread, and it formats the seconds value
            // captured from this call.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String str_progress = String.format("%02d:%02d", seconds % 3600 / 60, seconds % 60);
                    String str_total_time = String.format("%02d:%02d", total_time % 3600 / 60, total_time % 60);
                    duration_time.setText(str_progress + " - " + str_total_time);
                }
             });
        }
    }



    /**
     * When event is true, shows the record's start time, sizes the seek bar, and clears m_stopped
     * so progress reports count again; in download mode it also opens the local file. A false
     * event is only logged.
     */
    @Override
    public void on_tf_record_event(IPCam ipcam, boolean event, int record_length, boolean saved) {
        Log.e("sktest", "on_tf_record_event--record_length->>" + record_length);

        if (event) {

            // m_record.t is taken as seconds since the epoch; multiplying by 1000L gives
            // milliseconds for Date in long arithmetic.
            Date date=new Date(m_record.t *1000L);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            file_time_show.setText(sdf.format(date));

            // The record's length in seconds sets the seek bar's maximum and the total shown in
            // duration_time.
            progress_bar.setMax(record_length);
            total_time = record_length;
            m_stopped = false;
            // The local file goes in the camera's album folder and is named for the current
            // position. A record starting at t seconds, played from m_progress 90, is named for t
            // + 90 seconds, formatted from year down to second.
            if (m_local_recording) {
                String folder = Storage.get_album_folder2(ipcam.camera_id());
                String file = DateFormat.format("yyyyMMddkkmmss", (m_record.t +m_progress)*1000L) + "";
                tf_play_cam.start_local_record(folder, file);
                tf_play_cam.enable_tf_record_download_mode(true);
                Log.e("seecam","tf_play_cam.record_performance_speed()------on_tf_record_event--->>"+tf_play_cam.record_performance_speed());
            }

        }
    }
    /**
     * Acts only when playback reaches STOPPED. DEVICE_DONE closes the activity for old-style
     * records, and otherwise moves to the next record from second 0, doing nothing after the last
     * one. Any other error closes the activity; a stop with NO_ERROR is ignored.
     */
    @Override
    public void on_tf_record_status_changed(IPCam ipcam) {

        Log.e("sktest", "on_tf_record_status_changed---->>" + ipcam.tf_record_status());
        if (ipcam.tf_record_status() == IPCam.TF_RECORD_STATUS.STOPPED) {
            if (ipcam.error() == IPCam.ERROR.DEVICE_DONE) {
                if(ipcam.tf_record_type()==IPCam.TF_RECORD_TYPE.OLD_UCCAM) {
                    Log.e("tonly","ipcam.tf_record_type()----->>"+ipcam.tf_record_type());
                    finish();
                }
                else {
                    if (m_cur < m_records_list.size() - 1) {
                        ++m_cur;
                        m_record = m_records_list.get(m_cur);
                        m_progress = 0;
                        tf_play_cam.play_tf_record_withname_time(m_record.name, m_progress);
                    }
                }
            } else if (ipcam.error() != IPCam.ERROR.NO_ERROR) {
                Log.e("demo", "stopped error is " + ipcam.error());
                finish();
           }
        }
    }

    /**
     * This and the callbacks below are empty, apart from on_touch_event and
     * get_performance_speed_string; the player reacts only to TF record events and taps.
     */
    @Override
    public void on_alias_changed(IPCam ipcam) {

    }

    @Override
    public void on_status_changed(IPCam ipcam) {

    }

    @Override
    public void on_video_status_changed(IPCam ipcam) {

    }

    @Override
    public void on_speak_status_changed(IPCam ipcam) {

    }

    @Override
    public void on_audio_status_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_video_data(IPCam ipcam, VIDEO_FRAME videoFrame) {

    }

    @Override
    public void on_camera_wifi_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_alarm_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_sessions_changed(IPCam ipcam) {
    }

    @Override
    public void on_cover_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_bell_changed(IPCam ipcam) {
    }

    @Override
    public void on_local_record_status_changed(IPCam ipcam) {
    }

    @Override
    public void on_comm_data(IPCam ipcam, byte[] data) {

    }


    @Override
    public void on_statistic(IPCam ipcam) {
    }


    @Override
    public void on_camera_tf_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_tf_capacity(IPCam ipcam) {
    }

    @Override
    public void on_ir_video_status_changed(IPCam ipcam) {
    }


    @Override
    public void on_camera_can_upgrade(IPCam ipcam) {
    }

    @Override
    public void on_camera_ewig_status_changed(IPCam ipcam) {
    }


    /**
     * A tap toggles both bars. Old-style records ignore taps, so their bars, hidden in onCreate,
     * stay hidden.
     */
    @Override
    public void on_touch_event(IPCamVideoView vcv, IPCamVideoView.IPCamVideoView_Listener.TOUCH_EVENT event) {
        switch(event) {
            case CLICK: {
                if (is_old_uccam_tf_file)
                    return;
                // The speed bar stays hidden while a download is running.
                if (!m_bars_hidden){
                    m_bars_hidden = true;
                    tf_bottom_bar.setVisibility(View.INVISIBLE);
                    tf_speed_bar.setVisibility(View.INVISIBLE);
                } else {
                    m_bars_hidden = false;
                    tf_bottom_bar.setVisibility(View.VISIBLE);
                    if(!m_local_recording)
                    tf_speed_bar.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    /**
     * Maps speed codes to label text: 0 is 1X, 3 is 8X, 4 is 16X and 5 is 32X. Any other code
     * gives an empty label, which neither speed button matches, so pressing one then restarts
     * playback without changing speed.
     */
    private String get_performance_speed_string(int performance_speed){
        if (performance_speed == 5)
            return  "32X";
        if (performance_speed == 4)
            return  "16X";
        if (performance_speed == 3)
            return  "8X";
        if (performance_speed == 0)
            return  "1X";

        return "";
    }

    @Override
    public void on_camera_recording_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_motor_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_power_down_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_power_down_value_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_rf_changed_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_dijia_power_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_dijia_status_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_dijia_mute_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_dijia_speed_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_video_yuv420p(IPCam ipcam, byte data[], int width, int height) {
    }


    @Override
    public void on_camera_video_bgra(IPCam ipcam, int pixels[], int width, int height) {
    }

    @Override
    public void on_register_comm_data_event_result(IPCam ipcam, IPCam.ERROR error) {
    }

    @Override
    public void on_write_comm_result(IPCam ipcam, IPCam.ERROR error, int len) {
    }

    @Override
    public void on_monitored_status_changed(IPCam ipcam, String param, int status) {
    }

    @Override
    public void on_camera_swift_low_voltage_status_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_meijing_led_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_juyang_led_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_meijing_play_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_working_scenes_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_temperature_changed(IPCam cam) {}
}
