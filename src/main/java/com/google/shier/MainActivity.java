/*
 * Hosts a full-screen WebView app and connects the page to native features: push registration, a
 * paired watch, speech synthesis and recognition with wake-up, Wi-Fi setup, QR and NFC scanning,
 * volume control, WeChat sharing and a Bluetooth LE lock. onCreate either opens the activation
 * page or calls start(), which registers for push and starts a thread that waits until TokenID is
 * longer than 12 characters. That thread then calls SendMessage, which on the main thread loads
 * the main page with the token and initialises speech. The page calls native code through the
 * object it sees as "OhhApp", and native code answers by loading "javascript:" URLs through
 * handleWebview. Static fields such as mobView, mainHandler, TokenID and synthesizer are shared
 * with other classes, so they only work after onCreate and SendMessage have run.
 */
package com.google.shier;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.control.InitConfig;
import com.baidu.control.MyRecognizer;
import com.baidu.control.MySyntherizer;
import com.baidu.control.MyWakeup;
import com.baidu.control.NonBlockSyntherizer;
import com.baidu.listener.UiMessageListener;
import com.baidu.recognization.MessageStatusRecogListener;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.baidu.util.AutoCheckTTS;
import com.baidu.util.OfflineResource;
import com.baidu.wakeup.RecogWakeupListener;
import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.iflytek.cloud.SpeechRecognizer;
import com.mobvoi.android.common.ConnectionResult;
import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.common.api.ResultCallback;
import com.mobvoi.android.wearable.MessageApi;
import com.mobvoi.android.wearable.Node;
import com.mobvoi.android.wearable.NodeApi;
import com.mobvoi.android.wearable.Wearable;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private BroadcastReceiver receiver;
    private MobvoiApiClient client;
    private ImageView mImageView1;
    private ImageView mImageView2;
    private ProgressBar progressBar1;
    private SwipeRefreshLayout swipe_refresh_layout;
    private SpeechRecognizer mIat;
    private Timer timer;
    private TimerTask task;
    private float mPrevX;
    private float mPrevY;
    private IWXAPI wxapi;
    /**
     * Milliseconds subtracted from the current time to build the "audio.mills" recognition
     * parameter, so a session started after wake-up or a key press asks for audio from 300 ms
     * earlier; the parameter is only added while this is above zero.
     */
    private int backTrackInMs = 300;
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private boolean connected = false;
    /**
     * Lets the Wi-Fi setup result dialog appear only once per load of the WIFI_SET page; it is set
     * back to true only when the failure dialog is dismissed.
     */
    private boolean load_flag = true;
    /**
     * Records whether WebViewInit has run, so SendMessage does the full WebView setup only once
     * and later just reloads the main URL.
     */
    private boolean init_flag = false;
    /**
     * Fake progress that the timer task raises by one every 200 ms while progressBarFlag is set,
     * capped at 80, so the bar reaches 80 after 80 ticks or 16 seconds; it resets to 0 as soon as
     * the flag is cleared.
     */
    private int progressBarValue = 0;
    /**
     * Set while a recognised sentence is being sent to the server or while push-to-talk is held;
     * the timer task only animates the bar while it is true.
     */
    private boolean progressBarFlag = false;
    private boolean mImageView_flag = false;
    /**
     * Set by onReceivedError; pull-to-refresh reloads the main page only while it is set, and the
     * progress callback keeps the error image visible because of it.
     */
    private boolean mobView_error_flag = false;
    /**
     * Becomes 1 after a load error so the touch listener keeps pull-to-refresh working on any
     * page, not only on index.html; onRefresh sets it back to 0.
     */
    private int load_fail = 0;
    protected TtsMode ttsMode = TtsMode.MIX;
    protected String offlineVoice = "F";
    /**
     * Lock service UUID, null until BltLockInit builds it from the lock pass; every GATT service
     * lookup in this class uses it.
     */
    public static UUID CS_SVC_UUID;

    public static MainActivity instance = new MainActivity();
    /**
     * Static so the static helpers (handleWebview, OhhUnbind, Speak-related callers, IR helpers)
     * can drive the page; it is assigned in onCreate.
     */
    public static WebView mobView;
    /**
     * Push token prefixed with Config.token_type; code throughout treats a length above 12 as
     * "token ready" before sending it to the server or the watch.
     */
    public static String TokenID = "";
    public static String Host = "";
    private static int load_count = 0;
    /**
     * Bound to the main looper in onCreate; every static helper posts through it, so they must not
     * be called before onCreate has run.
     */
    public static Handler mainHandler;
    public static String dev_mac = "";
    public static boolean Kukong_Test_flag = false;
    /**
     * Captured once in start() from the music stream; SetVolume scales from it.
     */
    public static int maxVolume ;
    /**
     * Music volume captured in start(); RecoverVolume restores exactly this value, not the volume
     * from before the latest SetVolume.
     */
    public static int currentVolume ; //当前音量
    public static AudioManager mAudioManager;
    /**
     * Cached copy of the "Ohh_Notice" preference; Speak reads only this field, so the preference
     * must be loaded through GetNotice or SetNotice first.
     */
    static boolean NoticeSpeakFlag = false;
    public static String Theme = "theme_white";

    /**
     * Characteristic the lock notifies on; notifications for it are enabled in
     * onServicesDiscovered.
     */
    public static UUID CS_CHARACTERISTIC_TX_UUID =
            UUID.fromString("e093f3b5-00a3-a9e5-9eca-40026e0edc24");
    /**
     * Characteristic every command string is written to (status "b", unlock "o", auto-lock "s",
     * voice "v", normally-open "n").
     */
    public static UUID CS_CHARACTERISTIC_RX_UUID =
            UUID.fromString("e093f3b5-00a3-a9e5-9eca-40036e0edc24");
    BluetoothAdapter mBluetoothAdapter;
    BluetoothGatt Gatt;
    BluetoothManager bluetoothManager;
    /**
     * Pass the current GATT connection belongs to; BluetoothLockConnect compares the server pass
     * against it to decide whether to drop the connection, and the scan callback derives the
     * expected device name from it.
     */
    static String BluetoothPass = "40016e0edc24";
    /**
     * True between a connected and a disconnected state change; BluetoothLockConnect only reuses
     * the existing Gatt while it is true.
     */
    boolean BluetoothStatus = false;
    /**
     * Lock, voice and normally-open settings; they become the digits after the command letter in
     * the "b", "o" and related command strings.
     */
    boolean BluetoothLock = false;
    boolean BluetoothVoice = false;
    boolean BluetoothOpenset = false;
    /**
     * Pass received from the page; the checksums and name derivation read characters 0 to 11 and
     * BltLockInit reads from index 6, so it must be at least 12 characters long.
     */
    String BluetoothPassServer = "";

    /**
     * Created by initialTts and replaced each time SendMessage runs; Speak, handleJave, the
     * wake-up path and onDestroy all use this shared instance.
     */
    public static MySyntherizer synthesizer;
    protected MyWakeup myWakeup;
    protected MyRecognizer myRecognizer;

    /**
     * Created in initRecog on the main thread; the recogniser and wake-up listeners both report
     * through it into handleMsg.
     */
    protected Handler handler;
    /**
     * Set only when recognition starts from a wake-up, so handleJave reads the server reply aloud
     * once and then clears it; push-to-talk leaves it false.
     */
    private boolean speck_flag = false;
    private boolean first_flag = true;

    String tickerText = "This is ticker text.";
    String contentTitle = "This is content title.";
    String contentText = "This is content Text.";

    /**
     * Full startup after network checks: loads preferences and volume, registers push, waits for
     * the token, connects to the watch service, listens for watch requests and starts the progress
     * timer.
     */
    private void start() {
        // Loads the notice preference into NoticeSpeakFlag before anything can call Speak.
        GetNotice();

        {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);// 获取系统服务

            maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取系统最大音量
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取当前值

            Log.d("OhhTest","maxVolume="+maxVolume);
            Log.d("OhhTest","currentVolume="+currentVolume);
        }

        // Allows vendor push channels; the extra vendor settings apply only when
        // Config.manufacturers selects the Joky build.
        XGPushConfig.enableOtherPush(getApplicationContext(),true);
        if(Config.manufacturers == Config.Manufacturers_Joky){
            XGPushConfig.setHuaweiDebug(true);
            XGPushConfig.setMiPushAppId(getApplicationContext(), Config.xiaomi_AppId);
            XGPushConfig.setMiPushAppKey(getApplicationContext(), Config.xiaomi_AppKey);
        }
        // Registration is asynchronous; on success the callback overwrites TokenID with the prefix
        // plus the returned token, which can end the wait in the thread below.
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("OhhTest","+++ register push sucess. token:" + data);
                TokenID = Config.token_type + data.toString();
                Log.d("OhhTest","TokenID=" + TokenID);
            }
            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("OhhTest","+++ register push fail. token:" + data
                        + ", errCode:" + errCode + ",msg:" + msg);
            }
        });

        Log.d("OhhTest","Star");

        // Uses the token the push library already stores, so a device that registered before can
        // pass the length check without waiting for the callback.
        TokenID = Config.token_type + XGPushConfig.getToken(this);
        Log.d("OhhTest","TokenID=" + TokenID);

        CheckPermissions();

        // Polls every 100 ms until TokenID is longer than 12 characters, then calls SendMessage
        // once; it keeps polling for as long as the token stays short, and an interrupt only
        // prints a trace.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(TokenID.length() <= 12) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("OhhTest", "TokenID = " + TokenID);
                SendMessage("");
            }
        }).start();

        initClient();
        Log.i("OhhTest", "init client finished.");
        startService(new Intent(this,WearService.class));
        // Handles watch broadcasts that carry "receive" and no "send"; when the text asks for
        // "TokenID" and the token is ready, it sends the token to the watch.
        receiver = new BroadcastReceiver() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (!bundle.containsKey("send") && bundle.containsKey("receive")) {
                    if(bundle.getString("receive").contains("TokenID") && (TokenID.length() > 12)){
                        SendDataWear("TokenID" + TokenID);
                    }
                    Log.i("Ohh", "onReceive TokenID ");
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.mobvoi.android.test.FunctionTestActivity");
        registerReceiver(receiver, filter);
        Log.i("Ohh", "register receiver finished.");

        // Runs on the Timer thread, so it only changes the counter and leaves the view update to
        // handleprogressBar1, which posts to the main thread.
        task = new TimerTask() {
            public void run() {
                if(progressBarFlag) {
                    progressBarValue++;
                    if (progressBarValue >= 80) {
                        progressBarValue = 80;
                    }
                    handleprogressBar1(progressBarValue);
                }else{
                    progressBarValue = 0;
                }
            }
        };
        timer = new Timer();
        // No initial delay and a 200 ms period; onDestroy cancels this timer.
        timer.schedule(task, 0, 200);

    }

    /**
     * Builds the watch API client; connected becomes true only in onConnected, and until then
     * SendDataWear drops every message.
     */
    private void initClient() {
        client = new MobvoiApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(new MobvoiApiClient.ConnectionCallbacks() {

                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        Log.i("Ohh", "Mobile Service connected.");
                        connected = true;
                        if(TokenID.length() > 12){
                            SendDataWear("TokenID" + TokenID);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Log.e("Ohh", "Mobile Service connection suspended. cause " + cause);
                    }
                })
                .addOnConnectionFailedListener(new MobvoiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        Log.e("Ohh", "Mobile Service connection failed. result " + result);
                    }
                })
                .build();
        client.connect();
    }

    /**
     * A second instance that is not the task root finishes at once, before any setup, so its
     * myRecognizer stays null.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // WeChat API handle used later by Lockshare.
        wxapi = WXAPIFactory.createWXAPI(this, Config.wx_API);
        setContentView(R.layout.activity_main);
        // Must be assigned before start() or any static helper posts through it.
        mainHandler = new Handler(getMainLooper());

        progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
        mobView = (WebView) findViewById(R.id.webview);
        mImageView2 = (ImageView)findViewById(R.id.imageView2);
        mImageView1 = (ImageView)findViewById(R.id.imageView1);

        // When load_count is positive the two splash images are hidden right away, and
        // mImageView_flag records that they were hidden.
        if(load_count > 0){
            if(!mImageView_flag) {
                mImageView1.setVisibility(View.GONE);
                mImageView2.setVisibility(View.GONE);
                mImageView_flag = true;
            }
        }

        // Startup goes on only when NetUtil.checkNetwork returns false; on Wi-Fi, an SSID
        // containing "OhhActivation_" that is exactly 22 characters long (the 14-character prefix
        // plus 8 more) opens the activation page instead of running start().
        if (!NetUtil.checkNetwork(this,mobView)) {
            if(NetUtil.isWiFiActive(this) == true) {
                EspWifiAdminSimple mWifiAdminSimple = new EspWifiAdminSimple(this);
                String apSsid = mWifiAdminSimple.getWifiConnectedSsid();
                if (apSsid.contains("OhhActivation_") && (apSsid.length() == 22)) {
                    WebViewInit(Config.activation_url);
                }else{
                    start();
                }
            }else {
                start();
            }
        }
    }

    /**
     * Resends the token to the watch on each resume when it is ready.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onResume() {
        Log.d("OhhTest","onResume");
        if(TokenID.length() > 12){
            SendDataWear("TokenID" + TokenID);
        }
        super.onResume();

        // When SmartConfigActivity has set NextFlag, this resume clears it and returns before the
        // Kukong manager's onResume is called.
        if(SmartConfigActivity.NextFlag == true){
            SmartConfigActivity.NextFlag = false;
            return;
        }

        Kukong.mKKACManager.onResume();
    }

    @Override
    public void onNewIntent(Intent intent){
        String uid = Nfc.getId(intent);
        Log.d("Ohh2",uid);
        mobView.loadUrl("javascript:OhhNfc('" + uid + "')");
    }

    /**
     * Reads the wake-up preference from the private "Ohh_Awaken" file; it is false when never set.
     */
    private boolean GetAwaken() {
        SharedPreferences sp = getSharedPreferences("Ohh_Awaken", MODE_PRIVATE);
        boolean flag = sp.getBoolean("flag", false);
        return flag;
    }

    /**
     * commit writes synchronously, so the value is stored before SendMessage or the page reads it
     * again.
     */
    private void SetAwaken(boolean flag) {
        SharedPreferences sp = getSharedPreferences("Ohh_Awaken", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("flag", flag);
        editor.commit();
    }

    /**
     * Refreshes the static NoticeSpeakFlag from storage (default false) and returns it, so the
     * getter also updates the cache.
     */
    private boolean GetNotice() {
        SharedPreferences sp = getSharedPreferences("Ohh_Notice", MODE_PRIVATE);
        NoticeSpeakFlag = sp.getBoolean("flag", false);
        return NoticeSpeakFlag;
    }

    /**
     * Updates the cache and storage together so Speak follows the new setting at once.
     */
    private void SetNotice(boolean flag) {
        SharedPreferences sp = getSharedPreferences("Ohh_Notice", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("flag", flag);
        NoticeSpeakFlag = flag;
        editor.commit();
    }

    /**
     * Callable from any thread; does nothing while notices are off, otherwise speaks on the main
     * thread through the shared synthesizer, which must already be created by initialTts.
     */
    public static void Speak(final String text){
        if(NoticeSpeakFlag == true) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("OhhTest","MainActivity.synthesizer.speak");
                    synthesizer.speak(text);
                }
            });
        }
    }

    /**
     * Shows a short toast from any thread by posting to the main thread.
     */
    public void handleResult(final String result)
    {
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                Toast.makeText(getApplicationContext(),result,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * WebView calls must run on the UI thread, so BLE callbacks and other classes route
     * "javascript:" URLs through here.
     */
    public static void handleWebview(final String cmd)
    {
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                mobView.loadUrl(cmd);
            }
        });
    }

    /**
     * Runs after a server reply: speaks it only when the recognition came from a wake-up, then
     * asks the page to refresh its state if the user page is showing.
     */
    private void handleJave(final String cmd)
    {
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                if(speck_flag == true) {
                    synthesizer.speak(cmd);
                    speck_flag = false;
                }
                if(mobView.getUrl().contains(Config.main_user)) {
                    mobView.loadUrl("javascript:UpdateState()");
                }
            }
        });
    }

    ////////////百度语音合成相关开始/////////////////////////////////////
    protected OfflineResource createOfflineResource(String voiceType) {
        // Stays null when the OfflineResource constructor throws IOException; the exception is
        // only printed.
        OfflineResource offlineResource = null;
        try {
            offlineResource = new OfflineResource(this, voiceType);
        } catch (IOException e) {
            // IO 错误自行处理
            e.printStackTrace();
        }
        return offlineResource;
    }

    /**
     * Speaker 0, volume 9, speed 6 and pitch 5 are passed as strings; the mix mode prefers online
     * synthesis on fast networks, and both offline model paths come from the resource for
     * offlineVoice.
     */
    protected Map<String, String> getTtsParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(SpeechSynthesizer.PARAM_SPEAKER, "0");
        params.put(SpeechSynthesizer.PARAM_VOLUME, "9");
        params.put(SpeechSynthesizer.PARAM_SPEED, "6");
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");
        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK);

        OfflineResource offlineResource = createOfflineResource(offlineVoice);
        params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, offlineResource.getTextFilename());
        params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, offlineResource.getModelFilename());

        return params;
    }

    protected void initialTts() {
        LoggerProxy.printable(true); // 日志打印在logcat中
        // Synthesizer UI messages are delivered on mainHandler.
        UiMessageListener listener =  new UiMessageListener(mainHandler);

        Map<String, String> params = getTtsParams();

        // appId appKey secretKey 网站上您申请的应用获取。注意使用离线合成功能的话，需要应用中填写您app的包名。包名在build.gradle中获取。
        InitConfig initConfig = new InitConfig(Config.baidu_appId, Config.baidu_appKey, Config.baidu_secretKey, ttsMode, params, listener);

        // Checks the synthesis setup in the background; a message with what 100 carries the
        // checker, whose debug output is read while holding its lock.
        AutoCheckTTS.getInstance(getApplicationContext()).check(initConfig, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheckTTS autoCheck = (AutoCheckTTS) msg.obj;
                    synchronized (autoCheck) {
                        autoCheck.obtainDebugMessage();
                    }
                }
            }
        });

        // Replaces the shared synthesizer each time SendMessage runs; its events are posted to
        // mainHandler.
        synthesizer = new NonBlockSyntherizer(this, initConfig, mainHandler); // 此处可以改为MySyntherizer 了解调用过程
    }
    /////////////百度语音合成相关结束////////////////////////////////////

    private void SendMessage(String cmd) {
        // Does the work on the main thread: the first call sets up the WebView with the main URL
        // plus the token, later calls only reload it; each call then recreates the synthesizer and
        // recogniser and restarts wake-up when the saved flag is on.
        mainHandler.post(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void run() {
                if(init_flag == false) {
                    WebViewInit(Config.main_url + TokenID);
                    Log.d("OhhTest", "TokenID = " + TokenID);
                    init_flag = true;
                }else {
                    mobView.loadUrl(Config.main_url + TokenID);
                    Log.d("OhhTest","TokenID = " + TokenID);
                }

                initialTts();
                initRecog();
                if(GetAwaken() == true) {
                    baidu_awaken_start();
                }
            }
        });
    }

    /**
     * Requests only the listed permissions not yet granted, with request code 123;
     * onRequestPermissionsResult takes no action for that code.
     */
    private void CheckPermissions( ) {
        String[] permissions = {Manifest.permission.RECORD_AUDIO,Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,Manifest.permission.READ_PHONE_STATE,Manifest.permission.
                WRITE_EXTERNAL_STORAGE,Manifest.permission.MODIFY_AUDIO_SETTINGS,Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.CHANGE_WIFI_STATE
        };
        List<String> toApplyList = new ArrayList<String>();

        for (String perm: permissions){
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
            }
        }
        // The array is sized to the list so toArray fills it in place.
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()){
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }
    }

    ////////////百度语音识别相关开始/////////////////////////////////////
    protected void handleMsg(Message msg) {
        // Wake-up success: stops any speech, plays the wake sound (the player releases itself when
        // done), tells the page recording started and marks the reply to be spoken.
        if (msg.what == RecogWakeupListener.STATUS_WAKEUP_SUCCESS) { // 唤醒结束处理
            synthesizer.stop();
            MediaPlayer mp = MediaPlayer.create(MainActivity.this, R.raw.awaken);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
            mp.setVolume(1f, 1f);

            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("accept-audio-volume", false);
            // The "vad" and "pid" values are passed to the recogniser unchanged and match those
            // used by RecognitionKeyDown.
            params.put("vad", "dnn");
            params.put("pid", 1536);
            if (backTrackInMs > 0) { // 方案1， 唤醒词说完后，直接接句子，中间没有停顿。 backTrackInMs 大于0.
                // 此处 开始正常录音识别
                params.put("audio.mills", System.currentTimeMillis() - backTrackInMs);
            }
            mobView.loadUrl("javascript:OhhRecognitionStart()");
            speck_flag = true;
            // Any running session is cancelled before a new one starts, so a late result from the
            // old session cannot arrive.
            myRecognizer.cancel();
            myRecognizer.start(params);
        }

        if (msg.what == MessageStatusRecogListener.STATUS_STOPPED){
            Log.i("OhhTest", "STATUS_STOPPED");
        }

        // A finished session hides the page's recording indicator, then the message text decides
        // the outcome.
        if (msg.what == MessageStatusRecogListener.STATUS_FINISHED){
            Log.i("OhhTest", "STATUS_FINISHED");
            mobView.loadUrl("javascript:OhhRecognitionStop()");
            if(msg.obj != null) {
                String line = msg.obj.toString();
                try {
                    // An error result stops the reply from being spoken and, when the progress bar
                    // is active, stops it, refreshes the user page and hides the bar with the
                    // value 100.
                    if (line.indexOf("识别错误") >= 0) {
                        speck_flag = false;
                        if (progressBarFlag == true) {
                            progressBarFlag = false;
                            if(mobView.getUrl().contains(Config.main_user)) {
                                mobView.loadUrl("javascript:UpdateState()");
                            }
                            handleprogressBar1(100);
                        }
                        return;
                    }
                    if (line.indexOf("原始json") < 0) { //不是json数据，返回
                        return;
                    }
                    // Keeps the text between the first two full-width closing quotes; for a
                    // ”hello” b the result is hello. If there is no second quote, substring(0, -1)
                    // throws and the catch returns.
                    line = line.substring(line.indexOf("”") + 1);
                    line = line.substring(0, line.indexOf("”"));
                }catch (Exception e){
                    return;
                }
                Log.i("OhhTest", line);
                try {
                    // The sentence is URL-encoded as UTF-8 so it can go into the query string.
                    final String encoded = URLEncoder.encode(line, "utf-8");
                    // The HTTP call runs off the main thread; progressBarFlag lets the timer
                    // animate while it waits, then the bar goes to 99, stays 200 ms and hides at
                    // 100 before the reply is toasted and passed to handleJave.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("Ohh","TokenID=" + TokenID);
                            progressBarFlag = true;
                            final String msg = Http.Get(Config.text_api_url + "?tokenid=" + TokenID + "&text=" + encoded );
                            Log.d("OhhTest","TokenID = " + TokenID);
                            handleprogressBar1(99);
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                speck_flag = false;
                            }
                            progressBarFlag = false;
                            handleprogressBar1(100);
                            handleResult(msg);
                            handleJave(msg);

                        }
                    }).start();
                }catch (UnsupportedEncodingException ex){
                    speck_flag = false;
                    ex.printStackTrace();
                }
            }else{
                progressBarFlag = false;
                speck_flag = false;
            }
        }
    }

    protected void initRecog() {
        // 2. 初始化回调
        handler = new Handler() {
            // 主要用于回调结果的处理
            @Override
            public void handleMessage(Message msg) {
                // The base handling runs first, then every recogniser and wake-up status goes to
                // handleMsg.
                super.handleMessage(msg);
                handleMsg(msg);
            }
        };

        // 3. 初始化识别引擎
        if (myRecognizer != null) {
            // SendMessage can run more than once, so the old recogniser is stopped and released
            // before a new one replaces it.
            myRecognizer.stop();
            myRecognizer.release();
        }
        MessageStatusRecogListener recogListener = new MessageStatusRecogListener(handler);
        myRecognizer = new MyRecognizer(this, recogListener);

        // 4.  初始化唤醒
        if (myWakeup != null) {
            // The old wake-up engine is released the same way before it is replaced.
            myWakeup.stop();
            myWakeup.release();
        }
        // Shares the same handler, so wake-up success and recognition status both reach handleMsg.
        RecogWakeupListener wakeupListener = new RecogWakeupListener(handler);
        myWakeup = new MyWakeup(this, wakeupListener);
    }

    /**
     * Starts listening for the wake word with the keyword file from assets; myWakeup must already
     * exist from initRecog.
     */
    private void baidu_awaken_start(){
        Map<String, Object> params = new HashMap<String, Object>();
        String WakeUp_path = "assets:///WakeUp.bin";
        params.put("kws-file", WakeUp_path);
        myWakeup.start(params);
    }

    /**
     * Stops wake-up listening only; the saved preference is changed separately by the caller.
     */
    protected void baidu_awaken_stop(){
        myWakeup.stop();
    }
    ////////////百度语音识别相关结束////////////////////////////////////

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    void SendDataWear(String data){
        // Messages sent before the watch client connects are dropped with a log line, not queued.
        if (connected == false) {
            Log.i("Ohh", "discard a request, connect : " + connected);
            return;
        }
        // The text is sent as UTF-8 bytes to every connected node on the "/function/message" path.
        final byte[] sendData = data.getBytes(StandardCharsets.UTF_8);
        // Both node lookup and sending are asynchronous, so the log line below is written before
        // any send completes.
        Wearable.NodeApi.getConnectedNodes(client)
                .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        Log.d("Ohh", "send message with nodes (" + getConnectedNodesResult.getNodes().size() + ") " + getConnectedNodesResult.getNodes());
                        for (final Node node : getConnectedNodesResult.getNodes()) {
                            Wearable.MessageApi.sendMessage(client, node.getId(),
                                    "/function/message", sendData)
                                    .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                                        @Override
                                        public void onResult(MessageApi.SendMessageResult result) {
                                            result.getStatus().isSuccess();
                                        }
                                    });
                        }
                    }
                });
        Log.i("Ohh", "send a message.");
    }

    /**
     * Called from the Timer thread and worker threads, so the view change is posted to the main
     * thread; 100 or more hides the bar, anything lower shows it at that value.
     */
    private void handleprogressBar1(final int value)
    {
        mainHandler.post(new Runnable()
        {
            @TargetApi(Build.VERSION_CODES.N)
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void run()
            {
                if(value >= 100){
                    progressBar1.setVisibility(View.GONE);
                }else {
                    progressBar1.setVisibility(View.VISIBLE);
                    progressBar1.setProgress(value);
                }
            }
        });
    }

    /**
     * True only when an active network exists and its type is Wi-Fi; no active network gives
     * false.
     */
    public static boolean isWiFi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = manager.getActiveNetworkInfo();

        //WIFI是否已连接
        if (wifiNetworkInfo != null && wifiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true for a 5 GHz link; above Lollipop the frequency comes from the connection,
     * otherwise from the scan result whose SSID matches.
     */
    public static boolean isWifi5G(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        int frequency = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            frequency = wInfo.getFrequency();
        } else {
            String wifiSSID = wInfo.getSSID();
            // The SSID is reported in double quotes, so two characters or fewer means no name; the
            // quotes are then cut off before comparing with scan results.
            if(wifiSSID == null || wifiSSID.length() <= 2) {
                frequency = 0;
            }else {
                wifiSSID = wifiSSID.substring(1, wifiSSID.length() - 1);
                List<android.net.wifi.ScanResult> wifiList = wifiManager.getScanResults();
                for (final android.net.wifi.ScanResult result : wifiList) {
                    if (result.SSID.equals(wifiSSID)) {
                        frequency = result.frequency;
                        break;
                    }
                }
            }
        }
        // Open range 4900 to 5900 MHz: 2412 gives false, 5180 gives true, and 0 (no match found)
        // gives false.
        return frequency>4900 && frequency<5900;
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect; the bitmap is recycled only when
     * asked, after it has been compressed.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Only request code 2 (location for the lock) is handled, and only the first result is
     * checked: granted goes on to connect, refused sends the page back.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("OhhTest","onRequestPermissionsResult" +requestCode + " " + permissions + " " +grantResults);
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                BluetoothLockConnect();
            } else {
                mobView.goBack();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("OhhTest","onActivityResult" + requestCode + " " + resultCode);
        // Code 1 is the Bluetooth enable request from BluetoothLockInit; after it is turned on,
        // location is checked again on Android M and later and requested with code 2 so
        // onRequestPermissionsResult can finish the connection.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Log.i("OhhTest","蓝牙已打开");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                        Log.d("OhhTest", "ActivityCompat.requestPermissions");
                        return;
                    }
                }
                BluetoothLockConnect();
            } else if (resultCode == RESULT_CANCELED) {
                Log.i("OhhTest", "取消打开");
                handleResult("开启蓝牙才能正常使用该功能");
                mobView.goBack();
            }
            return;
        }
        // Other results go to the QR scanner; content containing "QM" and exactly 14 characters
        // long has its first two characters removed and the remaining 12 passed to the page's
        // getSerialNumber.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, "取消扫描", Toast.LENGTH_LONG).show();
            } else if (result.getContents().contains("QM") && (result.getContents().length() == 14)) {
                Toast.makeText(this, "扫描成功:" + result.getContents().substring(2), Toast.LENGTH_LONG).show();
                handleWebview("javascript:getSerialNumber('" + result.getContents().substring(2) + "')");
            } else {
                Toast.makeText(this, "二维码错误", Toast.LENGTH_LONG).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back is always consumed: outside the main and user pages the page handles it through
     * OhhBackJS, on those pages the home screen is opened instead of finishing the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("Ohh",mobView.getUrl());
            if((mobView.getUrl().contains(Config.main_url) == false) &&
               (mobView.getUrl().contains(Config.main_user) == false)){
                mobView.loadUrl("javascript:OhhBackJS()");
            }else{
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the token in a long toast and asks the page to unbind; it must run on the main thread
     * because it touches the WebView directly.
     */
    public static void OhhUnbind(Context context) {
        Toast.makeText(context,"111:" + TokenID,Toast.LENGTH_LONG).show();
        mobView.loadUrl("javascript:OhhUnbind()");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void WebViewInit(String url){
        // Set here as well, so a WebView first set up from the activation page is not set up again
        // by SendMessage.
        init_flag = true;
        // Whether cached disk files are also removed depends on WelcomeActivity.clear_flag.
        mobView.clearCache(WelcomeActivity.clear_flag);
        if(WelcomeActivity.clear_flag) {
            Log.d("OhhTest","mobView.clearCache clear");
        }

        WebSettings settings = mobView.getSettings();
        settings.setSupportZoom(true);
        settings.setTextZoom(100);
        settings.setJavaScriptEnabled(true); // 开启 JavaScript 支持
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        // 设置默认编码
        settings.setDefaultTextEncodingName("utf-8");

        settings.setNeedInitialFocus(true);
        settings.setJavaScriptEnabled(true);
        // 1024*1024*8 gives an 8 MiB application cache, stored in the app's cache directory.
        settings.setAppCacheMaxSize(1024*1024*8);
        // 设置缓存路径
        String appCachePath = getApplication().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mobView.loadUrl(url);
        // Exposes DemoJavaScriptInterface to the page as "OhhApp"; only its methods marked
        // @JavascriptInterface can be called from the page.
        mobView.addJavascriptInterface(new DemoJavaScriptInterface(), "OhhApp");

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setRefreshing(false);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the main page only after a load error; otherwise it just
                // stops the spinner.
                mImageView_flag = false;
                if(mobView_error_flag == true) {
                    mobView.loadUrl(Config.main_url + TokenID);
                    mobView_error_flag = false;
                }else {
                    swipe_refresh_layout.setRefreshing(false);
                }
                load_fail = 0;
            }
        });

        // Pull-to-refresh is only allowed on index.html or after a load error; a horizontal drag
        // over 70 px turns it off, a downward pull over 100 px at scroll 0 turns it on, and
        // lifting the finger turns it on again. For dx 80 it is off; for dx 20, dy 150 at the top
        // it is on.
        mobView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if(mobView.getUrl().contains("index.html") == false && load_fail != 1){
                    swipe_refresh_layout.setEnabled(false);
                    return false;
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    mPrevX = event.getX();
                    mPrevY = event.getY();
                }
                if (action == MotionEvent.ACTION_MOVE) {
                    float dx = Math.abs(event.getX() - mPrevX);
                    if (dx > 70.0f) {
                        swipe_refresh_layout.setEnabled(false);
                        mobView.requestDisallowInterceptTouchEvent(true);
                    }else {
                        if (mobView.getScrollY() == 0 && Math.abs(event.getY() - mPrevY) > 100.0f) {
                            swipe_refresh_layout.setEnabled(true);
                        } else {
                            swipe_refresh_layout.setEnabled(false);
                        }
                    }
                }
                if (action == MotionEvent.ACTION_UP) {
                    mobView.requestDisallowInterceptTouchEvent(false);
                    swipe_refresh_layout.setEnabled(true);
                }
                // Returning false lets the WebView still receive every touch.
                return false;
            }
        });

        mobView.setWebViewClient(new WebViewClient() {
            // Any load error shows the 404 image and marks the page as failed so pull-to-refresh
            // can reload it.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                load_fail = 1;
                mobView_error_flag = true;
                mImageView_flag = true;
                mImageView1.setImageResource(R.drawable.m404);
                mImageView1.setVisibility(View.VISIBLE);
                mImageView2.setVisibility(View.GONE);
                Log.d("Ohh", "errorCode = " + errorCode + "description:" + description + " url:" + failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                swipe_refresh_layout.setRefreshing(false);
                CookieManager cookieManager = CookieManager.getInstance();
                Log.d("Ohh", "Cookies = " + cookieManager.getCookie(url));
                // Writes cookies to persistent storage after each page so the login survives a
                // restart.
                cookieManager.flush();
                Log.d("Ohh", "load_count = " + load_count + " url:" + mobView.getUrl());
                super.onPageFinished(view, url);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                // Only the main and activation hosts stay in this WebView; a URL with no host, or
                // any other host, is opened by another app.
                if (host != null && (host.equals(Uri.parse(Config.main_url).getHost()) || host.equals(Uri.parse(Config.activation_url).getHost()))) {
                    view.loadUrl(url); //  使用当前WebView处理跳转
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); // 其他网站交给浏览器打开，不带 OhhApp 接口
                }
                return true; //true表示此事件在此处被处理，不需要再广播
            }
        });

        mobView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes long presses so the WebView shows no context menu or text selection.
                return true;//Do nothing
            }
        });

        mobView.setWebChromeClient(new WebChromeClient() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d("Ohh","newProgress:" + newProgress);
                // At 100 the splash and progress views are hidden, the token is sent to the watch
                // again, and the result of the Wi-Fi setup page is shown; any other finished page
                // runs the update check.
                if (newProgress >= 100) {
                    if(mobView_error_flag == true) {
                        mImageView1.setVisibility(View.VISIBLE);
                    }else{
                        mImageView1.setVisibility(View.GONE);
                    }
                    mImageView2.setVisibility(View.GONE);
                    progressBar1.setVisibility(View.GONE);
                    swipe_refresh_layout.setRefreshing(false);
                    if(TokenID.length() > 12){
                        SendDataWear("TokenID" + TokenID);
                    }
                    Log.d("OhhTest","onProgressChanged:" + mobView.getUrl());
                    if (mobView.getUrl().contains(Config.activation_url + "/WIFI_SET")) {
                        if(!load_flag) return;
                        load_flag = false;
                        // The page title tells the result: "Success" exits the whole process after
                        // the dialog, any other title goes back and sets load_flag again so the
                        // next attempt shows a dialog.
                        if(mobView.getTitle().contains("Success")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage("网络配置成功");
                            builder.setTitle("");
                            builder.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            System.exit(0);
                                        }
                                    });

                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    System.exit(0);
                                }
                            });
                            builder.create().show();

                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setMessage("网络配置失败");
                            builder.setTitle("");
                            builder.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                                        public void onClick(DialogInterface dialog, int which) {
                                            mobView.goBack();
                                            load_flag = true;
                                        }
                                    });
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mobView.goBack();
                                    load_flag = true;
                                }
                            });

                            builder.create().show();
                        }
                    }else {
                        Update update = new Update();
                        update.Start(MainActivity.this);
                    }
                }else{
                    // Below 100 the WebView's own progress drives the same bar that the timer task
                    // uses.
                    progressBar1.setVisibility(View.VISIBLE);
                    progressBar1.setProgress(newProgress);
                }
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
            }
        });
    }

    /**
     * Methods the page calls through "OhhApp"; the WebView runs them on its own bridge thread,
     * which is why some of them post UI work to mainHandler.
     */
    class DemoJavaScriptInterface {
        @JavascriptInterface
        public void SmartLock(String data)
        {
            Log.d("OhhTest","SmartLock");
        }

        /**
         * Any text containing "on" turns notices on; "off" does not contain it and turns them off.
         */
        @JavascriptInterface
        public void SetNoticeUpFlag(String data) {
            Log.d("OhhTest","SetNoticeUpFlag");
            if(data.contains("on")) {
                SetNotice(true);
            }else{
                SetNotice(false);
            }
        }

        /**
         * Reads from storage again and so also refreshes the cached flag.
         */
        @JavascriptInterface
        public String GetNoticeUpFlag() {
            Log.d("OhhTest","GetNoticeUpFlag");
            if(GetNotice() == true){
                return "on";
            }
            return "off";
        }

        /**
         * When enabling, the preference is saved before listening starts; when disabling,
         * listening stops first.
         */
        @JavascriptInterface
        public void SetAwakenUpFlag(String data) {
            Log.d("OhhTest","SetAwakenUpFlag");
            if(data.contains("on")) {
                SetAwaken(true);
                baidu_awaken_start();
            }else{
                baidu_awaken_stop();
                SetAwaken(false);
            }
        }

        @JavascriptInterface
        public String GetAwakenUpFlag() {
            Log.d("OhhTest","GetAwakenUpFlag");
            if(GetAwaken() == true){
                return "on";
            }
            return "off";
        }

        /**
         * Push-to-talk: vibrates, stops speech and starts a fresh session with the same settings
         * as the wake-up path, but leaves speck_flag alone, so the reply is toasted and not
         * spoken.
         */
        @JavascriptInterface
        public void RecognitionKeyDown() {
            Log.d("Ohh","RecognitionKeyDown");
            VibratorUtil.Vibrate(MainActivity.this);
            synthesizer.stop();
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("accept-audio-volume", false);
            params.put("vad", "dnn");
            params.put("pid", 1536);
            if (backTrackInMs > 0) { // 方案1， 唤醒词说完后，直接接句子，中间没有停顿。 backTrackInMs 大于0.
                // 此处 开始正常录音识别
                params.put("audio.mills", System.currentTimeMillis() - backTrackInMs);
            }
            myRecognizer.cancel();
            myRecognizer.start(params);

            // Starts the timer's fake progress while the user is speaking.
            progressBarFlag = true;
        }

        /**
         * Ending the recording lets the recogniser send STATUS_FINISHED, which handleMsg
         * processes.
         */
        @JavascriptInterface
        public void RecognitionKeyUp() {
            Log.d("Ohh","RecognitionKeyUp");
            myRecognizer.stop();
        }

        @JavascriptInterface
        public void RtspPlayer(String data) {
            // The stream URL is passed through a static field, so it must be set before the
            // activity starts.
            AtspPlayerActivity.url = data;
            Intent intent = new Intent(MainActivity.this, AtspPlayerActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void MessageHistory()
        {
            Log.d("OhhTest","MessageHistory");
        }

        /**
         * A missing or empty username leaves Host unchanged, but theme is always overwritten, with
         * an empty string when absent because optString returns "" for missing keys.
         */
        @JavascriptInterface
        public void Login(String data)
        {
            Log.d("OhhTest","Login:" + data);
            try {
                JSONObject object = new JSONObject(data);
                String mHost = object.optString("username");
                String mTheme = object.optString("theme");
                if(!"".equals(mHost)) {
                    Host = mHost;
                }
                Theme = mTheme;
                Log.d("OhhTest", "Login:" + Host);
                Log.d("OhhTest", "theme:" + Theme);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets the host and device MAC used by Kukong, initialises it and opens its activity.
         */
        @JavascriptInterface
        public void HostName(String name,String mac)
        {
            Log.d("OhhTest","HostName:" + name + " dev_mac:" + mac);
            Host = name;
            dev_mac = mac;
            Kukong.Init(MainActivity.this,Host);
            Intent intent = new Intent(MainActivity.this, KukongActivity.class);
            startActivity(intent);
        }

        /**
         * Checks in order: Wi-Fi connected, location permission, not a 5 GHz link; each failure
         * shows a dialog or a request and returns.
         */
        @JavascriptInterface
        public void WifiCfg(String data)
        {
            Log.d("OhhTest","WifiCfg:");
            if(isWiFi(MainActivity.this) == false) {
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setTitle("").setMessage("请开启手机WIFI，再配置网络")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.getWindow().setGravity(Gravity.CENTER);
                WindowManager.LayoutParams params =  dialog.getWindow().getAttributes();
                params.alpha=0.95f;
                dialog.getWindow().setAttributes(params);
                dialog.show();
                return;
            }
            if(ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED  && ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            }else{
                // 没有获取 ACCESS_FINE_LOCATION & ACCESS_COARSE_LOCATION 权限
                // 申请权限
                ActivityCompat.requestPermissions(MainActivity.this,new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 0);  // 自定义的code
                return;
            }
            EspWifiAdminSimple.getWIFISSID(MainActivity.this);
            boolean flag = isWifi5G(MainActivity.this);
            if(flag){
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setTitle("").setMessage("主机不支持5G网络，请把手机切换到2.4G网络后再配置主机。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.getWindow().setGravity(Gravity.CENTER);
                WindowManager.LayoutParams params =  dialog.getWindow().getAttributes();
                params.alpha=0.95f;
                dialog.getWindow().setAttributes(params);
                dialog.show();
                return;
            }

            // "register" is checked before "wifi", so text containing both selects mode 1;
            // anything else selects 0.
            if(data.contains("register")) {
                SmartConfigActivity.ActivateFlag = 1;
            }else if(data.contains("wifi")){
                SmartConfigActivity.ActivateFlag = 2;
            }else{
                SmartConfigActivity.ActivateFlag = 0;
            }

            Intent intent = new Intent(MainActivity.this, SmartConfigActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void RemoteControl(String data)
        {
            Log.d("OhhTest",data);
            OhhRemoteControl.CommandParsing(MainActivity.this,data);
        }

        @JavascriptInterface
        public void ClearCache() {
            Log.d("OhhTest","ClearCache");
            // The size is read before the dialog so the message can show it; clearing happens only
            // on confirm.
            final String cache_size = DataCleanManagerUtils.getTotalCacheSize(MainActivity.this);
            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("缓存大小为" + cache_size + ",确定要清理缓存吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Toast.makeText(MainActivity.this,"已成功清理缓存",Toast.LENGTH_LONG).show();
                            DataCleanManagerUtils.clearAllCache(MainActivity.this);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.getWindow().setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params =  dialog.getWindow().getAttributes();
            params.alpha=0.95f;
            dialog.getWindow().setAttributes(params);
            dialog.show();
        }

        @JavascriptInterface
        public void NfcStart() {
            Log.d("OhhTest", "NfcStart");
            Nfc.Init(MainActivity.this);
            Nfc.open();
        }

        @JavascriptInterface
        public void Debug(String data) {
            Log.d("OhhTest", data);
        }

        @JavascriptInterface
        public void DialogBox(String data) {
            Log.d("OhhTest", data);
            // Text containing success or failure words becomes a toast; other text longer than 8
            // characters becomes a dialog on the main thread, and shorter text is ignored.
            if(data.contains("成功") || data.contains("失败")) {
                handleResult(data);
            }else if(data.length() > 8){
                mainHandler.post(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(MainActivity.this).setTitle("").setMessage(data).setPositiveButton("确定", null).show();
                    }
                });
            }
        }

        @JavascriptInterface
        public void SetVolume(){
            // Sets music to 80 percent with integer maths: a maximum of 15 gives 15*8/10 = 12.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,maxVolume*8/10,AudioManager.FLAG_SHOW_UI);

        }

        @JavascriptInterface
        public void RecoverVolume(){
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume,AudioManager.FLAG_SHOW_UI);
        }

        @JavascriptInterface
        public void BltUnlock(String data){
            Log.d("OhhTest","BltUnlock");
            int value = 0;
            String cmd = "";
            // Needs a discovered GATT connection and CS_SVC_UUID; the command is "o", the lock and
            // voice digits, the 12 uppercased pass characters and five check digits.
            BluetoothGattCharacteristic characteristic = Gatt.getService(CS_SVC_UUID).getCharacteristic(CS_CHARACTERISTIC_RX_UUID);
            if(BluetoothLock == true){
                cmd = "o" + "1";
            }else{
                cmd = "o" + "0";
            }
            if(BluetoothVoice == true){
                cmd += "1";
            }else{
                cmd += "0";
            }
            // data must have at least 12 characters; only the first 12 enter the checksums, but
            // the whole string is appended.
            data = data.toUpperCase();
            for(int i = 0;i < 12;i++){
                // value adds each character code plus its index plus 118; for "AAAAAAAAAAAA" it is
                // 780 + 66 + 1416 = 2262.
                value += (byte)data.charAt(i) + i;
                value += 118;
            }
            cmd += data;

            int value2 = 0;
            for(int i = 0;i < 12;i++){
                // value2 adds each character code plus the square of its index; the same input
                // gives 780 + 506 = 1286, so the check digits are "262" and "86".
                value2 += (byte)data.charAt(i) + i*i;
            }
            // 校验码：value 的后三位 + value2 的后两位
            cmd += String.valueOf(value/100%10);
            cmd += String.valueOf(value/10%10);
            cmd += String.valueOf(value%10);
            cmd += String.valueOf(value2/10%10);
            cmd += String.valueOf(value2%10);

            // Only the length is logged; with 12 characters the command is 3 + 12 + 5 = 20
            // characters.
            Log.d("OhhTest","BltUnlock send: " + cmd.length());
            characteristic.setValue(cmd);
            Gatt.writeCharacteristic(characteristic);
        }

        @JavascriptInterface
        public void ScanCode() {
            Log.d("OhhTest","ScanCode");
            IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
            // The scan gives up after 15 seconds; the result comes back through onActivityResult.
            integrator.setTimeout(15000);
            integrator.setPrompt("请将二维码置于取景框内扫描");
            integrator.initiateScan();
        }

        @JavascriptInterface
        public void AutoLock(String data){
            Log.d("OhhTest",data);
            BluetoothGattCharacteristic characteristic = Gatt.getService(CS_SVC_UUID).getCharacteristic(CS_CHARACTERISTIC_RX_UUID);
            // Also updates BluetoothLock so later status and unlock commands carry the new
            // setting.
            if(data.contains("open")){
                BluetoothLock = true;
                characteristic.setValue("s" + "1");
            }else{
                BluetoothLock = false;
                characteristic.setValue("s" + "0");
            }
            Gatt.writeCharacteristic(characteristic);
        }

        @JavascriptInterface
        public void BltLockInit(String data){
            Log.d("OhhTest","BltLockInit");
            try {
                JSONObject object = new JSONObject(data);
                BluetoothPassServer = object.optString("pass");
                // The characters of the pass from index 6 finish the last group of the service
                // UUID; this must happen before BluetoothLockInit, since every GATT lookup uses
                // it.
                CS_SVC_UUID = UUID.fromString("e093f3b5-00a3-a9e5-9eca-41016e"+BluetoothPassServer.substring(6));
                String type = object.optString("type");
                String voice = object.optString("voice");
                String openset = object.optString("openset");
                if(type.contains("open")){
                    BluetoothLock = true;
                }else{
                    BluetoothLock = false;
                }
                if(voice.contains("open")){
                    BluetoothVoice = true;
                }else{
                    BluetoothVoice = false;
                }
                if(openset.contains("open")){
                    BluetoothOpenset = true;
                }else{
                    BluetoothOpenset = false;
                }
                // Runs only when the JSON parses; a parse error is printed and nothing else
                // happens.
                BluetoothLockInit();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Same pattern as AutoLock with the "v" command, also keeping BluetoothVoice in step.
         */
        @JavascriptInterface
        public void LockVoice(String data){
            BluetoothGattCharacteristic characteristic = Gatt.getService(CS_SVC_UUID).getCharacteristic(CS_CHARACTERISTIC_RX_UUID);
            if(data.contains("open")){
                BluetoothVoice = true;
                characteristic.setValue("v" + "1");
            }else{
                BluetoothVoice = false;
                characteristic.setValue("v" + "0");
            }
            Gatt.writeCharacteristic(characteristic);
        }

        /**
         * Builds the same 20-character format as BltUnlock with "n", but takes the pass from the
         * JSON and also stores it as BluetoothPassServer.
         */
        @JavascriptInterface
        public void Locknormallyopenset(String data){
            try {
                JSONObject object = new JSONObject(data);
                BluetoothPassServer = object.optString("pass");
                String openset = object.optString("openset");
                String cmd = "";
                BluetoothGattCharacteristic characteristic = Gatt.getService(CS_SVC_UUID).getCharacteristic(CS_CHARACTERISTIC_RX_UUID);
                Log.d("OhhTest",openset);
                if (openset.contains("open")) {
                    BluetoothOpenset = true;
                    cmd = "n" + "1";
                } else {
                    BluetoothOpenset = false;
                    cmd = "n" + "0";
                }
                String password = BluetoothPassServer.toUpperCase();

                int value = 0;
                for(int i = 0;i < 12;i++){
                    value += (byte)password.charAt(i) + i;
                    value += 118;
                }
                cmd += password;

                int value2 = 0;
                for(int i = 0;i < 12;i++){
                    value2 += (byte)password.charAt(i) + i*i;
                }
                cmd += String.valueOf(value/100%10);
                cmd += String.valueOf(value/10%10);
                cmd += String.valueOf(value%10);
                cmd += String.valueOf(value2/10%10);
                cmd += String.valueOf(value2%10);
                characteristic.setValue(cmd);
                Gatt.writeCharacteristic(characteristic);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void SetWifi(){
            Log.d("OhhTest","setwifi");
            WifiInfo info = null;
            WifiManager wifiManager = (WifiManager) MyApplication.ct.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                info = wifiManager.getConnectionInfo();
            }
            String ssid = null;
            if (info != null) {
                ssid = info.getSSID();
            }
            // A quoted SSID has its quotes removed; "<unknown ssid>" and 5 GHz links are skipped,
            // otherwise the name goes to the page's voiceSetWifi.
            if(ssid.substring(0,1).contains("\"")){
                ssid = ssid.replace("\"","");
            }
            if(!ssid.contains("<unknown ssid>")) {
                if (!isWifi5G(MainActivity.this)) {
                    handleWebview("javascript:voiceSetWifi('" + ssid + "')");
                }
            }
        }

        /**
         * Builds a share key for the lock mini program from the pass and the current time, then
         * sends it to a WeChat chat.
         */
        @JavascriptInterface
        public void Lockshare(){
            Log.d("OhhTest","lockshare2222");
            String password = BluetoothPassServer.toUpperCase();
            String id ="";

            long time = new Date().getTime();
            // Whole seconds since the epoch, written in decimal, form the time part of the key.
            long num = time/1000;
            id = Long.toString(num);
            for(int i = id.length();i < 10;i++){
                id += "0"+id;
            }

            String pass = "";
            // Each pass character found in the first 16-character table is replaced by the
            // character at the same index in the second table; characters not in the first table
            // are dropped.
            for(int i = 0; i < password.length(); i++ )
            {
                for(int j = 0;j < 16 ; j++){
                    int k = j + 1;
                    if ("0123456789ABCDEF".substring(j, k).equals(password.substring(i ,i + 1)))
                    {
                        pass += "PLMOKJHGFDSAQWER".substring(j, k);
                        break;
                    }
                }
            }
            String id_pass = "";
            // The time digits are mapped through the same pair of tables, and the two parts are
            // joined into the "key" query value.
            for(int i = 0; i < id.length()  ; i++ )
            {
                for(int j = 0;j < 16 ; j++){
                    int k = j + 1;
                    if ("0123456789ABCDEF".substring(j, k).equals(id.substring(i ,i + 1)))
                    {
                        id_pass += "PLMOKJHGFDSAQWER".substring(j, k);
                        break;
                    }
                }
            }

            // 初始化一个WXMinaProgramObject，填充appId相关内容
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";             // 小程序的原始ID
            miniProgramObj.path = "pages/blt_lock/index?key="+pass+id_pass;
            miniProgramObj.miniprogramType = 0;// 正式版

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = "蓝牙智能锁";
            msg.description = "使用管家小奇小程序开锁";
            // The thumbnail is scaled to 512 by 512; the source bitmap is recycled here and the
            // scaled one by bmpToByteArray.
            Bitmap bmp = BitmapFactory.decodeResource(MainActivity.this.getResources(),R.drawable.bltlock);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,512,512,true);
            bmp.recycle();
            msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "";
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前只支持会话
            wxapi.sendReq(req);
        }
    }

    @Override
    protected void onDestroy() {
        // A non-null timer means start() ran, which is also the only place the receiver is
        // registered, so unregistering is tied to it.
        if (timer != null) {
            timer.cancel();
            unregisterReceiver(receiver);
        }
        // 只有启动过语音的实例才释放它们；非任务根的实例一创建就结束，合成器是共享的
        if (myRecognizer != null) {
            // Errors during release are caught and ignored so super.onDestroy always runs.
            try {
                synthesizer.stop();
                synthesizer.release();
                myWakeup.stop();
                myWakeup.release();
                myRecognizer.stop();
                myRecognizer.release();
            }catch (Exception e){
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses the Kukong manager on every pause, without the NextFlag check used in onResume.
        Kukong.mKKACManager.onPause();
        super.onPause();
    }

    public static void SendIRData(String data) {
        // The data is put inside single quotes in the call to the page's SendData.
        handleWebview("javascript:SendData('" + data + "')");
    }
    public static void SaveIRData(String data,String code) {
        handleWebview("javascript:SaveData('" + data + "','" + code + "')");
    }
    public static void RemoteDelete() {
        handleWebview("javascript:RemoteDelete()");
    }

    /**
     * Maps 0 to 15 to an uppercase hex digit; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static char int2HexChar(int i) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        return chars[i];
    }

    /**
     * Only uppercase hex digits are found; any other character gives -1.
     */
    public static int hexChar2Int(char c) {
        String bits = "0123456789ABCDEF";
        return bits.indexOf(c);
    }

    public void BluetoothLockInit()
    {
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // A missing or disabled adapter both lead to the enable request with code 1;
        // onActivityResult continues the flow.
        if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // On Android M and later both location permissions are needed for the scan;
                    // code 2 lets onRequestPermissionsResult continue to BluetoothLockConnect.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},2);
                    Log.d("OhhTest", "ActivityCompat.requestPermissions");
                    handleResult("请开启位置信息权限");
                    return;
                }
            }
            BluetoothLockConnect();
        }
    }

    public void BluetoothLockConnect() {
        // A different pass means a different lock: it is adopted, any existing connection is
        // closed and cleared, and a new scan starts.
        if(!BluetoothPass.contains(BluetoothPassServer)) {
            BluetoothPass = BluetoothPassServer;
            if (mBluetoothAdapter != null) {
                if(Gatt != null) {
                    Log.d("OhhTest","xxxxxxxxxxxxxxxxxxxxx");
                    mBluetoothAdapter.getBluetoothLeScanner().stopScan(mLeScanCallback);
                    mBluetoothAdapter.cancelDiscovery();
                    Gatt.disconnect();
                    Gatt.close();
                    Gatt = null;
                }
            }
        }else{
            if (mBluetoothAdapter != null) {
                if(Gatt != null) {
                    // For the same lock with a live connection only the status command is sent,
                    // for example "b101" for lock on, voice off, normally-open on, and no scan
                    // starts.
                    if (BluetoothStatus == true) {
                        BluetoothGattCharacteristic characteristic = Gatt.getService(CS_SVC_UUID).getCharacteristic(CS_CHARACTERISTIC_RX_UUID);
                        String cmd = "";
                        if(BluetoothLock == true){
                            cmd = "b" + "1";
                        }else{
                            cmd = "b" + "0";
                        }
                        if(BluetoothVoice == true){
                            cmd += "1";
                        }else{
                            cmd += "0";
                        }
                        if(BluetoothOpenset == true){
                            cmd += "1";
                        }else{
                            cmd += "0";
                        }
                        characteristic.setValue(cmd);
                        Gatt.writeCharacteristic(characteristic);
                        Log.d("OhhTest", "send b");
                        return;
                    }
                }
            }
        }
        // Reached for a new lock or when no usable connection exists; results arrive in
        // mLeScanCallback.
        mBluetoothAdapter.getBluetoothLeScanner().startScan(mLeScanCallback);
    }
    //////////////////////////////////////////////////////////////////
    private final ScanCallback mLeScanCallback = new ScanCallback() {
        // Works out the expected name "QM" plus 12 hex digits, each taken from a fixed pass
        // position plus a fixed offset modulo 16, and connects to the first device whose name
        // contains it.
        public void onScanResult(int callbackType, ScanResult result) {
            Log.d("OhhTest", "Name = " + result.getDevice().getName());
            Log.d("OhhTest", "getAddress = " + result.getDevice().getAddress());
            if (result.getDevice().getName() != null) {
                String password = BluetoothPass;
                password = password.toUpperCase();
                // 由密码推算锁的广播名
                int digit;
                String lockName = "QM";
                // Example: 'F' at position 10 is 15, plus 2 is 17, and 17 % 16 = 1 gives '1'; a
                // non-hex character gives -1, and since every offset is at least 2 the digit stays
                // in range.
                digit = (hexChar2Int(password.charAt(10)) + 2) % 16;
                lockName += int2HexChar(digit);
                digit = (hexChar2Int(password.charAt(8)) + 3) % 16;
                lockName += int2HexChar(digit);
                digit = (hexChar2Int(password.charAt(6)) + 4) % 16;
                lockName += int2HexChar(digit);
                digit = (hexChar2Int(password.charAt(4)) + 5) % 16;
                lockName += int2HexChar(digit);
                digit = (hexChar2Int(password.charAt(2)) + 2) % 16;
                lockName += int2HexChar(digit);
                digit = (hexChar2Int(password.charAt(0)) + 7) % 16;
                lockName += int2HexChar(digit);
                digit = (hexChar2Int(password.charAt(11)) + 8) % 16;
                lockName += int2HexChar(digit);
                digit = (hexChar2Int(password.charAt(9)) + 9) % 16;
                lockName += int2HexChar(digit);
                digit = (hexChar2Int(password.charAt(7)) + 10) % 16;
                lockName += int2HexChar(digit);
                digit = (hexChar2Int(password.charAt(5)) + 11) % 16;
                lockName += int2HexChar(digit);
                digit = (hexChar2Int(password.charAt(3)) + 3) % 16;
                lockName += int2HexChar(digit);
                digit = (hexChar2Int(password.charAt(1)) + 13) % 16;
                lockName += int2HexChar(digit);

                Log.d("OhhTest", result.getDevice().getName() + " " + lockName);
                if (result.getDevice().getName().contains(lockName)) {
                    Log.d("OhhTest", "connectGatt");
                    // Scanning stops before connecting; autoConnect true makes the system connect
                    // when the lock is in range.
                    mBluetoothAdapter.getBluetoothLeScanner().stopScan(mLeScanCallback);
                    result.getDevice().connectGatt(MainActivity.this, true, mGattCallback);
                }
            }
            super.onScanResult(callbackType, result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.d("OhhTest", "error = " + String.valueOf(errorCode));
            super.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            Log.d("OhhTest", "22222");
            super.onBatchScanResults(results);
        }
    };
    /**
     * GATT events arrive off the main thread, so page updates go through handleWebview.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d("OhhTest", "Connection State Changed: " + (newState == BluetoothProfile.STATE_CONNECTED ? "Connected" : "Disconnected"));
            // Service discovery is requested on every state change, disconnects included, and its
            // boolean return is only logged.
            Log.d("OhhTest", gatt.discoverServices() ? "true" : "false");
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mLeScanCallback);
                BluetoothStatus = true;
            } else {
                // A disconnect clears the status, so the next BluetoothLockConnect scans again,
                // and tells the page through lockConnect.
                BluetoothStatus = false;
                handleWebview("javascript:lockConnect()");
            }
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d("OhhTest", "onServicesDiscovered = " + status);
            // Gatt is stored only after services are found, so commands that use it work only from
            // this point.
            Gatt = gatt;
            gatt.setCharacteristicNotification(gatt.getService(CS_SVC_UUID).getCharacteristic(CS_CHARACTERISTIC_TX_UUID), true);
            for(int i = 0;i < gatt.getServices().size();i++){
                Log.d("OhhTest", gatt.getServices().get(i).getUuid().toString());
            }
            // Sends the status command as soon as services are ready, using the same "b" plus
            // three digits as BluetoothLockConnect.
            BluetoothGattCharacteristic characteristic = Gatt.getService(CS_SVC_UUID).getCharacteristic(CS_CHARACTERISTIC_RX_UUID);
            String cmd = "";
            if(BluetoothLock == true){
                cmd = "b" + "1";
            }else{
                cmd = "b" + "0";
            }
            if(BluetoothVoice == true){
                cmd += "1";
            }else{
                cmd += "0";
            }
            if(BluetoothOpenset == true){
                cmd += "1";
            }else{
                cmd += "0";
            }
            characteristic.setValue(cmd);
            Gatt.writeCharacteristic(characteristic);
            Log.d("OhhTest", "send b");
            super.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The text is decoded with the platform default charset.
            String data = new String(characteristic.getValue());
            Log.d("OhhTest", "onCharacteristicChanged = " + data);
            int vcc = 0;

            // "open" followed by the voltage: 2500 or more gives h, 2300 or more m, 2100 or more
            // l, otherwise a; "open2400" gives m.
            if(data.contains("open")) {
                vcc = Integer.parseInt(data.substring(4));
                if (vcc >= 2500) {
                    handleWebview("javascript:unlockSuccess('h')");
                }else if (vcc >= 2300) {
                    handleWebview("javascript:unlockSuccess('m')");
                }else if (vcc >= 2100) {
                    handleWebview("javascript:unlockSuccess('l')");
                }else {
                    handleWebview("javascript:unlockSuccess('a')");
                }
            }
            if(data.contains("close")) {
                // A bare "close" only reports locked; a longer message carries the voltage after 5
                // characters, so "close2050" gives a.
                if(data.length() == 5){
                    handleWebview("javascript:lockSuccess()");
                }else{
                    vcc = Integer.parseInt(data.substring(5));
                    if (vcc >= 2500) {
                        handleWebview("javascript:lockSuccess2('h')");
                    } else if (vcc >= 2300) {
                        handleWebview("javascript:lockSuccess2('m')");
                    } else if (vcc >= 2100) {
                        handleWebview("javascript:lockSuccess2('l')");
                    } else {
                        handleWebview("javascript:lockSuccess2('a')");
                    }
                }
            }
            // A status reply starting with "b" may hold "#", which reports version 2 and is
            // removed before parsing; "b#2600" becomes 2600, which gives h.
            if(data.substring(0,1).contains("b")) {
                if(data.contains("#")) {
                    Log.d("OhhTest", "xxxxxxxxxxxxxxxx = ");
                    handleWebview("javascript:lockVsn('2')");
                    data = data.replace("#","");

                }

                vcc = Integer.parseInt(data.substring(1));
                if (vcc >= 2500) {
                    handleWebview("javascript:lockInitSuccess('h')");
                }else if (vcc >= 2300) {
                    handleWebview("javascript:lockInitSuccess('m')");
                }else if (vcc >= 2100) {
                    handleWebview("javascript:lockInitSuccess('l')");
                }else {
                    handleWebview("javascript:lockInitSuccess('a')");
                }
            }
            super.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Read and write completions are only logged; command flow does not wait for them.
            Log.d("OhhTest", "onCharacteristicRead = " + status);
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d("OhhTest", "onCharacteristicWrite = " + status);
            super.onCharacteristicWrite(gatt, characteristic, status);
        }
    };
}
