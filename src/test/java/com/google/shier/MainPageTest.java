/*
 * Tests app launch, the main WebView page, the settings behind the JavaScript bridge, voice
 * recognition and the update check under Robolectric. Every test runs against a local VendorServer
 * that reports a build and a version. Before each test the static host and theme are reset, and
 * after it the activation URL is restored. Small helpers read the newest dialog's message, the
 * text last spoken, and simulate a finished page load.
 */
package com.google.shier;

import static com.google.shier.AppTestSupport.bridge;
import static com.google.shier.AppTestSupport.idleUntil;
import static com.google.shier.AppTestSupport.lastUrl;
import static com.google.shier.AppTestSupport.startMain;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.control.MyWakeup;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import vendor.server.VendorServer;

/** Launch, main page, bridge settings, voice and update. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = AppTestSupport.PageWebView.class)
public class MainPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private VendorServer server;

    @Before
    public void serve() throws Exception {
        // By default the server reports build B1 and version 1.0.
        serve("B1", "1.0");
        MainActivity.Host = "";
        MainActivity.Theme = "theme_white";
    }

    private void serve(String build, String version) throws Exception {
        // Any running server is stopped first, so a test that changes the build or the version
        // still has exactly one server.
        if (server != null) server.stop();
        server = VendorServer.start(build, version, "http://127.0.0.1/shier.apk");
        server.useForApp();
    }

    @After
    public void stop() {
        server.stop();
        // The activation test changes this static setting, so the value captured when the class
        // loaded is put back.
        Config.activation_url = ACTIVATION;
    }

    private static final String ACTIVATION = Config.activation_url;

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static Bundle heard(String... texts) {
        Bundle b = new Bundle();
        // The texts are packed under RESULTS_RECOGNITION, the key a recognizer uses for its
        // results.
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return b;
    }

    private static void pageLoaded() {
        shadowOf(MainActivity.mobView).getWebChromeClient().onProgressChanged(MainActivity.mobView, 100);
    }

    private static String spoken() {
        // This reads the last instance's text, so it is null until something has been spoken.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void launcherReachesMainPageWithBridge() throws Exception {
        Activity screen = LaunchApp.start(LaunchApp.launcherIntent());
        assertTrue(screen instanceof WelcomeActivity);
        Activity main = LaunchApp.start(shadowOf(screen).getNextStartedActivity());
        assertTrue(main instanceof MainActivity);
        // The test waits up to 5 s for the page's first load.
        assertTrue(idleUntil(() -> lastUrl() != null, 5000));
        assertTrue(MainActivity.TokenID.startsWith(Config.token_type) && MainActivity.TokenID.length() > 12);
        // The main page is loaded as the main URL followed by the token.
        assertEquals(Config.main_url + MainActivity.TokenID, lastUrl());
        assertNotNull(bridge());
        assertTrue(shadowOf(MainActivity.mobView).didClearCacheIncludeDiskFiles()); // a new build
    }

    @Test
    public void buildCheckClearsOnlyOnANewBuild() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(WelcomeActivity.clear_flag); // "0000" stored, "B1" served
        // The served build is stored, so the second run sees the same build and does not clear
        // again.
        assertEquals("B1", app.getSharedPreferences("Ohh_Update", 0).getString("Build", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertFalse(WelcomeActivity.clear_flag); // same build
        // The server now replies with an empty build.
        serve("", "1.0");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertFalse(WelcomeActivity.clear_flag); // empty reply
        // An empty reply leaves the stored build as it was.
        assertEquals("B1", app.getSharedPreferences("Ohh_Update", 0).getString("Build", ""));
    }

    @Test
    public void offlineShowsNetworkDialog() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            // Every network type is marked disconnected, so MainActivity finds no usable
            // connection.
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog d = dialog();
        assertEquals("当前没有可以使用的网络，请设置网络", message(d));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true, 0);
        // Pressing the positive button opens the Wi-Fi settings and finishes the activity.
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    public void progressLoadErrorAndPullToReload() {
        MainActivity main = startMain().get();
        SwipeRefreshLayout layout = main.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener has no getter, so it is read from the layout's private field.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(layout, "mListener");
        String page = lastUrl();
        layout.setRefreshing(true);
        pull.onRefresh(); // a page that loaded fine: the spinner stops, nothing reloads
        assertFalse(layout.isRefreshing());
        assertEquals(page, lastUrl());
        shadowOf(MainActivity.mobView).getWebChromeClient().onProgressChanged(MainActivity.mobView, 40);
        assertEquals(40, ((ProgressBar) main.findViewById(R.id.progressBar1)).getProgress());
        // Error code -2 replaces the page image with the m404 drawable.
        shadowOf(MainActivity.mobView).getWebViewClient().onReceivedError(MainActivity.mobView, -2, "offline", lastUrl());
        assertEquals(R.drawable.m404, shadowOf(((ImageView) main.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
        MainActivity.mobView.loadUrl("about:blank");
        // With the page now on about:blank, a pull reloads the main URL with the token.
        pull.onRefresh();
        assertEquals(Config.main_url + MainActivity.TokenID, lastUrl());
    }

    @Test
    public void activationWifiLoadsHostPageAndReportsResult() {
        Config.activation_url = server.baseUrl(); // the host's setup page, as a setting
        WifiInfo info = ShadowWifiInfo.newInstance();
        // An SSID with this prefix, on the loopback address, makes MainActivity load the
        // activation URL in place of the main page.
        shadowOf(info).setSSID("OhhActivation_1A2B3C4D");
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Config.activation_url, lastUrl());
        MainActivity.mobView.loadUrl(Config.activation_url + "/WIFI_SET"); // its title has no "Success"
        pageLoaded();
        assertEquals("网络配置失败", message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // goes back
        idleUntil(() -> true, 0);
        MainActivity.mobView.loadUrl(Config.activation_url + "/WIFI_SET?Success"); // Robolectric's title is the URL
        pageLoaded();
        assertEquals("网络配置成功", message(dialog())); // its 确定 exits the app
    }

    @Test
    public void backGoesHomeOnMainPageAndBackInPageElsewhere() {
        MainActivity main = startMain().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // On the main page, back is consumed and starts a HOME intent.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        MainActivity.mobView.loadUrl("https://app.vendor.example/devices.html");
        // On any other page, back calls OhhBackJS and starts no activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("javascript:OhhBackJS()", lastUrl());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void linksToOtherSitesOpenInTheBrowser() {
        MainActivity main = startMain().get();
        WebViewClient client = shadowOf(MainActivity.mobView).getWebViewClient();
        // A link on the app's own site is loaded in the WebView, and no activity starts.
        assertTrue(client.shouldOverrideUrlLoading(MainActivity.mobView, "https://app.vendor.example/devices.html"));
        assertEquals("https://app.vendor.example/devices.html", lastUrl());
        assertNull(shadowOf(main).getNextStartedActivity());
        // A link to another site is still consumed, but it opens an ACTION_VIEW intent and the
        // page stays where it was.
        assertTrue(client.shouldOverrideUrlLoading(MainActivity.mobView, "https://news.example.org/today.html"));
        assertEquals("https://app.vendor.example/devices.html", lastUrl());
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example.org/today.html", view.getDataString());
    }

    @Test
    public void repliesLongerThanOneReadOrInPiecesAreReadWhole() throws Exception {
        // The body is over 1100 characters, and the server writes the first 8 bytes, waits 200 ms,
        // then writes the rest. Each reader must therefore keep reading until the whole reply has
        // arrived.
        String body = "{\"Build\":\"B2\",\"Content\":\"ok\",\"Url\":\"http://127.0.0.1/" + String.join("", Collections.nCopies(1100, "a")) + "\"}";
        HttpServer pieces = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pieces.createContext("/", exchange -> { // the reply arrives in two pieces, a moment apart
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes, 0, 8);
            exchange.getResponseBody().flush();
            try { Thread.sleep(200); } catch (InterruptedException e) { return; }
            exchange.getResponseBody().write(bytes, 8, bytes.length - 8);
            exchange.close();
        });
        pieces.start();
        String url = "http://127.0.0.1:" + pieces.getAddress().getPort() + "/";
        try {
            // GetBuild returns the Build field and Get returns the Content field. Gets and Get2
            // return the whole body.
            assertEquals("B2", Http.GetBuild(url));
            assertEquals("ok", Http.Get(url));
            assertEquals(body, Http.Gets(url));
            assertEquals(body, Http.Get2(url));
        } finally {
            pieces.stop(0);
        }
    }

    @Test
    public void newerVersionOffersDownload() throws Exception {
        // Version 1.1 is newer than the 1.0 in the manifest.
        serve("B1", "1.1");
        MainActivity main = startMain().get();
        pageLoaded();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null, 3000));
        assertEquals(View.GONE, main.findViewById(R.id.imageView2).getVisibility()); // splash off
        assertTrue(message(dialog()).contains("1.1"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true, 0);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Accepting the offer opens the APK address from the server.
        assertEquals("http://127.0.0.1/shier.apk", view.getDataString());
    }

    @Test
    public void sameVersionOffersNothing() {
        startMain(); // the server has the manifest's versionName, 1.0
        pageLoaded();
        assertFalse(idleUntil(() -> ShadowDialog.getLatestDialog() != null, 1500));
        // The decision is logged under the OhhTest tag, along with the server's version.
        assertTrue(ShadowLog.getLogsForTag("OhhTest").stream().anyMatch(l -> l.msg.startsWith("Update: server 1.0,")));
    }

    @Test
    public void dialogBoxToastsResultsAndShowsLongMessages() {
        startMain();
        // A short result message is shown as a toast.
        bridge().DialogBox("空调添加成功");
        idleUntil(() -> true, 0);
        assertEquals("空调添加成功", ShadowToast.getTextOfLatestToast());
        // A longer message is shown in a dialog.
        bridge().DialogBox("请先在主机上按下配对键");
        idleUntil(() -> true, 0);
        assertEquals("请先在主机上按下配对键", message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true, 0);
        assertFalse(dialog().isShowing());
        int toasts = ShadowToast.shownToastCount();
        // This message raises no toast and no new dialog, so the latest dialog is still the one
        // already dismissed.
        bridge().DialogBox("已同步");
        idleUntil(() -> true, 0);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void noticeFlagDecidesWhetherNoticesAreSpoken() {
        startMain();
        bridge().SetNoticeUpFlag("off");
        MainActivity.Speak("有人按门铃");
        // With the flag off, nothing is spoken even after 200 ms.
        idleUntil(() -> false, 200);
        assertNull(spoken());
        bridge().SetNoticeUpFlag("on");
        assertEquals("on", bridge().GetNoticeUpFlag());
        MainActivity.Speak("有人按门铃");
        assertTrue(idleUntil(() -> "有人按门铃".equals(spoken()), 2000));
        // a second start that is not the task root closes at once and leaves speech to the first
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class);
        // A second MainActivity that is not the task root is created and destroyed. Speech must
        // still work through the first.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create().destroy();
        MainActivity.Speak("快递到了");
        assertTrue(idleUntil(() -> "快递到了".equals(spoken()), 2000));
    }

    @Test
    public void loginSetsHostAndBlackThemeDarkensIrScreens() {
        MainActivity main = startMain().get();
        bridge().Login("{\"username\":\"host-1\",\"theme\":\"theme_white\"}");
        assertEquals("host-1", MainActivity.Host);
        // An empty username leaves the host unchanged, while the black theme still takes effect.
        bridge().Login("{\"username\":\"\",\"theme\":\"theme_black\"}");
        assertEquals("host-1", MainActivity.Host);
        // Naming the host starts the IR tile screen, which is then built from that intent.
        bridge().HostName("客厅", "AA:BB:CC:00:11:22");
        KukongActivity ir = Robolectric.buildActivity(KukongActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(0xFF202021, ((ColorDrawable) ir.findViewById(R.id.KukongLayout2).getBackground()).getColor());
    }

    @Test
    public void volumeRaisedAndRecovered() {
        startMain();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        bridge().SetVolume();
        // Integer arithmetic is used, so with a maximum of 15 the volume set is 15 * 8 / 10 = 12.
        assertEquals(MainActivity.maxVolume * 8 / 10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        bridge().RecoverVolume();
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void clearCacheShowsSizeAndEmptiesCache() throws Exception {
        startMain();
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "page.bin"))) {
            // A 1536-byte file appears in the dialog as 1.5KB, since 1536 / 1024 = 1.5.
            out.write(new byte[1536]);
        }
        bridge().ClearCache();
        assertTrue(message(dialog()).contains("1.5KB"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true, 0);
        // Accepting empties the cache directory and shows a toast.
        assertEquals(0, app.getCacheDir().listFiles().length);
        assertEquals("已成功清理缓存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyDownRecognitionGoesToTextApi() {
        startMain();
        SpeechRecognizer asr = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Pressing the key starts the recognizer with an intent.
        bridge().RecognitionKeyDown();
        assertNotNull(shadowOf(asr).getLastRecognizerIntent());
        bridge().RecognitionKeyUp();
        MainActivity.mobView.loadUrl(Config.main_user); // the web app is on the user page
        idleUntil(() -> false, 100);
        shadowOf(asr).triggerOnResults(heard("打开空调"));
        // A result is sent to the text service, which is followed by an UpdateState call on the
        // page and an acknowledgement toast.
        assertTrue(idleUntil(() -> "javascript:UpdateState()".equals(lastUrl()), 5000));
        assertEquals("好的，收到：打开空调", ShadowToast.getTextOfLatestToast());
        assertNull(spoken()); // only a wake-up answers aloud
    }

    @Test
    public void recognitionErrorStopsProgress() {
        MainActivity main = startMain().get();
        SpeechRecognizer asr = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        MainActivity.mobView.loadUrl(Config.main_user);
        bridge().RecognitionKeyDown();
        // The progress bar shows while recognition runs.
        assertTrue(idleUntil(() -> main.findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE, 1000));
        // A recognition error hides the progress bar and calls UpdateState, but raises no toast.
        shadowOf(asr).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertTrue(idleUntil(() -> "javascript:UpdateState()".equals(lastUrl()), 2000));
        assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void wakeWordStartsRecognitionAndAnswerIsSpoken() {
        startMain();
        ArrayList<ShadowMediaPlayer> players = new ArrayList<>();
        // Media players are captured as they are created, so the wake sound can be checked.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
        SpeechRecognizer asr = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Turning the flag on stores it in Ohh_Awaken and creates a further recognizer for the
        // wake word. It is read as the newest one on the next line.
        bridge().SetAwakenUpFlag("on");
        assertEquals("on", bridge().GetAwakenUpFlag());
        assertTrue(app.getSharedPreferences("Ohh_Awaken", 0).getBoolean("flag", false));
        SpeechRecognizer wake = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        idleUntil(() -> false, 100);
        // The wake word plays the awaken sound, calls OhhRecognitionStart and starts the main
        // recognizer.
        shadowOf(wake).triggerOnResults(heard(MyWakeup.WAKE_WORD));
        assertTrue(idleUntil(() -> "javascript:OhhRecognitionStart()".equals(lastUrl()), 2000));
        assertEquals(R.raw.awaken, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertNotNull(shadowOf(asr).getLastRecognizerIntent());
        idleUntil(() -> false, 100);
        shadowOf(asr).triggerOnResults(heard("打开空调"));
        // After a wake-up, the answer is spoken aloud.
        assertTrue(idleUntil(() -> "好的，收到：打开空调".equals(spoken()), 5000));
        // a wake-up whose recognition fails leaves the next key-press answer unspoken
        shadowOf(wake).triggerOnResults(heard(MyWakeup.WAKE_WORD));
        idleUntil(() -> false, 100);
        shadowOf(asr).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idleUntil(() -> false, 100);
        bridge().RecognitionKeyDown();
        bridge().RecognitionKeyUp();
        idleUntil(() -> false, 100);
        shadowOf(asr).triggerOnResults(heard("关闭空调"));
        assertTrue(idleUntil(() -> "好的，收到：关闭空调".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The text last spoken is still the earlier answer, so the key-press answer went only to a
        // toast.
        assertEquals("好的，收到：打开空调", spoken());
        bridge().SetAwakenUpFlag("off");
        assertEquals("off", bridge().GetAwakenUpFlag());
        // Turning the flag off destroys the wake-word recognizer.
        assertTrue(shadowOf(wake).isDestroyed());
    }
}
