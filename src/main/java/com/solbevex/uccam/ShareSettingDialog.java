/*
 * Runs one camera sharing change and reports its outcome to a listener when the dialog closes.
 * onCreate picks the path by mode: the password mode waits for two matching entries, the share and
 * unshare modes call the web service first and set camera parameters from its callback, and any
 * other mode sets the group parameter on the camera directly. While a request is pending the
 * dialog cannot be cancelled and shows a running animation. on_result records m_result, shows a
 * message and schedules dismiss two seconds later, and dismiss hands m_result to the listener.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.sosocam.util.Tools;
import com.sosocam.webservice.WebService;
import com.solbevex.uccam.ShareSettingDialog.share_setting_listener.SHARE_SETTING_RESULT;

public class ShareSettingDialog extends AlertDialog implements IPCam.set_params_listener, WebService.share_camera_listener, WebService.disshare_camera_listener {
    
    private Activity m_parent = null;
    private share_setting_listener m_listener = null;
    /**
     * Value sent as group2 by every mode except the password mode.
     */
    private int m_group = 0;
    private EditText m_edittext_pwd1 = null;
    private EditText m_edittext_pwd2 = null;
    private Button m_button_sure = null;
    private TextView m_textview_pwd_level = null;
    private LinearLayout m_linearlayout_reset_pwd = null;
    private ImageView m_imageview_running = null;
    private TextView m_textview_prompt = null;
    private AnimationDrawable m_animation_running = null;
    
    /**
     * Stays OTHERS if the dialog closes before any request finishes, for example when the user
     * cancels while in ENTER_PWD.
     */
    private SHARE_SETTING_RESULT m_result = SHARE_SETTING_RESULT.OTHERS;
    public static enum ShareSettingModel { SHARE_PWD_SETTING, SHARE_AUTH_OPEN, SHARE_AUTH_CLOSE, AUDIO_AUTH_SETTING };
    private ShareSettingModel m_mode;
    private IPCam m_ipcam;
    
    /**
     * ENTER_PWD shows the password form; SETTING shows the animation while a request is pending.
     */
    private enum STATE { ENTER_PWD, SETTING};
    private STATE m_state;
    /**
     * Last submitted password; on_result uses an empty value to tell clearing the password from
     * setting it.
     */
    private String m_pwd = "";
    
    public interface share_setting_listener {
        void on_share_setting_result(SHARE_SETTING_RESULT result);

        enum SHARE_SETTING_RESULT {
            FAILED, SHARE_CAMERA_OK, DISSHARE_CAMERA_OK, SET_PWD_OK, CLEAR_PWD_OK, OTHERS,
        }
    }
    
    /**
     * Only inflates the layout; the view fields stay null until onCreate looks them up, so the
     * helpers below must not run before the dialog is created.
     */
    protected ShareSettingDialog(Activity parent, IPCam ipcam, ShareSettingModel mode, int group, share_setting_listener listener) {
        super(parent);
        m_parent = parent;
        m_listener = listener;
        m_mode = mode;
        m_group = group;
        m_ipcam = ipcam;
        LayoutInflater inflater= (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_share_setting, null, false);
        setView(v);
    }
    
    /**
     * Clears the content area so each state or message starts from a blank view; it also stops the
     * animation started in onCreate.
     */
    private void hide_all() {
        m_animation_running.stop();
        m_imageview_running.setVisibility(View.GONE);
        m_textview_prompt.setVisibility(View.GONE);
        m_linearlayout_reset_pwd.setVisibility(View.GONE);
    }
    
    private void show_view() {
        hide_all();
        switch(m_state) {
        case ENTER_PWD:
            m_textview_prompt.setText(R.string.share_pwd_input);
            m_textview_prompt.setVisibility(View.VISIBLE);
            m_linearlayout_reset_pwd.setVisibility(View.VISIBLE);
            break;
        case SETTING:
            m_animation_running.start();
            m_imageview_running.setVisibility(View.VISIBLE);
            m_textview_prompt.setText(R.string.share_setting_save);
            m_textview_prompt.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }
    
    /**
     * Redraws the current state two seconds later, so an error message stays readable before the
     * form comes back.
     */
    private void delay_show_view() {
        Runnable task = new Runnable() {
            public void run() {
                show_view();
            }
        };
        Handler m_handler = new Handler();
        m_handler.postAtTime(task, SystemClock.uptimeMillis() + 2000);
    }
    
    private void show_error(int resid) {
        hide_all();
        m_textview_prompt.setText(resid);
        m_textview_prompt.setVisibility(View.VISIBLE);
    }
    
    /**
     * Closing two seconds later leaves the result message on screen; the closing call goes through
     * dismiss below, which reports m_result.
     */
    private void delay_dismiss() {
        Runnable task = new Runnable() {
            public void run() {
                dismiss();
            }
        };
        Handler m_handler = new Handler();
        m_handler.postAtTime(task, SystemClock.uptimeMillis() + 2000);
    }
    
    /**
     * Cancel also ends here, so the listener receives m_result once when the dialog closes, whether
     * the close is scheduled or done by the user.
     */
    @Override
    public void dismiss() {
        // The isShowing check means a second dismiss on an already closed dialog does not report
        // the result again.
        if(m_listener != null && isShowing()) {
            m_listener.on_share_setting_result(m_result);
        }
        super.dismiss();
    }
    
    /**
     * Turned off while a request is pending so the back key or an outside tap cannot close the
     * dialog before the callback arrives.
     */
    private void cancelable(boolean able) {
        setCancelable(able);
        setCanceledOnTouchOutside(able);
    }
    
    /**
     * Maps the score from Tools.passwordStrength to a label and an ARGB colour; 0, 3, 4 and 5 each
     * have their own label, and any other score, such as 1 or 2, uses the level 1 label.
     */
    private void passwordStrength(String pass){
        int i = Tools.passwordStrength(pass);
        if(i==0){
            m_textview_pwd_level.setText(R.string.pwd_level_0);
            m_textview_pwd_level.setTextColor(0xffff9966);
        }else if(i==5){
            m_textview_pwd_level.setText(R.string.pwd_level_5);
            m_textview_pwd_level.setTextColor(0xffff0000);
        }else if(i==4){
            m_textview_pwd_level.setText(R.string.pwd_level_4);
            m_textview_pwd_level.setTextColor(0xffff3300);
        }else if(i==3){
            m_textview_pwd_level.setText(R.string.pwd_level_3);
            m_textview_pwd_level.setTextColor(0xff33ff00);
        }else{
            m_textview_pwd_level.setText(R.string.pwd_level_1);
            m_textview_pwd_level.setTextColor(0xff009966);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        m_imageview_running = (ImageView)findViewById(R.id.imageview_running);
        m_imageview_running.setImageResource(R.drawable.animation_connect);
        // The drawable set from animation_connect is the AnimationDrawable driven by show_view and
        // stopped by hide_all.
        m_animation_running = (AnimationDrawable)m_imageview_running.getDrawable();
        m_animation_running.start();
        
        m_linearlayout_reset_pwd = (LinearLayout)findViewById(R.id.layout_reset_pwd);
        m_edittext_pwd1 = (EditText)findViewById(R.id.edittext_pwd1);
        m_edittext_pwd1.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Appending "" turns the CharSequence into a String, so the strength label follows
                // every keystroke.
                passwordStrength(s + "");
            };
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {};
            public void afterTextChanged(Editable s) {};
        });
        m_edittext_pwd2 = (EditText)findViewById(R.id.edittext_pwd2);
        m_textview_pwd_level = (TextView)findViewById(R.id.textview_pwd_level);
        // Starts with the same colour used for a level 0 score.
        m_textview_pwd_level.setTextColor(0xffff9966);
        m_textview_prompt = (TextView)findViewById(R.id.textview_prompt);
        
        m_button_sure = (Button)findViewById(R.id.button_sure);
        m_button_sure.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // On a mismatch nothing is sent: the error shows and the form returns after two
                // seconds.
                m_pwd = m_edittext_pwd1.getText().toString();
                String pwd2 = m_edittext_pwd2.getText().toString();
                if(!m_pwd.equals(pwd2)) {
                    show_error(R.string.pwd_error1);
                    delay_show_view();
                    return;
                }
                // Uri.encode keeps characters such as & or = from breaking the parameter string,
                // so a password "a&b" is sent as pwd2=a%26b; an empty password is allowed and
                // later reported as CLEAR_PWD_OK.
                if(IPCam.ERROR.NO_ERROR != m_ipcam.set_params("save=1&reinit_guest=1&pwd2=" + Uri.encode(m_pwd), ShareSettingDialog.this)) {
                    show_error(R.string.share_setting_save_failed);
                    m_result = SHARE_SETTING_RESULT.FAILED;
                    delay_dismiss();
                } else {
                    // The answer to this request arrives in on_result.
                    cancelable(false);
                    m_state = STATE.SETTING;
                    show_view();
                }
                
            }
        });
        // Sharing takes two steps: share_camera here, then on_share_camera_result sets group2 on
        // the camera.
        if (m_mode == ShareSettingModel.SHARE_AUTH_OPEN) {
			if (WebService.ERROR.NO_ERROR != WebService.share_camera(
					m_ipcam.sosocam_id, this)) {
				show_error(R.string.share_setting_save_failed);
				m_result = SHARE_SETTING_RESULT.FAILED;
				delay_dismiss();
			} else {
				cancelable(false);
				m_state = STATE.SETTING;
				show_view();
			}
		} else if (m_mode == ShareSettingModel.SHARE_AUTH_CLOSE) {
			// Unsharing follows the same two steps through on_disshare_camera_result.
			if (WebService.ERROR.NO_ERROR != WebService.disshare_camera(
					m_ipcam.sosocam_id, this)) {
				show_error(R.string.share_setting_save_failed);
				m_result = SHARE_SETTING_RESULT.FAILED;
				delay_dismiss();
			} else {
				cancelable(false);
				m_state = STATE.SETTING;
				show_view();
			}
		} else if (m_mode == ShareSettingModel.SHARE_PWD_SETTING) {
			m_state = STATE.ENTER_PWD;
            show_view();
        } else {
        	if(IPCam.ERROR.NO_ERROR != m_ipcam.set_params("save=1&reinit_guest=1&group2=" + m_group, this)) {
                show_error(R.string.share_setting_save_failed);
                m_result = SHARE_SETTING_RESULT.FAILED;
                delay_dismiss();
            } else {
                cancelable(false);
                m_state = STATE.SETTING;
                show_view();
            }		
		}
    }
    
    @Override
    public void on_result(IPCam ipcam, IPCam.ERROR error) {
        // The request has ended either way, so the user may close the dialog again.
        cancelable(true);
        if(error == IPCam.ERROR.NO_ERROR) {
            show_error(R.string.share_setting_save_success);
            // For AUDIO_AUTH_SETTING none of these branches match, so a success leaves m_result as
            // OTHERS.
            if (m_mode == ShareSettingModel.SHARE_PWD_SETTING) {
            	if(m_pwd.equals("")) {
                    m_result = SHARE_SETTING_RESULT.CLEAR_PWD_OK;
                } else {
                    m_result = SHARE_SETTING_RESULT.SET_PWD_OK;
                }
            } else if (m_mode == ShareSettingModel.SHARE_AUTH_OPEN) {
            	m_result = SHARE_SETTING_RESULT.SHARE_CAMERA_OK;
            } else if (m_mode == ShareSettingModel.SHARE_AUTH_CLOSE) {
            	m_result = SHARE_SETTING_RESULT.DISSHARE_CAMERA_OK;
            }
        } else {
            show_error(R.string.share_setting_save_failed);
            m_result = SHARE_SETTING_RESULT.FAILED;
        }
        // Both outcomes close the dialog after two seconds, which passes m_result to the listener.
        delay_dismiss();
    }

	@Override
	public void on_share_camera_result(WebService.ERROR error, String host, String camera_id, String guest_id) {
		if(error == WebService.ERROR.NO_ERROR) {
			if(IPCam.ERROR.NO_ERROR != m_ipcam.set_params("save=1&reinit_guest=1&group2=" + m_group, this)) {
				cancelable(true);
                show_error(R.string.share_setting_save_failed);
                m_result = SHARE_SETTING_RESULT.FAILED;
                delay_dismiss();
            } 
		}else {
			cancelable(true);
			show_error(R.string.share_setting_save_failed);
			m_result = SHARE_SETTING_RESULT.FAILED;
			delay_dismiss();
		}
	}
	@Override
	public void on_disshare_camera_result(WebService.ERROR error) {
		if(error == WebService.ERROR.NO_ERROR) {
			if(IPCam.ERROR.NO_ERROR != m_ipcam.set_params("save=1&reinit_guest=1&group2=" + m_group, this)) {
				cancelable(true);
                show_error(R.string.share_setting_save_failed);
                m_result = SHARE_SETTING_RESULT.FAILED;
                delay_dismiss();
            } 
		}else {
			cancelable(true);
			show_error(R.string.share_setting_save_failed);
			m_result = SHARE_SETTING_RESULT.FAILED;
			delay_dismiss();
		}
	}
}
