/*
 * Drives the infrared-remote setup screens under Robolectric, from the tile screen through brand
 * or operator lists to key-by-key matching and saving. Every click or row tap drains the main
 * looper, and each next screen is built from the intent the previous activity recorded as started,
 * so a test walks the same path a user's taps would. Lists are read by forcing a fixed-size layout
 * of the RecyclerView so its row views exist without a window. The codes that were sent and saved
 * are read back from the last URL the page loaded, which holds a javascript:SendData or
 * javascript:SaveData call.
 */
package com.google.shier;

import static com.google.shier.AppTestSupport.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** IR remote setup as a new user goes through it: tiles, brands or operators, matching, SaveData. */
@RunWith(RobolectricTestRunner.class)
public class IrSetupTest {

    @Before
    public void setUp() {
        // These static fields keep their values from one test to the next in the same run. The
        // remote id list, the test flag and any location fix are reset so that a fix or id list
        // left by one test cannot fill the screens of the next.
        Kukong.allRemoteId = "";
        MainActivity.Kukong_Test_flag = false;
        Location.Flag = false;
        Location.mlocation = null;
    }

    @After
    public void tearDown() {
        // The set-top-box screen leaves a location client in a static field. It is destroyed and
        // cleared so the next test's screen creates its own.
        if (Location.mLocationClient != null) {
            Location.mLocationClient.onDestroy();
            Location.mLocationClient = null;
        }
    }

    @Test
    public void tvBrandIsMatchedKeyByKeyAndSaved() {
        // Tile Button3 opens the brand list titled for televisions.
        KukongMatchBrandActivity brands = tile(R.id.KukongActivity_Button3, KukongMatchBrandActivity.class);
        assertEquals("电视", text(brands, R.id.KukongActivityMatchStb_Title));
        // digits first (the "#" group), then by pinyin, Latin names among them
        assertEquals(Arrays.asList("4K视界", "创维", "海信", "康佳", "TCL"), rows(brands));

        KukongMatchActivity match = tapRow(brands, "创维", KukongMatchActivity.class);
        List<String> sent = new ArrayList<>();
        // With pick 1, Next is pressed once in every group before Test, so the second code of each
        // group is tried. The list records each code that was sent, in order.
        String saved = match(match, 1, sent);

        // the second power code, then the second 音量+ code among the two remotes left, single out 2003
        assertTrue(saved, saved.startsWith("javascript:SaveData('[") && saved.endsWith("]','2003_2')"));
        // The one power code that was sent is stored under both the open key and the close key.
        assertTrue(saved.contains("{\"name\":\"打开\",\"code\":\"" + sent.get(0) + "\"}"));
        assertTrue(saved.contains("{\"name\":\"关闭\",\"code\":\"" + sent.get(0) + "\"}"));
        assertTrue(saved.contains("{\"name\":\"音量＋\",\"code\":\"" + sent.get(1) + "\"}"));
        // Accepting the confirm dialog saves the remote and closes the matching screen.
        assertTrue(match.isFinishing());
    }

