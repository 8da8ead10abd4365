/*
 * Launches the app the way the home screen would and prints each screen reached, up to the main
 * page. It starts a local VendorServer, follows the intent each activity records as started until
 * MainActivity is built, then waits for the OhhApp JavaScript bridge on the page. Load completion
 * is signalled by hand, and a dialog shown soon afterwards is reported as an update offer. The
 * server is stopped in finally, whatever the outcome.
 */
package com.google.shier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import vendor.server.VendorServer;

/**
 * The start: `mvn -q test -Dtest=LaunchApp` starts the app as Android would under Robolectric,
 * against the local server stand-in, and prints each screen reached and the URL the page loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.PageWebView.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // The server reports build 1, version 1.0 and an APK address. useForApp is called before
        // any screen starts, so the first activity already uses it.
        VendorServer server = VendorServer.start("1", "1.0", "http://127.0.0.1/shier.apk");
        server.useForApp();
        try {
            System.out.println("server stand-in: " + server.baseUrl());
            Activity screen = start(launcherIntent());
            Intent next;
            // This follows each screen's next started intent. It stops at MainActivity or when a
            // screen starts nothing, and the line below reports the second case.
            while (!(screen instanceof MainActivity) && (next = shadowOf(screen).getNextStartedActivity()) != null) {
                screen = start(next);
            }
            if (!(screen instanceof MainActivity)) throw new AssertionError("MainActivity never started");
            // The page counts as set up once the OhhApp interface is registered on the shared
            // WebView. The wait allows up to 10 s.
            if (!AppTestSupport.idleUntil(() -> shadowOf(MainActivity.mobView).getJavascriptInterface("OhhApp") != null, 10000)) {
                throw new AssertionError("the main page never loaded");
            }
            WebView page = MainActivity.mobView;
            shadowOf(page).getWebChromeClient().onProgressChanged(page, 100); // the page has loaded
            System.out.println("TokenID: " + MainActivity.TokenID);
            System.out.println("WebView loaded: " + page.getUrl() + " (bridge OhhApp)");
            // A dialog that appears within 1.5 s is taken as the update offer.
            boolean offered = AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 1500);
            System.out.println("update check: " + (offered ? "a newer version is offered" : "no newer version"));
        } finally {
            server.stop();
        }
    }

    /** The activity the manifest names for MAIN/LAUNCHER, as the home screen resolves it. */
    static Intent launcherIntent() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // The first activity that resolves is used. If the manifest declares none, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
        // NEW_TASK is added because the launch does not come from another activity.
        return intent.setClassName(pkg, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        // The screen class is loaded from the component's class name and cast without a check. A
        // component that is not an Activity fails only when it is built.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("screen: " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
