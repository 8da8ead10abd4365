package com.google.shier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as the launcher hands it on and plays the web app through its bridge. */
public final class AppTestSupport {
    private AppTestSupport() {}

    /**
     * A WebView whose getUrl() stays on the page while javascript: URLs run, as a real WebView's
     * does (Robolectric's returns the last loadUrl argument). Tests that read getUrl() through the
     * app add it: @Config(shadows = AppTestSupport.PageWebView.class).
     */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        private String page;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            if (!url.startsWith("javascript:")) page = url;
            super.loadUrl(url, headers);
        }

        @Implementation
        @Override
        protected String getUrl() {
            return page;
        }
    }

    /** Runs the main looper, with real time passing for the app's own threads, until cond holds. */
    static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return cond.getAsBoolean();
    }

    /**
     * MainActivity created and resumed, with the main page loaded, the OhhApp bridge added and the
     * TTS engine bound (Robolectric never binds one by itself). Each call is a new run of the app.
     * The permission request the app makes at start stays unanswered and is taken off the list of
     * started activities, so a test sees only what it starts. Robolectric's MediaPlayer plays any
     * media it is given (the app's raw/awaken sound).
     */
    static ActivityController<MainActivity> startMain() {
        Update.checked = false;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue("the main page never loaded", idleUntil(() -> MainActivity.mobView != null && lastUrl() != null
                && shadowOf(MainActivity.mobView).getJavascriptInterface("OhhApp") != null, 5000));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null) shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return controller;
    }

    static MainActivity.DemoJavaScriptInterface bridge() {
        return (MainActivity.DemoJavaScriptInterface) shadowOf(MainActivity.mobView).getJavascriptInterface("OhhApp");
    }

    static String lastUrl() {
        WebView view = MainActivity.mobView;
        return view == null ? null : shadowOf(view).getLastLoadedUrl();
    }
}
