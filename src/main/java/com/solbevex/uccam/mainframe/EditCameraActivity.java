/*
 * Lets the user edit a saved camera's alias, user name, password and https flag. initView reads
 * the "camID" and "alias" extras, looks up the camera in IPCamMgr and fills the fields. The https
 * toggle only flips a local flag and its icon. saveAction applies everything to the manager, the
 * camera object and Storage, saves the camera list and finishes.
 */
package com.solbevex.uccam.mainframe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.storage.Storage;
import com.sosocam.util.Tools;
import com.solbevex.uccam.R;

public class EditCameraActivity extends Activity implements IPCam.reset_https_listener{
    EditText pwdEdit;
    EditText userEdit;
    Button saveBtn;

    ImageView HttpsSelect;

    String user = "";
    String alias = "";
    String pwd = "";
    String camID;

    IPCam m_ipcam;

    EditText aliasEdit;
    /**
     * The pending https choice; it reaches the camera and Storage only when saveAction runs.
     */
    boolean m_https;

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.save_btn) {
                saveAction();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_cam_edit_setting);

        initView();
    }

    private void initView() {
        aliasEdit = (EditText) findViewById(R.id.edit_alias);

        pwdEdit = (EditText) findViewById(R.id.edit_pwdText);
        userEdit = (EditText) findViewById(R.id.edit_user_editText);

        camID = getIntent().getExtras().getString("camID");
        alias = getIntent().getExtras().getString("alias");
        aliasEdit.setText(alias);

        saveBtn = (Button) findViewById(R.id.save_btn);

        m_ipcam = IPCamMgr.get_camera(camID);
        userEdit.setText(m_ipcam.user());
        pwdEdit.setText(m_ipcam.pwd());
        HttpsSelect = (ImageView) findViewById(R.id.https_button);
        m_https = m_ipcam.https();
        HttpsSelect.setImageResource(m_https ? R.drawable.select_on : R.drawable.select_off);

        saveBtn.setOnClickListener(onClick);
        HttpsSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_https = !m_https;
                HttpsSelect.setImageResource(m_https ? R.drawable.select_on : R.drawable.select_off);
            }
        });

        TextView title = (TextView) findViewById(R.id.ivTitleName);
        title.setText(R.string.edit_camera_title);
    }


    private void saveAction() {
        alias = aliasEdit.getText().toString();
        pwd = pwdEdit.getText().toString();
        user = userEdit.getText().toString();

        // An empty alias stops the save before anything is written. Empty user or password fields
        // are accepted as they are.
        if (alias.equals("")) {
            Tools.showLongToast(this, getString(R.string.input_alias_tip));
            return;
        }
        m_ipcam.set_alias(alias);
        IPCamMgr.update_camera_user(m_ipcam.camera_id(), user);
        IPCamMgr.update_camera_pwd(m_ipcam.camera_id(), pwd);
        // Storage is given the password read back from m_ipcam after the manager update.
        Storage.update_camera_pwd(m_ipcam.camera_id(), m_ipcam.pwd());
        // The camera is switched live only while it is connected, but the stored https flag is
        // written in every case.
        if(m_ipcam.status() == IPCam.CONN_STATUS.CONNECTED) {
            m_ipcam.reset_https(m_https, this);
        }

        Storage.update_camera_https(m_ipcam.camera_id(), m_https);
        Storage.update_camera_user(m_ipcam.camera_id(), user);

        Storage.update_camera_alias(camID, alias);
        // save_cameras runs after all the Storage updates, so a single write covers alias, user,
        // password and https.
        Storage.save_cameras();
        Tools.showLongToast(this, getString(R.string.edit_camera_ok));
        finish();
    }

    /**
     * The reset result is ignored, and saveAction finishes without waiting for this callback.
     */
    @Override
    public void on_reset_https_result(final IPCam cam, IPCam.ERROR err) {
    }
}
