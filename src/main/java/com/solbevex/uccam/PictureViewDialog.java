/*
 * Shows a titleless activity styled as a dialog for a push alert. onCreate parses the
 * notification's JSON extra, finds the managed camera whose id matches the one in the payload,
 * shows its alias, and keeps that camera's id and the alert text in JpushBundle. onClick then
 * either closes the activity or, on the yes button, passes that bundle to AlarmShowActivity and
 * closes. JpushBundle is the only state the two methods share.
 */
package com.solbevex.uccam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.util.Tools;

import java.util.ArrayList;

public class PictureViewDialog extends Activity {

    private LinearLayout view;

    private ArrayList<IPCam> list;

    /**
     * Holds CAMERAID and ALARMMESSAGE for the matched camera. It stays null when no camera
     * matches, and then the yes button does nothing.
     */
    private Bundle JpushBundle;

    private Intent JpushIntent;

    private Bitmap bitmap;

    public PictureViewDialog() {
        this.list = new ArrayList<>();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE has to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.icon_view_dialog);
        // Touching outside the window finishes the activity, so it behaves like a dialog that can
        // be dismissed.
        this.setFinishOnTouchOutside(true);
        this.getWindow().setBackgroundDrawableResource(android.R.color.white);
        this.view = this.findViewById(R.id.zoom_image_view_layout);
        TextView camera_id_show = this.view.findViewById(R.id.jpush_camera_id_show);
        if (this.getIntent() != null) {
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                String content = bundle.getString("cn.jpush.android.ALERT");
                String extra = bundle.getString("cn.jpush.android.EXTRA");
                Gson gson = new Gson();
                // Gson's fromJson returns null for a null extra, so a notification without a JSON
                // payload closes the activity here.
                JpushJson jpushini = gson.fromJson(extra, JpushJson.class);
                if (jpushini == null) {
                    this.finish();
                    return;
                }

                for (IPCam ipcam : IPCamMgr.get_cameras_list().values()) {
                    if (jpushini.cameraid == null || ipcam.camera_id() == null) {
                        this.finish();
                    }

                    try {
                        // Only the local id goes through Tools.replaceExceptonChar before it is
                        // compared with the payload id. The first match fills the bundle and ends
                        // the loop.
                        if (jpushini.cameraid.equals(Tools.replaceExceptonChar(ipcam.camera_id()))) {
                            this.JpushBundle = new Bundle();
                            this.JpushBundle.putString("CAMERAID", ipcam.camera_id());
                            this.JpushBundle.putString("ALARMMESSAGE", content);
                            camera_id_show.setText("alias: " + ipcam.alias());
                            break;
                        }
                    } catch (Exception e) {
                        this.finish();
                    }
                }
            }
        } else {
            this.finish();
        }

    }

    public void onClick(View v) {
        System.out.println(" onclick -->" + v.getId());
        switch (v.getId()) {
            case R.id.jpush_tips_no:
                this.finish();
                break;
            case R.id.jpush_tips_yes:
                this.JpushIntent = new Intent(this, AlarmShowActivity.class);
                // With no matched camera there is nothing to forward, so the yes button leaves the
                // activity open.
                if (this.JpushBundle == null) {
                    return;
                }

                this.JpushIntent.putExtras(this.JpushBundle);
                this.startActivity(this.JpushIntent);
                this.finish();
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
    }
}
