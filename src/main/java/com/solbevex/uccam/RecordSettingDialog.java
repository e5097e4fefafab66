/*
 * Offers recording and memory-card actions for one camera: card playback, starting or stopping
 * scheduled recording, advanced record settings in a web view, ejecting the card, and formatting
 * it after a confirmation. show_view uses m_state to choose which layout parts are visible.
 * Buttons that send a request to the camera switch to a spinner state and lock cancelling.
 * on_result then shows a success or failure text and dismisses the dialog after two seconds.
 * Buttons that open another activity dismiss the dialog at once.
 */
package com.solbevex.uccam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.solbevex.uccam.mainframe.CamListActivity;
import com.solbevex.uccam.mainframe.CamTFCardFileListActivity;
import com.solbevex.uccam.mainframe.CustomWebView;

public class RecordSettingDialog extends AlertDialog implements IPCam.set_params_listener, IPCam.unplug_tf_listener, IPCam.format_tf_listener {

    /**
     * WAIT_CHOICE is the menu. SET, EJECT and FORMAT show a spinner while a request is pending.
     * FORMAT_SURE is the confirmation step between the format button and the actual format
     * request.
     */
    private enum STATE {
        WAIT_CHOICE,
        SET,
        EJECT,
        FORMAT,
        FORMAT_SURE,
    }
    private STATE m_state;

    /**
     * Serves as the context that starts the playback and web view activities.
     */
    private CamListActivity m_parent;

    private IPCam m_ipcam;

    private ImageView m_imageview_running;
    private AnimationDrawable m_animation_running;

    private TextView m_textview_prompt;

    private LinearLayout m_layout_playback;
    private Button m_button_playback;

    private LinearLayout m_layout_start;
    private Button m_button_start;

    private LinearLayout m_layout_stop;
    private Button m_button_stop;

    private LinearLayout m_layout_advance;
    private Button m_button_advance;

    private LinearLayout m_layout_eject;
    private Button m_button_eject;

    private LinearLayout m_layout_format;
    private Button m_button_format;

    private LinearLayout m_layout_format_sure;
    private Button m_button_sure;

    /**
     * Clears every layout part and stops the spinner, so show_view and show_error start from an
     * empty dialog.
     */
    private void hide_all() {
        m_animation_running.stop();
        m_imageview_running.setVisibility(View.GONE);
        m_textview_prompt.setVisibility(View.GONE);
        m_layout_playback.setVisibility(View.GONE);
        m_layout_start.setVisibility(View.GONE);
        m_layout_stop.setVisibility(View.GONE);
        m_layout_advance.setVisibility(View.GONE);
        m_layout_eject.setVisibility(View.GONE);
        m_layout_format.setVisibility(View.GONE);
        m_layout_format_sure.setVisibility(View.GONE);
    }

    /**
     * Redraws the dialog from m_state alone. Callers set m_state first and then call this.
     */
    private void show_view() {
        hide_all();

        switch (m_state) {
            case WAIT_CHOICE: {
                m_layout_playback.setVisibility(View.VISIBLE);
                m_layout_start.setVisibility(View.VISIBLE);
                m_layout_stop.setVisibility(View.VISIBLE);
                m_layout_advance.setVisibility(View.VISIBLE);
                m_layout_eject.setVisibility(View.VISIBLE);
                m_layout_format.setVisibility(View.VISIBLE);
            }
            break;

            case SET: {
                m_animation_running.start();
                m_imageview_running.setVisibility(View.VISIBLE);
                m_textview_prompt.setText(R.string.setting_camera);
                m_textview_prompt.setVisibility(View.VISIBLE);
            }
            break;

            case EJECT: {
                m_animation_running.start();
                m_imageview_running.setVisibility(View.VISIBLE);
                m_textview_prompt.setText(R.string.ejecting_tf);
                m_textview_prompt.setVisibility(View.VISIBLE);
            }
            break;

            case FORMAT: {
                m_animation_running.start();
                m_imageview_running.setVisibility(View.VISIBLE);
                m_textview_prompt.setText(R.string.formating_tf);
                m_textview_prompt.setVisibility(View.VISIBLE);
            }
            break;

            // This is the only state that shows the confirm button, so a format request can only
            // come from this screen.
            case FORMAT_SURE: {
                m_textview_prompt.setText(R.string.formating_tf_sure);
                m_textview_prompt.setVisibility(View.VISIBLE);
                m_layout_format_sure.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    private void show_error(int resid) {
        hide_all();
        m_textview_prompt.setText(resid);
        m_textview_prompt.setVisibility(View.VISIBLE);
    }

    /**
     * Runs dismiss two seconds later on the calling thread's Handler, which leaves the last
     * message readable.
     */
    private void delay_dismiss() {
        Runnable r=new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            };

        Handler handler=new Handler();
        handler.postAtTime(r, SystemClock.uptimeMillis()+2000);
    }

    /**
     * Keeps the parent activity and the camera object for the click handlers. The views are bound
     * later in onCreate.
     */
    public RecordSettingDialog(CamListActivity parent, IPCam ipcam) {
        super(parent);

        m_parent = parent;
        m_ipcam = ipcam;

        setTitle(""); 
        LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setView(inflater.inflate(R.layout.dialog_record_setting, null, false)); 
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_imageview_running = (ImageView)findViewById(R.id.imageview_running); 
        m_imageview_running.setImageResource(R.drawable.animation_connect);
        m_animation_running = (AnimationDrawable) m_imageview_running.getDrawable();
		
        m_textview_prompt = (TextView) findViewById(R.id.textview_prompt);

        m_layout_playback = (LinearLayout) findViewById(R.id.layout_playback);
        m_button_playback = (Button) findViewById(R.id.button_playback);
        m_button_playback.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Playback needs a connected camera whose card status is neither ERROR nor
                    // NONE. Otherwise the error shows for two seconds and the menu comes back,
                    // without dismissing.
                    if (m_ipcam.status() != IPCam.CONN_STATUS.CONNECTED
                        || m_ipcam.tf_status() == IPCam.TF_STATUS.ERROR
                        || m_ipcam.tf_status() == IPCam.TF_STATUS.NONE) {
                        show_error(R.string.cant_access_tf);
                        delay_show_view();
                    } else {
                        // The file list activity receives the camera id under "id", and the dialog
                        // closes as that screen opens.
                        Intent i = new Intent(m_parent,CamTFCardFileListActivity.class);
                        i.putExtra("id",m_ipcam.camera_id());
                        m_parent.startActivity(i);
                        dismiss();
                    }
                }
            });

