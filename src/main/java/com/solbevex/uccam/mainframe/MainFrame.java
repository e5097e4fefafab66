/*
 * Runs at startup as the container screen and sets up the camera layer. onCreate initialises
 * Storage, IPCamMgr and Wifi, marks the user valid in offline mode and registers as a login
 * listener. It then rebuilds the camera manager from the stored records, turns push off, embeds
 * CamListActivity and, on M and later, asks for missing permissions. The back key asks for
 * confirmation before exit(), and onDestroy also calls exit(). onResume restarts the camera
 * manager when it reports that it needs it.
 */
package com.solbevex.uccam.mainframe;

import android.Manifest;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.storage.CAMERA_INFO;
import com.sosocam.storage.Storage;
import com.sosocam.util.Wifi;
import com.sosocam.webservice.WebService;
import com.solbevex.uccam.R;
import com.solbevex.uccam.SoSoCamApplication;
import com.solbevex.uccam.jpush.MessagePush;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MainFrame extends ActivityGroup implements View.OnClickListener, WebService.Login_Listener {

    /**
     * Holds the decor view of the embedded activity started by launchActivity.
     */
    private LinearLayout container = null;
    private RadioButton m_last_button;

    private int PushFromFile;
    private TextView user_name;

    /**
     * Guards exit() so teardown runs once, even though both the exit dialog and onDestroy call it.
     */
    private boolean m_exit = false;

    public void setBackgroundColor() {
        FrameLayout layout = (FrameLayout) findViewById(R.id.main_layer_frame);
        layout.setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        Log.e("sosocam", "main create !!!!!");

        // init
            Storage.uccam = true;
            // Storage is initialised before get_cameras is read below, and IPCamMgr before
            // add_camera is called.
            Storage.init(getApplicationContext());
            IPCamMgr.init(getApplicationContext());
            Wifi.init(getApplicationContext());

            SoSoCamApplication.g_current_user_valid = true;
            SoSoCamApplication.g_offline_mode = true;

            WebService.add_login_listener(this);

        user_name = (TextView) findViewById(R.id.ivTitleName);

        registerMessageReceiver();  // used for receive msg

        Log.e("sosocam", "Storage.get_cameras().size()-->>" + Storage.get_cameras().size());
        // Each stored camera record becomes a manager camera, with its model, object id and cover
        // copied onto the IPCam fields.
        for (CAMERA_INFO info : Storage.get_cameras()) {
            IPCam ipcam = IPCamMgr.add_camera(info.getAlias(), info.getId(), info.getUser(), info.getPwd(), info.getHttps());
            ipcam.model = info.getModel();
            ipcam.sosocam_id = info.getObj_id();
            ipcam.cover = info.getCover();
        }

            // The stored "push" preference is read, then replaced with 0, and push mode is forced
            // to NEVER with push stopped.
            PushFromFile = getSharedPreferences("PushFile", Context.MODE_PRIVATE).getInt("push", 0);
        PushFromFile = 0;
        Storage.set_push_mode(Storage.PUSH_MODE.NEVER);
        MessagePush.stopPush(getApplicationContext());

        container = (LinearLayout) findViewById(R.id.container);
        m_last_button = (RadioButton) findViewById(R.id.rb_camera);
        launchActivity(CamListActivity.class);
        // The static instance is set once the embedded list is running, and onDestroy clears it
        // again.
        instance = this;
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Log.e("testsdk", "Build.VERSION.SDK_INT---->>" + android.os.Build.VERSION.SDK_INT);
            getPermissions();
        }
    }
    public static final String MESSAGE_RECEIVED_ACTION = "com.sosocam.jpush.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    public void registerMessageReceiver() {
        // The receiver is created and registered in onCreate and unregistered in onDestroy. On O
        // and later it is registered with RECEIVER_NOT_EXPORTED.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageReceiver, filter);
        }
    }

    public void unregisterMessageReceiver() {
        unregisterReceiver(mMessageReceiver);
    }

    private MessageReceiver mMessageReceiver;

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the MESSAGE_RECEIVED_ACTION broadcast is acted on, and all it does is log the
            // message and extras strings.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("Recv Broad Message: " + intent.getStringExtra(KEY_MESSAGE) + "Extras: " + intent.getStringExtra(KEY_EXTRAS));
                Log.e("sosocam", showMsg.toString());
            }
        }
    }


    /**
     * Replaces whatever is in the container with the started activity's window. Every embedded
     * screen is started under the same id "a".
     */
    private void launchActivity(Class<?> mclass) {
        container.removeAllViews();
        Intent intent = new Intent(this, mclass);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Window w = getLocalActivityManager().startActivity("a", intent);
        View view = w.getDecorView();
        container.addView(view, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting) {
            startActivity(new Intent(this, SettingActivity.class));
        }
    }

    public static MainFrame instance;

    /**
     * Clears the global user flags, logs out and stops login callbacks, then deinitialises Wifi
     * and IPCamMgr.
     */
    public void exit() {
        if (!m_exit) {
            Log.e("sosocam", "do exit");
            m_exit = true;
            SoSoCamApplication.g_offline_mode = false;
            SoSoCamApplication.g_current_user_valid = false;
            WebService.logout();
            WebService.remove_login_listener(this);

            Wifi.deinit();
            IPCamMgr.deinit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("main", "onPause----");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("main", "onStop");
    }

    @Override
    protected void onDestroy() {
        Log.e("sosocam", "main destroy !!!!!");
        Log.e("main", "main onDestroy !!!!!");
        super.onDestroy();
        // Unregistering here pairs with registerMessageReceiver in onCreate; calling it without a
        // prior registration would make unregisterReceiver throw.
        unregisterMessageReceiver();
        exit();
        instance = null;
    }


    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Each opening of the options menu goes straight to settings instead of showing a menu.
        startActivity(new Intent(MainFrame.this, SettingActivity.class));
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key events never reach super. Other keys are dispatched normally, but this method
        // still returns false for them.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) super.dispatchKeyEvent(event);

        // Only the first ACTION_DOWN of a back press opens the dialog; key-up events and
        // auto-repeats fall through and return false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {

            // The dialog has only a confirm button, so closing it any other way leaves the app
            // running.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialog));
            builder.setTitle(getString(R.string.tip)).setMessage(getString(R.string.exit_tip))
                    .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exit();
                            Log.e("sosocam", "quit !!!");
                            finish();
                        }
                    });
            builder.show();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("main", "main ----onResume");
        // Checked on every resume, including the first one after onCreate.
        if (IPCamMgr.need_restart()) {
            IPCamMgr.restart();
        }
    }

    /**
     * Request codes; getPermissions in this class only ever sends SDK_PERMISSION_FIRST_LAUNCH.
     */
    private final static int SDK_PERMISSION_FIRST_LAUNCH = 1001;
    private final static int SDK_PERMISSION_PICTURE = 1002;
    private final static int SDK_PERMISSION_RECORD = 1003;
    private final static int SDK_PERMISSION_ALBUM = 1004;

    /**
     * Collects only the permissions not yet granted. If only CAMERA is missing, the request
     * carries a one-element array, and nothing is requested when all are granted.
     */
    private void getPermissions() {
        ArrayList<String> permissionsList = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.RECORD_AUDIO);
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.CAMERA);
        // All permissions go in one request under the SDK_PERMISSION_FIRST_LAUNCH code,
        // whose result is ignored below.
        if (permissionsList.size() > 0) requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), SDK_PERMISSION_FIRST_LAUNCH);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes not listed here are handed to the default handling in super.
        switch (requestCode) {
            case SDK_PERMISSION_FIRST_LAUNCH:
                break;
            case SDK_PERMISSION_PICTURE:
                {
                    int res = grantResults[0];
                }
                break;
            case SDK_PERMISSION_RECORD:

                break;
            case SDK_PERMISSION_ALBUM:
                {
                    int res = grantResults[0];
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Required by WebService.Login_Listener; login status changes trigger nothing in this screen.
     */
    @Override
    public void on_login_status_changed() {

    }
}
