/*
 * Drives each device feature the way the app reaches it, through the OhhApp bridge, activity
 * callbacks or broadcasts. Each test then checks what comes out: the last javascript: URL, a
 * dialog, a toast, a started activity or the bytes written to a GATT. Every test starts a fresh
 * MainActivity through AppTestSupport.startMain and sets Wi-Fi, Bluetooth, NFC and watch state
 * through Robolectric shadows and test hooks. reset clears the statics that would otherwise carry
 * over from the previous test. connectLock is shared by the lock tests and leaves a connected lock
 * whose service holds the RX and TX characteristics the app looks up.
 */
package com.google.shier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.Manifest.permission.*;
import static android.bluetooth.BluetoothGattCharacteristic.*;

import android.app.*;
import android.bluetooth.*;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.*;
import android.nfc.*;
import android.os.Bundle;
import android.widget.*;

import com.espressif.iot.esptouch.EsptouchTask;
import com.google.zxing.integration.android.IntentIntegrator;
import com.mobvoi.android.wearable.*;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import java.lang.reflect.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

/** Wi-Fi setup, QR code, NFC, camera, Bluetooth lock, watch and push, each from its entry point. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFeaturesTest {
    /**
     * The password handed to the lock calls. Its upper-case form appears inside the expected
     * command strings, such as A1B2C3D4E5F6.
     */
    private static final String PASS = "a1b2c3d4e5f6";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both are set by start() and belong to the current test's run of the app.
     */
    private ActivityController<MainActivity> main;
    private MainActivity.DemoJavaScriptInterface bridge;

    @Before
    public void reset() {
        Wearable.removeWatches();
        EsptouchTask.setHost(null);
        SmartConfigActivity.NextFlag = false;
        MainActivity.BluetoothPass = "40016e0edc24";
    }

    private MainActivity start() {
        main = AppTestSupport.startMain();
        bridge = AppTestSupport.bridge();
        return main.get();
    }

    private String url() {
        // With a condition that is always true and a timeout of 0, this runs the main looper
        // exactly once, so any posted loadUrl lands before the URL is read.
        AppTestSupport.idleUntil(() -> true, 0);
        return AppTestSupport.lastUrl();
    }

    /** Phone on Wi-Fi ssid at freq MHz (wifi false: on mobile data). */
    private void network(boolean wifi, String ssid, int freq) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network type decides whether the app treats the phone as being on Wi-Fi or on
        // mobile data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // A fixed BSSID, which later shows up in what the host hears from SmartConfigActivity.
        shadowOf(info).setBSSID("18:fe:34:00:00:01");
        shadowOf(info).setFrequency(freq);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        // Reads the message text of the most recent dialog, which is how the Wi-Fi checks report
        // their result.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void wifiCfgChecksWifiLocationAnd5GThenOpensSmartConfig() {
        MainActivity a = start();
        // On mobile data the app asks the user to turn Wi-Fi on and goes no further.
        network(false, "Home", 2437);
        bridge.WifiCfg("register");
        assertEquals("请开启手机WIFI，再配置网络", dialogMessage());

        network(true, "Home", 2437);
        bridge.WifiCfg("register");
        // Wi-Fi is now on but location is not yet granted, so the app asks for permission with
        // request code 0.
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // 5180 MHz is a 5 GHz channel and 2437 MHz a 2.4 GHz one, which is why the dialog here
        // points to 2.4G.
        network(true, "Fast", 5180);
        bridge.WifiCfg("register");
        assertTrue(dialogMessage().contains("2.4G"));

        network(true, "Home", 2437);
        bridge.WifiCfg("wifi");
        // The "wifi" mode sets ActivateFlag to 2 before SmartConfigActivity is started.
        assertEquals(2, SmartConfigActivity.ActivateFlag);
        assertEquals(SmartConfigActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smartConfigSendsSsidAndPasswordAndClosingSkipsMainResumeOnce() {
        start();
        network(true, "Home", 2437);
        // Set before the activity is built, because onCreate reads it to pick the title.
        SmartConfigActivity.ActivateFlag = 1;
        ActivityController<SmartConfigActivity> sc = Robolectric.buildActivity(SmartConfigActivity.class).setup();
        SmartConfigActivity s = sc.get();
        assertEquals("注册主机", text(s, R.id.smart_config_title));
        assertEquals("Home", text(s, R.id.smart_config_ssid));
        List<String> heard = new ArrayList<>();
        // The hook records every send and answers with an address, which makes the task report
        // success.
        EsptouchTask.setHost((ssid, bssid, password) -> {
            heard.add(ssid + "/" + bssid + "/" + password);
            return "18fe34000001";
        });

        // An empty password stops at a toast, and no task is built, so the host hears nothing.
        s.findViewById(R.id.smart_config_confirm).performClick();
        assertEquals("请输入WIFI密码", ShadowToast.getTextOfLatestToast());
        assertTrue(heard.isEmpty());

        ((TextView) s.findViewById(R.id.smart_config_password)).setText("secret");
        s.findViewById(R.id.smart_config_confirm).performClick();
        // Polls with real time passing, because the task runs on its own thread and posts its
        // result back through the main looper.
        assertTrue(AppTestSupport.idleUntil(() -> text(s, R.id.smart_config_result).startsWith("配置成功"), 3000));
        // The SSID comes from the screen, and the BSSID in colon form comes from network().
        assertEquals("[Home/18:fe:34:00:00:01/secret]", heard.toString());

        // With no hook installed nothing answers, so the next press ends in the failure text.
        EsptouchTask.setHost(null);
        s.findViewById(R.id.smart_config_confirm).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> text(s, R.id.smart_config_result).startsWith("配置失败"), 3000));

        // Back finishes the screen. sc.pause then runs onPause while isFinishing is true.
        s.onBackPressed();
        sc.pause();
        assertTrue(s.isFinishing());
        assertTrue(SmartConfigActivity.NextFlag);
        // MainActivity's resume consumes the flag, so it is false again afterwards.
        main.pause().resume();
        assertFalse(SmartConfigActivity.NextFlag);
    }

    @Test
    public void setWifiSendsSsidUnless5G() {
        start();
        network(true, "Home", 2437);
        bridge.SetWifi();
        // On 2.4 GHz the SSID is passed to the web app, quoted inside voiceSetWifi.
        assertEquals("javascript:voiceSetWifi('Home')", url());
        network(true, "Fast", 5180);
        bridge.SetWifi();
        // The URL has not changed, so nothing was sent to the web app on 5 GHz.
        assertEquals("javascript:voiceSetWifi('Home')", url());
    }

    @Test
    public void scanCodeGivesSerialNumberOrError() {
        MainActivity a = start();
        bridge.ScanCode();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity",
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A result starting with "QM" is accepted. The web app gets the 12 characters after that
        // prefix, and the same text appears in the toast.
        a.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QM0123456789AB"));
        assertEquals("javascript:getSerialNumber('0123456789AB')", url());
        assertEquals("扫描成功:0123456789AB", ShadowToast.getTextOfLatestToast());

        // Any other content only raises the error toast. The check at the end shows that neither
        // this case nor cancelling loads a new URL.
        a.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://x"));
        assertEquals("二维码错误", ShadowToast.getTextOfLatestToast());
        a.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("取消扫描", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:getSerialNumber('0123456789AB')", url());
    }

    @Test
    public void nfcTagIdGoesToWebAppAndNoAdapterIsHarmless() {
        // Without NFC hardware, NfcStart must not fail. A tag intent still reaches the web app.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        MainActivity a = start();
        bridge.NfcStart();
        a.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        // The intent carries no EXTRA_TAG, so getId returns "" and the web app gets an empty id.
        assertEquals("javascript:OhhNfc('')", url());

        ShadowNfcAdapter.setNfcHardwareExists(true);
        // The feature flag is set too, so that getDefaultAdapter returns an adapter for Nfc.Init.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        bridge.NfcStart();
        // Foreground dispatch is now enabled for this very activity.
        assertSame(a, shadowOf(NfcAdapter.getDefaultAdapter(a)).getEnabledActivity());
        // Id bytes 04, A1, 0B, 7F. Masking with 0xff keeps the signed 0xa1 from printing as a
        // negative number, so %02X gives "04A10B7F".
        Tag tag = Tag.createMockTag(new byte[] {4, (byte) 0xa1, 0x0b, 0x7f}, new int[0], new Bundle[0], 0L);
        a.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        assertEquals("javascript:OhhNfc('04A10B7F')", url());
    }

    @Test
    public void rtspPlayerPlaysUrlAndBackCloses() {
        MainActivity a = start();
        bridge.RtspPlayer("rtsp://camera.local/live");
        // Builds the player from the intent MainActivity started. The static url was set by
        // RtspPlayer beforehand.
        AtspPlayerActivity p = Robolectric.buildActivity(AtspPlayerActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        VideoView v = p.findViewById(R.id.atsp_video);
        assertEquals("rtsp://camera.local/live", shadowOf(v).getVideoURIString());
        // START shows that onCreate already called start() on the view.
        assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
        p.onBackPressed();
        assertTrue(p.isFinishing());
    }

    /** BltLockInit with Bluetooth off up to the connected lock; returns its GATT. */
    private BluetoothGatt connectLock(MainActivity a) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts off, so the init first asks the system to enable it.
        shadowOf(adapter).setEnabled(false);
        bridge.BltLockInit("{\"pass\":\"" + PASS + "\",\"type\":\"open\",\"voice\":\"close\",\"openset\":\"open\"}");
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        shadowOf(adapter).setEnabled(true);
        a.onActivityResult(1, Activity.RESULT_OK, null); // location not granted yet
        // After Bluetooth is enabled, the missing location permission is requested with code 2.
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        String[] location = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
        shadowOf(app).grantPermissions(location);
        // Delivering the granted result is what lets the app go on to a BLE scan.
        a.onRequestPermissionsResult(2, location, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The scan callback the app registered with the LE scanner.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:54");
        shadowOf(other).setName("QM00000000");
        // The app does not accept this name, so no GATT is opened for the device.
        scan.onScanResult(1, new ScanResult(other, null, -60, 0));
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
        BluetoothDevice lock = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(lock).setName("Lock QM1111D1EEEE5E");
        scan.onScanResult(1, new ScanResult(lock, null, -50, 0));

        // The first GATT opened for the accepted device. The assertion after it pins the service
        // UUID the app uses.
        BluetoothGatt gatt = shadowOf(lock).getBluetoothGatts().get(0);
        assertEquals(UUID.fromString("e093f3b5-00a3-a9e5-9eca-41016ed4e5f6"), MainActivity.CS_SVC_UUID);
        // The service is built from the app's own UUIDs, with RX writable and TX notifying, so
        // that discovery finds what the app looks up.
        BluetoothGattService svc = new BluetoothGattService(MainActivity.CS_SVC_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        svc.addCharacteristic(new BluetoothGattCharacteristic(MainActivity.CS_CHARACTERISTIC_RX_UUID,
                PROPERTY_WRITE, PERMISSION_WRITE));
        svc.addCharacteristic(new BluetoothGattCharacteristic(MainActivity.CS_CHARACTERISTIC_TX_UUID,
                PROPERTY_NOTIFY, PERMISSION_READ));
        shadowOf(gatt).addDiscoverableService(svc);
        // Reporting the connection starts service discovery and then the app's first write.
        shadowOf(gatt).notifyConnection(lock.getAddress());
        return gatt;
    }

    private static String written(BluetoothGatt gatt) {
        // Decodes the latest bytes written to the lock as UTF-8, so commands can be compared as
        // text.
        return new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void bltLockInitConnectsAndNotificationsReachWebApp() {
        MainActivity a = start();
        BluetoothGatt gatt = connectLock(a);
        // The first write after connecting, built from the settings passed in connectLock.
        assertEquals("b101", written(gatt));

        BluetoothGattCallback cb = shadowOf(gatt).getGattCallback();
        BluetoothGattCharacteristic tx = gatt.getService(MainActivity.CS_SVC_UUID).getCharacteristic(MainActivity.CS_CHARACTERISTIC_TX_UUID);
        // Each pair is a TX notification value and the javascript: call the web app should receive
        // for it.
        String[][] cases = {{"b2600", "lockInitSuccess('h')"}, {"open2400", "unlockSuccess('m')"},
                {"close", "lockSuccess()"}, {"close2000", "lockSuccess2('a')"}};
        for (String[] c : cases) {
            tx.setValue(c[0]);
            cb.onCharacteristicChanged(gatt, tx);
            // The value c[0] serves as the assertion message, so a failure names the case.
            assertEquals(c[0], "javascript:" + c[1], url());
        }
    }

    @Test
    public void lockCommandsAreWrittenWithCheckDigits() {
        MainActivity a = start();
        BluetoothGatt gatt = connectLock(a);
        bridge.BltUnlock(PASS);
        // Each command is compared as the exact text written to RX.
        assertEquals("o10A1B2C3D4E5F619620", written(gatt));
        bridge.AutoLock("close");
        assertEquals("s0", written(gatt));
        bridge.LockVoice("open");
        assertEquals("v1", written(gatt));
        bridge.Locknormallyopenset("{\"pass\":\"" + PASS + "\",\"openset\":\"close\"}");
        assertEquals("n0A1B2C3D4E5F619620", written(gatt));
        // Same lock again while connected.
        bridge.BltLockInit("{\"pass\":\"" + PASS + "\",\"type\":\"close\",\"voice\":\"open\",\"openset\":\"close\"}");
        assertEquals("b010", written(gatt));
    }

    @Test
    public void lockshareHandsMiniProgramMessageToWeChat() throws Exception {
        MainActivity a = start();
        // With Bluetooth off, the init stops at the enable request and no scan starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        bridge.BltLockInit("{\"pass\":\"" + PASS + "\",\"type\":\"open\",\"voice\":\"open\",\"openset\":\"open\"}");
        // Reflection replaces the private wxapi field, so sendReq is captured instead of leaving
        // the app.
        Field f = MainActivity.class.getDeclaredField("wxapi");
        f.setAccessible(true);
        List<Object> sent = new ArrayList<>(); // what sendReq gets
        // The proxy records the first argument of each call and answers false.
        f.set(a, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IWXAPI.class}, (p, m, args) -> {
            sent.add(args[0]);
            return false;
        }));
        bridge.Lockshare();
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        String path = ((WXMiniProgramObject) req.message.mediaObject).path;
        // The path must be the fixed page and key prefix followed by exactly ten letters from the
        // bracketed set.
        assertTrue(path, path.matches("pages/blt_lock/index\\?key=SLAMQOWKEJRH[PLMOKJHGFD]{10}"));
        assertTrue(req.message.thumbData.length > 0);
    }

    private static long tokenMessages(String node) {
        // Counts the messages in the node's inbox whose text equals "TokenID" followed by the
        // current TokenID.
        return Wearable.inbox(node).stream().map(MessageEvent::getData)
                .filter(d -> new String(d, StandardCharsets.UTF_8).equals("TokenID" + MainActivity.TokenID)).count();
    }

    @Test
    public void watchGetsTokenOnConnectPageLoadAndRequest() {
        // The watch is registered before start, so it is already present when the app connects.
        Wearable.addWatch("watch-1");
        MainActivity a = start();
        // Polls with real time passing until the token is long enough and at least one token
        // message has reached the watch.
        assertTrue(AppTestSupport.idleUntil(() -> MainActivity.TokenID.length() > 12 && tokenMessages("watch-1") > 0, 5000));
        assertEquals(WearService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());

        long connected = tokenMessages("watch-1");
        Update.checked = true; // no update check
        // Progress 100 signals a finished page load, which sends exactly one more token message.
        shadowOf(MainActivity.mobView).getWebChromeClient().onProgressChanged(MainActivity.mobView, 100);
        assertEquals(connected + 1, tokenMessages("watch-1"));

        ServiceController<WearService> wear = Robolectric.buildService(WearService.class).create();
        // A "TokenID?" request from the watch goes through WearService to the app, which answers
        // with another token message.
        assertEquals(1, Wearable.sendFromWatch("watch-1", "/function/message", "TokenID?".getBytes(StandardCharsets.UTF_8)));
        assertTrue(AppTestSupport.idleUntil(() -> tokenMessages("watch-1") == connected + 2, 3000));
        wear.destroy(); // off the watch link's listeners
    }

    @Test
    public void pushReceiversHandMessagesToCallbacks() {
        // Push broadcasts with the extras each receiver reads. The receivers' log lines under
        // OhhTest show what the callbacks got.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE")
                .putExtra("msg_data", "hi".getBytes(StandardCharsets.UTF_8)).putExtra("device_token", "tok1"));
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .putExtra("message_type", "pass_through").putExtra("content", "hello mi"));
        // One looper run delivers both broadcasts before the logs are read.
        AppTestSupport.idleUntil(() -> true, 0);
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OhhTest")) logs.add(item.msg);
        // The collected log lines are used as the failure message.
        assertTrue(logs.toString(), logs.contains("onPushMsg2:tok1"));
        assertTrue(logs.toString(), logs.contains("onReceivePassThroughMessage:hello mi"));
    }
}