        m_layout_start = (LinearLayout) findViewById(R.id.layout_start);
        m_button_start = (Button) findViewById(R.id.button_start);
        m_button_start.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Saves and reinitialises recording with a single schedule entry. The stop
                    // button sends the same keys with an empty list.
                    String params = "save=1&reinit_record=1&record_schedule_list=[{\"start\":0,\"end\":96,\"day\":127}]";
                    // An error return means the request did not go out. The error is handled here,
                    // and the dialog closes after two seconds instead of waiting for a callback.
                    if (IPCam.ERROR.NO_ERROR != m_ipcam.set_params(params, RecordSettingDialog.this)) {
                        show_error(R.string.failed_set_camera);
                        delay_dismiss();
                    } else {
                        cancelable(false);
                        m_state = STATE.SET;
                        show_view();
                    }
                }
            });

        m_layout_stop = (LinearLayout) findViewById(R.id.layout_stop);
        m_button_stop = (Button) findViewById(R.id.button_stop);
        m_button_stop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Same request as the start button, except record_schedule_list is empty.
                    String params = "save=1&reinit_record=1&record_schedule_list=[]";
                    if (IPCam.ERROR.NO_ERROR != m_ipcam.set_params(params, RecordSettingDialog.this)) {
                        show_error(R.string.failed_set_camera);
                        delay_dismiss();
                    } else {
                        cancelable(false);
                        m_state = STATE.SET;
                        show_view();
                    }
                }
            });

        m_layout_advance = (LinearLayout) findViewById(R.id.layout_advance);
        m_button_advance = (Button) findViewById(R.id.button_advance);
        m_button_advance.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Advanced settings open in CustomWebView with type "record" and the camera id
                    // under "ipcam_id".
                    Intent i = new Intent(m_parent,CustomWebView.class);
                    i.putExtra("type","record");
                    i.putExtra("ipcam_id",m_ipcam.camera_id());
                    m_parent.startActivity(i);
                    dismiss();
                }
            });

        m_layout_eject = (LinearLayout) findViewById(R.id.layout_eject);
        m_button_eject = (Button) findViewById(R.id.button_eject);
        m_button_eject.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Like set_params, an error return ends the dialog at once. On success the
                    // dialog waits in EJECT for the listener result.
                    if (IPCam.ERROR.NO_ERROR != m_ipcam.unplug_tf(RecordSettingDialog.this)) {
                        show_error(R.string.ejecting_tf_failed);
                        delay_dismiss();
                    } else {
                        cancelable(false);
                        m_state = STATE.EJECT;
                        show_view();
                    }
                }
            });

        m_layout_format = (LinearLayout) findViewById(R.id.layout_format);
        m_button_format = (Button) findViewById(R.id.button_format);
        m_button_format.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Formatting takes two steps: this button only shows the confirmation, and the
                    // request is sent from button_format_sure.
                    m_state = STATE.FORMAT_SURE;
                    show_view();
                }
            });

        m_layout_format_sure = (LinearLayout) findViewById(R.id.layout_sure);
        m_button_sure = (Button) findViewById(R.id.button_format_sure);
        m_button_sure.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Reached only from the FORMAT_SURE screen. On success the dialog locks and
                    // shows the formatting spinner.
                    if (IPCam.ERROR.NO_ERROR != m_ipcam.format_tf(RecordSettingDialog.this)) {
                        show_error(R.string.formating_tf_failed);
                        delay_dismiss();
                    } else {
                        cancelable(false);
                        m_state = STATE.FORMAT;
                        show_view();
                    }
                }
            });

        // The dialog opens on the action menu.
        m_state = STATE.WAIT_CHOICE;
        show_view();
    }

    @Override
    public void on_result(IPCam camera, IPCam.ERROR error) {
        // Whatever the result, cancelling is allowed again and the dialog closes two seconds after
        // showing the set-camera success or failure text.
        cancelable(true);

        if (IPCam.ERROR.NO_ERROR == error) {
            show_error(R.string.set_camera_ok);
        } else {
            show_error(R.string.failed_set_camera);
        }
        delay_dismiss();
    }

    private void cancelable(boolean cancel){
        setCancelable(cancel);
        setCanceledOnTouchOutside(cancel);
    }

    /**
     * Used after the playback error. Two seconds later it redraws the screen for the unchanged
     * m_state, which brings back the menu.
     */
    private void delay_show_view() {
        Runnable r=new Runnable() {
                @Override
                public void run() {
                    show_view();
                }
            };

        Handler handler=new Handler();
        handler.postAtTime(r, SystemClock.uptimeMillis()+2000);
    }

}
