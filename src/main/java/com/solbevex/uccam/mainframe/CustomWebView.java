/*
 * Hosts a camera settings web page in a WebView and connects it to the camera through two
 * JavaScript bridges. onCreate maps the "type" extra to a message code and posts it to a one-shot
 * HandlerThread. There the asset page URL is built with the camera's connection query string, and
 * loadweb hands it back to the UI thread. Page scripts call IPCamAgent through "jscalljava" to
 * make camera HTTP requests, and get answers through get_resultsbyjava. Through "client" they read
 * the query string, change the password or close the screen. Navigation stays in the WebView only
 * for bundled asset pages.
 */
package com.solbevex.uccam.mainframe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sosocam.ipcam.IPCam;
import com.sosocam.ipcammgr.IPCamMgr;
import com.sosocam.storage.Storage;
import com.sosocam.util.HttpClient;
import com.sosocam.util.Tools;
import com.solbevex.uccam.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebView extends Activity {

    private WebView mwebView;
    private String url;

    /**
     * Message codes sent to m_handle as msg.what; handleMessage only has cases for WIFISET and
     * SET.
     */
    final int WIFISET = 12;
    final int PUSH = 13;
    final int SET = 14;

    private ImageView loadView;
    private AnimationDrawable animationDrawable;
    private ProgressBar my_progress;

    private Handler m_handle;
    private HandlerThread m_handlerThread = null;

    /**
     * Empty until camera_info runs on the handler thread; getQueryString returns whatever value it
     * last set.
     */
    String query_string = "";
    private IPCam m_ipcam;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_web_view);
        loadView = (ImageView) findViewById(R.id.web_loding);
        animationDrawable = (AnimationDrawable) loadView.getDrawable();
        animationDrawable.start();

        mwebView = (WebView) findViewById(R.id.my_web_view);
        WebSettings webSettings = mwebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置使用够执行JS脚本

        int  page = 0;
        // Exposes this activity to page scripts as "jscalljava", which makes its
        // @JavascriptInterface method IPCamAgent callable from JavaScript.
        mwebView.addJavascriptInterface(this, "jscalljava");

        my_progress = (ProgressBar) findViewById(R.id.web_progressBar);

        // The intent must carry a "type" extra, since equals is called on it directly; an
        // unmatched type leaves page at 0.
        String type = getIntent().getExtras().getString("type");
        if(type.equals("wifi_set")){
            page = WIFISET;
        } else if(type.equals("push")){
            page = PUSH;
        } else if(type.equals("camera_set") || type.equals("password_set")){
            page = SET;
        }

        String id = getIntent().getExtras().getString("ipcam_id");
        // m_ipcam is dereferenced on the next line and later by the bridge and the URL builders,
        // so the "ipcam_id" extra must name a camera the manager knows.
        m_ipcam = IPCamMgr.get_camera(id);
        // The "client" bridge gets the camera's user, password and ip, with ssl fixed at 0 and
        // port at 80, whatever the camera's own settings are.
        CustomWebView.WebAppInterface iface = new CustomWebView.WebAppInterface(m_ipcam.user(), m_ipcam.pwd(), 0, m_ipcam.ip(), 80);
        mwebView.addJavascriptInterface(iface, "client");

        mwebView.setWebViewClient(new WebViewClient() {
            //应用内页面在WebView中显示，其他页面在默认浏览器中显示
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in both branches means the WebView never loads a URL on its own:
                // asset pages are reloaded here, and anything else goes to an external viewer.
                if (is_app_page(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        // If no installed app handles ACTION_VIEW for the URL, the exception is
                        // only printed and the navigation is dropped.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("help", "onPageFinished");
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.e("help", "onLoadResource" + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("help", "onReceivedError" + errorCode);
            }
        });

        mwebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                my_progress.setProgress(newProgress);
                // The bar hides only at exactly 100, while the loading animation hides from 50 on;
                // at 60 the animation is gone but the bar still shows.
                if(newProgress == 100){
                    my_progress.setVisibility(View.GONE);
                }
                if(newProgress >= 50){
                    loadView.setVisibility(View.GONE);
                }
            }
        });

        // Building the URL happens on this background thread, and loadweb posts the result back,
        // because the WebView must only be touched on the UI thread.
        m_handlerThread = new HandlerThread("webset");
        m_handlerThread.start();

        m_handle = new Handler(m_handlerThread.getLooper()){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WIFISET:
                        loadweb(get_wifi_set_url());
                        break;
                    case SET:
                        loadweb(get_camera_set_url());
                        break;
                    // PUSH and the unmatched code 0 both land here, so no page is loaded for them.
                    default:
                        break;
                }
                // Quitting the looper after the first message makes the thread handle exactly one
                // message and then end.
                getLooper().quit();
            }
        };

        m_handle.sendEmptyMessage(page);
    }

    private static boolean is_app_page(String page_url) {
        return page_url != null
                && page_url.startsWith("file:///android_asset/")
                && !page_url.contains("..");
    }

    /**
     * Callable from any thread: the URL is captured as final and loaded inside a Runnable on the
     * UI thread.
     */
    private void loadweb(final String des_url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mwebView.loadUrl(des_url);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the thread if the activity is destroyed before the one queued message has been
        // handled.
        if (m_handlerThread != null && m_handlerThread.isAlive())
            m_handlerThread.quit();
        super.onDestroy();
    }

    /**
     * An inner class, so its bridge methods can reach query_string, m_ipcam and the activity's
     * intent; it is registered under the name "client".
     */
    public class WebAppInterface {
        public String user;
        public String pwd;
        public int ssl;
        public int port;
        public String host;


        public WebAppInterface(String user, String pwd, int ssl, String host, int port) {
            this.user = user;
            this.pwd = pwd;
            this.ssl = ssl;
            this.port = port;
            this.host = host;
        }

        @JavascriptInterface
        public String getQueryString() {
            Log.e("help", "getQueryString");
            return query_string;
        }

        @JavascriptInterface
        public void changePwd(String pwd) {
            Log.e("tonly", "changePwd--- 111");
            // After the manager update, Storage receives the password read back from m_ipcam, and
            // save_cameras writes the camera list out.
            IPCamMgr.update_camera_pwd(m_ipcam.camera_id(), pwd);
            Storage.update_camera_pwd(m_ipcam.camera_id(), m_ipcam.pwd());
            Storage.save_cameras();
            Log.e("tonly", "changePwd--- 222");
        }

        @JavascriptInterface
        public void exitWeb() {
            Log.e("tonly", "exit");
            // Only "wifi_set" returns result code 1 with the camera id under "camera_id"; other
            // types finish without setting a result.
            String type = getIntent().getExtras().getString("type");
            if (type.equals("wifi_set")) {
                String id = getIntent().getExtras().getString("ipcam_id");
                Intent intent = new Intent();
                intent.putExtra("camera_id", id);
                setResult(1, intent);
            }
            finish();
        }

    }

    /**
     * Called from page scripts and blocks on the HTTP GET with a 60000 timeout. A reply whose
     * "error" is 0 goes to operation_succeed. A null reply, a non-zero error, or a missing or
     * non-integer "error" goes to operation_failed, so each call ends in exactly one callback.
     */
    @JavascriptInterface
    public void IPCamAgent(String url, String cmd_mark) {
        Log.e("maverick", cmd_mark + ": " + url);
        JSONObject jobj = HttpClient.get_json(url, 60000);
        try {
            if (jobj != null) {
                if (jobj.getInt("error") == 0)
                    operation_succeed(jobj, cmd_mark);
                else
                    operation_failed(cmd_mark);
            } else {
                operation_failed(cmd_mark);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            operation_failed(cmd_mark);
        }
    }

    private String get_wifi_set_url() {
        String dev_url = "file:///android_asset/app/sosocam/wifi.html";
        dev_url += camera_info();
        Log.e("helpcam", "------get_wifi_set_url---------");
        return dev_url;
    }

    private String get_camera_set_url() {
        String setting_url = "file:///android_asset/app/uccam/setting.html";
        setting_url += camera_info();
        Log.e("helpcam", "------get_camera_setting_url-------");
        return setting_url;
    }

    /**
     * Uri.encode percent-encodes user and password, so a password "a b&c" becomes "a%20b%26c". For
     * host "cam", port 80 and user "admin" without https, the string starts
     * "?host=cam&port=80&user=admin&pwd=" and ends "&ssl=0&sys=0&lng=" plus the language code.
     */
    private String camera_info(String add) {
        // Also stored in `query_string`, so getQueryString hands the page the same parameters it
        // was loaded with. ssl is 1 only for https cameras.
        query_string = "?host=" + m_ipcam.ip()
                + "&port=" + m_ipcam.port()
                + "&user=" + Uri.encode(m_ipcam.user())
                + "&pwd=" + Uri.encode(m_ipcam.pwd())
                + "&ssl=" + (m_ipcam.https() ? 1 : 0)
                + "&sys=0"
                + "&lng=" + Tools.check_language();
        Log.e("hrobot", "-----camera_info---------query_string------");
        return query_string;
    }

    private String camera_info() {
        return camera_info("");
    }

    /**
     * Sends the camera's JSON reply to the page as get_resultsbyjava('1', cmd_mark, encoded JSON).
     * URLEncoder escapes quotes, so a single-quoted JS argument stays intact. Spaces become '+'
     * and are then rewritten to %20. {"a":"x y"} ends up as %7B%22a%22%3A%22x%20y%22%7D.
     */
    private void operation_succeed(final JSONObject obj, final String cmd_mark) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("web_loading 3", obj.toString() + ", " + cmd_mark);
                String str = obj.toString();
                String actResult = "";
                try {
                    actResult = URLEncoder.encode(str, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                actResult = actResult.replaceAll("\\+", "%20");
                Log.e("web_loading java4444", "javascript:get_resultsbyjava('1'," + "'" + cmd_mark + "'," + "'" + actResult + "')");
                final String js_fun = "get_resultsbyjava('1'," + "'" + cmd_mark + "'," + "'" + actResult + "')";
                // On Lollipop and later, third-party cookies and a software layer are set on the
                // WebView before each result is delivered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(mwebView, true);
                    mwebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                // KitKat and later run the call with evaluateJavascript; older versions fall back
                // to loading a "javascript:" URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mwebView.evaluateJavascript(js_fun, null);
                    Log.e("version", "-------evaluateJavascript------");
                } else {
                    mwebView.loadUrl("javascript:" + js_fun);
                    Log.e("version", "-------loadUrl------");
                }
            }
        });
    }

    private void operation_failed(final String cmd_mark) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("web_loading 4", "url failed, " + cmd_mark);
                String actResult = null;
                // actResult is null, so string concatenation passes the text 'null' as the third
                // argument, and '0' marks the failure.
                mwebView.loadUrl("javascript:get_resultsbyjava('0'," + "'" + cmd_mark + "'," + "'" + actResult + "')");
            }
        });
    }


}
