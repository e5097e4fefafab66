/*
 * Lets the user rename one camera. The constructor reads the camera's current alias to prefill the
 * input field. The set button rejects an empty name; otherwise update_camera sets the alias on the
 * IPCam object, writes it to Storage, saves the camera list, shows a confirmation and dismisses
 * after two seconds. update_camera_to_server and on_update_camera_result form a path through
 * WebService that URL-encodes the name, sends it with the stored object id, and applies the same
 * local update on success.
 */
package com.solbevex.uccam;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.storage.Storage;
import com.sosocam.webservice.WebService;
import com.solbevex.uccam.mainframe.CamListActivity;

import java.net.URLEncoder;

public class RenameCameraDialog extends AlertDialog implements WebService.update_camera_listener {
    private enum STATE {
        WAIT_NAME,
        RENAME,
    }
    private STATE m_state;

    private CamListActivity m_parent;
    private String m_camera_id;

    /**
     * Holds the current alias until the user submits, then the typed name. show_view copies it
     * into the field each time WAIT_NAME is shown.
     */
    private String m_camera_name = "";

    private IPCam m_ipcam;

    private ImageView m_imageview_running;
    private AnimationDrawable m_animation_running;

    private TextView m_textview_prompt;

    private LinearLayout m_layout_set_name;
    private EditText m_edittext_name;
    private Button m_button_set_name;

    private void hide_all() {
        m_animation_running.stop();
        m_imageview_running.setVisibility(View.GONE);
        m_textview_prompt.setVisibility(View.GONE);
        m_layout_set_name.setVisibility(View.GONE);
    }

    private void show_view() {
        hide_all();

        switch (m_state) {
            case WAIT_NAME: {
                m_textview_prompt.setText(R.string.input_camera_name_prompt);
                m_textview_prompt.setVisibility(View.VISIBLE);
                m_edittext_name.setText(m_camera_name);
                m_layout_set_name.setVisibility(View.VISIBLE);
            }
            break;

            case RENAME: {
                m_animation_running.start();
                m_imageview_running.setVisibility(View.VISIBLE);
                m_textview_prompt.setText(R.string.updating_camera_name);
                m_textview_prompt.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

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

    private void show_error(int resid) {
        hide_all();
        m_textview_prompt.setText(resid);
        m_textview_prompt.setVisibility(View.VISIBLE);
    }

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

    public RenameCameraDialog(CamListActivity parent, String camera_id) {
        super(parent);

        m_parent = parent;
        m_camera_id = camera_id;
        // The camera is looked up once here, and its alias is read straight away to prefill the
        // field.
        m_ipcam = IPCamMgr.get_camera(m_camera_id);
        m_camera_name = m_ipcam.alias();

        setTitle(""); 
        LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setView(inflater.inflate(R.layout.dialog_rename_camera, null, false)); 
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_imageview_running = (ImageView)findViewById(R.id.imageview_running); 
        m_imageview_running.setImageResource(R.drawable.animation_connect);
        m_animation_running = (AnimationDrawable) m_imageview_running.getDrawable();
		
        m_textview_prompt = (TextView) findViewById(R.id.textview_prompt);

        m_layout_set_name = (LinearLayout) findViewById(R.id.layout_set_name);
        m_edittext_name = (EditText) findViewById(R.id.edittext_name);
        m_button_set_name = (Button) findViewById(R.id.button_set_name);
        m_button_set_name.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    m_camera_name = m_edittext_name.getText().toString();

                    // Only an empty string is rejected, so a name of spaces is accepted. For "",
                    // the error shows for two seconds and then WAIT_NAME is redrawn with the field
                    // refilled from m_camera_name, which is now empty.
                    if (m_camera_name.length() == 0) {
                        show_error(R.string.camera_name_error);
                        delay_show_view();
                    } else {
                        update_camera();
                    }
                }
            });

        m_state = STATE.WAIT_NAME;
        show_view();
    }
    
    /**
     * Sends the rename to the local update.
     */
    private void update_camera() {
        update_camera_local();
    }

    private void update_camera_to_server() {
        String new_name = "";

        try {
            // The name is URL-encoded because it travels as the value of an alias= parameter. An
            // encoding failure shows an error and leaves new_name empty.
            new_name = URLEncoder.encode(m_camera_name, "utf-8");
        } catch (Exception e) {
            show_error(R.string.camera_name_error2);
            delay_show_view();
            new_name = "";
        }

        // The server request identifies the camera by the object id kept in Storage, not by the
        // camera id.
        String obj_id = Storage.get_camera_obj_id(m_camera_id);
        if (WebService.ERROR.NO_ERROR != WebService.update_camera(obj_id, "alias=" + new_name, RenameCameraDialog.this)) {
            show_error(R.string.failed_update_camera_name);
            delay_dismiss();
        } else {
            // Cancelling is locked while the server request is pending. on_update_camera_result
            // unlocks it again.
            cancelable(false);
            m_state = STATE.RENAME;
            show_view();
        }
    }

    private void update_camera_local() {
        // Updates the camera in memory, then the stored alias, and then saves the list, so the
        // saved data includes the new name.
        m_ipcam.set_alias(m_camera_name);
        Storage.update_camera_alias(m_camera_id, m_camera_name);
        Storage.save_cameras();

        show_error(R.string.update_camera_name_ok);
        delay_dismiss();
    }

    @Override
    public void on_update_camera_result(WebService.ERROR error) {
        // A successful server update still finishes through update_camera_local, so the local
        // alias changes only after the server accepts it.
        cancelable(true);

        if (WebService.ERROR.NO_ERROR == error) {
            update_camera_local();
        } else {
            show_error(R.string.failed_update_camera_name);
            delay_dismiss();
        }
    }

    /**
     * Switches the back key and outside-touch cancelling together.
     */
    private void cancelable(boolean cancel){
        setCancelable(cancel);
        setCanceledOnTouchOutside(cancel);
    }

}
