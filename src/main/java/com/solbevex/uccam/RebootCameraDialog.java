/*
 * Asks the user to confirm rebooting one camera, sends the reboot request, and reports the
 * outcome. show_view rebuilds the visible layout from m_state, which moves from WAIT_REBOOT to
 * REBOOT once the request is accepted. The listener callback on_result then shows a success or
 * failure text and schedules dismissal two seconds later. The dialog cannot be cancelled while the
 * request is running, so it stays up until the result arrives.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcammgr.IPCamMgr;
import com.solbevex.uccam.mainframe.CamListActivity;

public class RebootCameraDialog extends AlertDialog implements IPCam.set_params_listener {
    private enum STATE {
        WAIT_REBOOT,
        REBOOT
    }
    private STATE m_state;
    private String m_camera_id;

    private ImageView m_imageview_running;
    private AnimationDrawable m_animation_running;

    private TextView m_textview_prompt;

    private LinearLayout m_layout_reboot;
    private Button m_button_reboot;

    /**
     * Hides every part and stops the spinner, so each screen drawn afterwards starts from an empty
     * layout.
     */
    private void hide_all() {
        m_animation_running.stop();
        m_imageview_running.setVisibility(View.GONE);
        m_textview_prompt.setVisibility(View.GONE);
        m_layout_reboot.setVisibility(View.GONE);
    }

    /**
     * m_state must be set before this call. Each state turns on only its own parts.
     */
    private void show_view() {
        hide_all();

        switch (m_state) {
            case WAIT_REBOOT: {
                m_textview_prompt.setText(R.string.sure_reboot_camera);
                m_textview_prompt.setVisibility(View.VISIBLE);
                m_layout_reboot.setVisibility(View.VISIBLE);
            }
            break;

            case REBOOT: {
                m_animation_running.start();
                m_imageview_running.setVisibility(View.VISIBLE);
                m_textview_prompt.setText(R.string.rebooting_camera);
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

    /**
     * Serves every final message, including the success text, by reusing the prompt view alone.
     */
    private void show_error(int resid) {
        hide_all();
        m_textview_prompt.setText(resid);
        m_textview_prompt.setVisibility(View.VISIBLE);
    }

    /**
     * The Handler binds to the thread that calls this method. It runs dismiss two seconds later in
     * uptime, which leaves the final message readable.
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
     * Only stores the id and sets the inflated layout. The child views are looked up in onCreate,
     * once the dialog content exists.
     */
    public RebootCameraDialog(CamListActivity parent, String camera_id) {
        super(parent);

        m_camera_id = camera_id;

        setTitle(""); 
        LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setView(inflater.inflate(R.layout.dialog_reboot_camera, null, false)); 
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_imageview_running = (ImageView)findViewById(R.id.imageview_running); 
        m_imageview_running.setImageResource(R.drawable.animation_connect);
        m_animation_running = (AnimationDrawable) m_imageview_running.getDrawable();
		
        m_textview_prompt = (TextView) findViewById(R.id.textview_prompt);

        m_layout_reboot = (LinearLayout) findViewById(R.id.layout_reboot);
        m_button_reboot = (Button) findViewById(R.id.button_reboot);
        m_button_reboot.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    IPCam camera = IPCamMgr.get_camera(m_camera_id);
                    // A camera that is missing, or a set_params call that returns an error, fails
                    // at once with no waiting state. Otherwise this dialog receives the result as
                    // the listener.
                    if (camera == null || IPCam.ERROR.NO_ERROR != camera.set_params("reboot=1", RebootCameraDialog.this)) {
                        show_error(R.string.failed_reboot_camera);
                        delay_dismiss();
                    } else {
                        // Blocks the back key and outside taps so the spinner cannot be closed
                        // before on_result arrives.
                        cancelable(false);
                        m_state = STATE.REBOOT;
                        show_view();
                    }
                }
            });

        // The dialog opens on the confirmation screen.
        m_state = STATE.WAIT_REBOOT;
        show_view();
    }

    @Override
    public void on_result(IPCam camera, IPCam.ERROR error) {
        // Cancelling is allowed again for either outcome, since only the timed dismissal remains.
        cancelable(true);

        if (IPCam.ERROR.NO_ERROR == error) {
            show_error(R.string.reboot_camera_ok);
            delay_dismiss();
        } else {
            show_error(R.string.failed_reboot_camera);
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