    @Test
    public void acBrandIsSavedWithColdAndHeatCodes() {
        KukongMatchBrandActivity brands = tile(R.id.KukongActivity_Button1, KukongMatchBrandActivity.class);
        KukongACMacthActivity ac = tapRow(brands, "格力", KukongACMacthActivity.class);
        // Each Next press moves to the following remote of the brand. Two presses from the first
        // remote reach the third, which the title confirms.
        click(ac, R.id.KukongAcMatchActivity_NextButton);
        click(ac, R.id.KukongAcMatchActivity_NextButton);
        assertEquals("格力空调(第3个)", text(ac, R.id.KukongActivityMatchBrand_Title));
        // Test sends that remote's code and reveals the popup that holds the OK button.
        click(ac, R.id.KukongActivityACMatch_TestButton);
        assertTrue(lastUrl().startsWith("javascript:SendData('H"));
        assertEquals(View.VISIBLE, ac.findViewById(R.id.KukongAcMatchActivity_PupLinearLayout).getVisibility());

        click(ac, R.id.KukongAcMatchActivity_OkButton);
        confirm();
        String saved = lastUrl();
        // The save key is the remote id and the device type joined by an underscore, so remote
        // 5003 with type 5 gives 5003_5.
        assertTrue(saved, saved.endsWith("]','5003_5')"));
        // remote 5003 starts at 17 degrees
        assertFalse(saved.contains("冷十六"));
        // The 20-degree cold code differs from both the 20-degree heat code and the 17-degree cold
        // code, which shows that a code is saved per mode and per temperature.
        String cold = code(saved, "冷二十"), heat = code(saved, "热二十");
        assertTrue(cold.startsWith("H") && !cold.equals(heat) && !cold.equals(code(saved, "冷十七")));
        assertTrue(code(saved, "打开").length() > 0 && code(saved, "关闭").length() > 0 && code(saved, "热三十").length() > 0);
        assertEquals("码库添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stbOperatorsOfBothKindsFromTheLocatedArea() {
        // stbScreen grants the location permissions before the screen opens.
        KukongMatchSTBActivity stb = stbScreen();
        // AMap never calls back here: play its fix, until taken by this screen's poller (not an older one's)
        AMapLocation fix = new AMapLocation("");
        fix.setProvince("广东省"); fix.setCity("深圳市"); fix.setDistrict("南山区"); fix.setErrorCode(0);
        List<String> sps = Arrays.asList("天威视讯", "中国电信IPTV", "中国移动IPTV");
        // The fix is delivered again inside the predicate on every poll. This way it is present
        // whenever the screen's own check runs. The wait passes once all three operators are
        // listed, or fails after 3000 ms.
        assertTrue(AppTestSupport.idleUntil(() -> {
            Location.locationListener.onLocationChanged(fix);
            return sps.equals(rows(stb));
        }, 3000));

        // a cable operator hands its own remotes straight to matching
        KukongMatchActivity cable = tapRow(stb, "天威视讯", KukongMatchActivity.class);
        // The intent carries the operator's remote ids as one comma-separated string, with device
        // type 1.
        assertEquals("1021,1022,1023,1041", cable.getIntent().getStringExtra("all_remote_id"));
        assertEquals(1, cable.getIntent().getIntExtra("device_type", 0));

        // an IPTV operator first asks for the box brand
        KukongMatchIPTVBrandActivity iptv = tapRow(stb, "中国电信IPTV", KukongMatchIPTVBrandActivity.class);
        assertEquals(Arrays.asList("华为", "UTStarcom", "中兴"), rows(iptv));
        KukongMatchActivity box = tapRow(iptv, "华为", KukongMatchActivity.class);
        assertEquals("1001,1002,1003", box.getIntent().getStringExtra("all_remote_id"));
        // With pick 0, the first code of each group is accepted. Remote 1001 with type 1 is saved
        // under 1001_1.
        String saved = match(box, 0, new ArrayList<String>());
        assertTrue(saved, saved.endsWith("]','1001_1')"));
    }

    @Test
    public void listsToastWhatTheyCannotOffer() {
        KukongMatchBrandActivity cameras = tile(R.id.KukongActivity_Button11, KukongMatchBrandActivity.class);
        // When a brand has no remote id, a toast is shown and no screen is started.
        tapRow(cameras, "徕卡");
        assertEquals("该品牌下没有remoteId，无法进行匹配", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cameras).getNextStartedActivity());
        // types 4, 6..12 save with no key
        String saved = match(tapRow(cameras, "尼康", KukongMatchActivity.class), 0, new ArrayList<String>());
        assertTrue(saved, saved.endsWith("]','')"));

        KukongMatchSTBActivity stb = stbScreen();
        // the located-city row with no fix yet: 3 s later the picker shows the failed locate
        ListView list = picker(stb);
        // This taps the first picker row, the located city, while there is no fix. After three
        // idle seconds that row shows the failed-location text.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("定位失败，点击重新定位", list.getItemAtPosition(0));
        // For this city no operator list can be fetched, and the toast names the province and the
        // city.
        pickCity(list, "武汉");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法获取湖北武汉的机顶盒运营商列表"));
        // The picker is opened again through the area button, and the newest dialog's list is
        // used.
        pickCity(picker(stb), "成都");
        tapRow(stb, "四川广电网络");
        assertEquals("该品牌下没有remoteId，无法进行匹配", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(stb).getNextStartedActivity());
    }

    @Test
    public void matchingRefusesAcCodesAndUnknownRemotes() {
        AppTestSupport.startMain();
        AppTestSupport.bridge().HostName("客厅", "AA:BB:CC:00:11:22");
        // AC remotes (state codes, format 2) can't be told apart by keys: matched at once, then refused
        KukongMatchActivity wrong = matchScreen(2, "5001,5002");
        // Confirming an AC remote here shows the download-failure toast and closes the screen.
        confirm();
        assertEquals("红外码下载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(wrong.isFinishing());

        // no candidate remote: nothing to test, nothing offered
        ShadowDialog.reset();
        KukongMatchActivity none = matchScreen(2, "999999");
        // Without a candidate remote the Test button stays invisible.
        assertEquals(View.INVISIBLE, none.findViewById(R.id.KukongActivityMatch_TestButton).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // an AC list that could not be fetched is fetched again when the screen opens again
        Intent ac = new Intent(RuntimeEnvironment.getApplication(), KukongACMacthActivity.class)
                .putExtra("device_type", 5).putExtra("all_remote_id", "999998").putExtra("device_name", "测试");
        for (int open = 0; open < 2; open++) {
            // Clearing toasts on each pass means the second assertion can only pass on a toast
            // raised by the second opening. That shows the failed list was fetched again and not
            // remembered.
            ShadowToast.reset();
            Robolectric.buildActivity(KukongACMacthActivity.class, ac).setup();
            idle();
            assertEquals("没有找到遥控器码库：999998", ShadowToast.getTextOfLatestToast());
        }
    }

    // ---- helpers ----

    private static void idle() {
        // This runs the main-looper tasks that are already due. Delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling first lets a start that was posted reach the shadow. The class check fails the test
     * if a different screen was started. A null intent, meaning nothing was started, ends in a
     * NullPointerException. The final idle runs the work that setup posted.
     */
    private static <T extends Activity> T start(Activity from, Class<T> cls) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return next;
    }

    /** The web app names the host, the tile screen opens, a tile is tapped. */
    private static <T extends Activity> T tile(int tileId, Class<T> cls) {
        MainActivity main = AppTestSupport.startMain().get();
        // Naming the host through the bridge is what starts the tile screen, which start then
        // picks up.
        AppTestSupport.bridge().HostName("客厅", "AA:BB:CC:00:11:22");
        KukongActivity tiles = start(main, KukongActivity.class);
        click(tiles, tileId);
        return start(tiles, cls);
    }

    private static KukongMatchSTBActivity stbScreen() {
        // The permissions are granted before the screen is created, so that it can start locating
        // at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        return tile(R.id.KukongActivity_Button2, KukongMatchSTBActivity.class);
    }

    private static KukongMatchActivity matchScreen(int type, String ids) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KukongMatchActivity.class)
                .putExtra("device_type", type).putExtra("all_remote_id", ids).putExtra("device_name", "测试");
        KukongMatchActivity m = Robolectric.buildActivity(KukongMatchActivity.class, intent).setup().get();
        idle();
        return m;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView laidOut(Activity a) {
        RecyclerView rv = a.findViewById(R.id.KukongActivityMatchStb_rv);
        // Measuring exactly 1080 by 4000 and laying out makes the RecyclerView bind rows without a
        // window. Only rows that fit in that height become children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    private static List<String> rows(Activity a) {
        RecyclerView rv = laidOut(a);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Each row's name is read from its tv_name view, in child order.
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void tapRow(Activity a, String name) {
        // The index in rows is used as a child index. This holds only because the list has not
        // been scrolled, so child 0 is position 0.
        int i = rows(a).indexOf(name);
        assertTrue("no row " + name + " in " + rows(a), i >= 0);
        // Layout is run again before the click, and the child at that index receives it.
        laidOut(a).getChildAt(i).performClick();
        idle();
    }

    private static <T extends Activity> T tapRow(Activity a, String name, Class<T> next) {
        tapRow(a, name);
        return start(a, next);
    }

    private static ListView picker(KukongMatchSTBActivity stb) {
        click(stb, R.id.KukongActivityMatchStb_Area);
        // The area button opens a dialog, and its android.R.id.list is the city picker.
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    }

    private static void pickCity(ListView list, String city) {
        for (int i = 0; i < list.getCount(); i++) {
            if (city.equals(list.getItemAtPosition(i))) {
                // The adapter's view for row i is passed with position and id both set to i, as a
                // real tap would pass them.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        fail("no city " + city);
    }

    private static void confirm() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This fails unless the newest dialog is an AlertDialog that is still showing. Only then
        // is its positive button pressed.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Each group: Next pick times, Test (its code into sent), OK; until the confirm dialog, which is accepted. */
    private static String match(KukongMatchActivity m, int pick, List<String> sent) {
        // The loop allows at most ten groups. If no confirm dialog appears within them, the helper
        // fails with no match offered.
        for (int group = 0; group < 10; group++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The confirm dialog appears after the OK of the last group that was needed. So it is
            // checked at the top of each pass, before more keys are tried.
            if (dialog != null && dialog.isShowing()) {
                confirm();
                return lastUrl();
            }
            for (int i = 0; i < pick; i++) {
                click(m, R.id.KukongMatchActivity_NextButton);
            }
            click(m, R.id.KukongActivityMatch_TestButton);
            String url = lastUrl();
            assertTrue(url, url.startsWith("javascript:SendData('H"));
            // This strips the call prefix and the two trailing characters, the quote and the
            // parenthesis. For example, javascript:SendData('HABC') gives HABC.
            sent.add(url.substring("javascript:SendData('".length(), url.length() - 2));
            click(m, R.id.KukongMatchActivity_OkButton);
        }
        throw new AssertionError("no match offered");
    }

    private static String code(String saved, String name) {
        String head = "{\"name\":\"" + name + "\",\"code\":\"";
        int at = saved.indexOf(head);
        assertTrue("no " + name, at >= 0);
        // Only the first entry with this name is used, and its code ends at the next double quote.
        return saved.substring(at + head.length(), saved.indexOf('"', at + head.length()));
    }
}
