/*
 * Robolectric tests that drive the web app's RemoteControl bridge with JSON commands and check the
 * javascript URL the app loads back (read through lastUrl), together with the static state of
 * OhhRemoteControl and Kukong. Type 2 commands are used with TV remotes and type 5 with the AC
 * remote: "init" downloads a remote's IR data, and key commands either send a SendData code or,
 * for the AC, first redraw the state through airInit. Each test clears that static state and
 * starts MainActivity, and cancels OhhRemoteControl.timer afterwards, because static fields and
 * the timer outlive a single test in the same JVM.
 */
package com.google.shier;

import static com.google.shier.AppTestSupport.bridge;
import static com.google.shier.AppTestSupport.idleUntil;
import static com.google.shier.AppTestSupport.lastUrl;
import static com.google.shier.AppTestSupport.startMain;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.hzy.tvmao.utils.DataStoreUtil;
import com.kookong.app.data.IrData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The web app's RemoteControl commands, TV keys and the AC remote. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    /**
     * The state an AC init reports when nothing is saved for its MAC. Spaces and order must match
     * the app's output character for character, since URLs are compared with equals.
     */
    private static final String OFF_26 =
            "{ \"status\":\"关\", \"temperature\":26, \"mode\":\"制冷\", \"windspeed\":0, \"winddirection\":\"扫风\" }";

    @Before
    public void reset() {
        // Clearing irData makes each wait on irData end only after this test's own download.
        OhhRemoteControl.irData = null;
        OhhRemoteControl.SendFlag = false;
        startMain();
    }

    // the timer thread would run on into the next test
    @After
    public void stopTimer() {
        OhhRemoteControl.timer.cancel();
    }

    /**
     * The JSON is built by plain concatenation, so arguments must not contain quotes. Idling the
     * main looper runs the work the bridge posted before the caller asserts.
     */
    private static void send(String type, String tID, String dID, String mac) {
        bridge().RemoteControl("{\"type\":\"" + type + "\",\"tID\":\"" + tID + "\",\"dID\":\"" + dID
                + "\",\"devID\":\"" + mac + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String air(String json) {
        return "javascript:airInit('" + json + "')";
    }

    /**
     * Clearing mIrData first makes the wait end only after this init's download. The failure
     * message is the last URL, so a mismatch shows what was actually loaded.
     */
    private static void initAC(String rid, String mac, String expectedJson) {
        Kukong.mIrData = null;
        send("init", "5", rid, mac);
        assertTrue(lastUrl(), idleUntil(() -> Kukong.mIrData != null && air(expectedJson).equals(lastUrl()), 3000));
    }

    /**
     * Returns the drawable resource id that the view's background was built from, as recorded by
     * Robolectric's shadow.
     */
    private static int res(ImageView v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void tvKeySendsTheCodeOfThatKey() {
        send("init", "2", "2001", "tv-1");
        assertTrue(idleUntil(() -> OhhRemoteControl.irData != null, 3000));
        String pulse = null;
        for (IrData.IrKey k : OhhRemoteControl.irData.keys) if (k.fname.equals("电源")) pulse = k.pulse;
        StringBuilder code = new StringBuilder();
        String[] items = pulse.split(",");
        // The expected code alternates H and L over the 电源 key's pulse values, each divided by 10
        // with integer division. For example, pulse "9000,4500,560" gives "H900L450H56". If no key
        // is named 电源, pulse stays null and split throws, which fails the test.
        for (int i = 0; i < items.length; i++) code.append(i % 2 == 0 ? "H" : "L").append(Integer.parseInt(items[i]) / 10);

        Vibrator vibrator = (Vibrator) OhhRemoteControl.context.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrator is checked idle before the press, so the later check shows that the key
        // press itself vibrated.
        assertFalse(shadowOf(vibrator).isVibrating());
        send("dy", "2", "2001", "tv-1");
        assertEquals("javascript:SendData('" + code + "')", lastUrl());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(code.toString().startsWith("H900L450H56L"));
        // a key name made at run time, equal but not the same string, finds its key too
        Kukong.JsonInit();
        Kukong.AddJsonCmd(OhhRemoteControl.irData, new String("电源"), "打开");
        // The expected array holds one entry, so the list starts empty after JsonInit.
        assertEquals("[{\"name\":\"打开\",\"code\":\"" + code + "\"}]", Kukong.GetJsonString());

        // remote 2022 has no 主页 key: "zy" sends nothing
        send("init", "2", "2022", "tv-1");
        // irData is already set from remote 2001, so the wait is on rid reaching 2022 instead.
        assertTrue(idleUntil(() -> OhhRemoteControl.irData.rid == 2022, 3000));
        send("zy", "2", "2022", "tv-1");
        // An unchanged last URL shows that no new SendData was loaded.
        assertEquals("javascript:SendData('" + code + "')", lastUrl());
    }

    @Test
    public void acKeysShowTheStateAndSendOneDebouncedCode() {
        // a second init keeps the debounce
        initAC("5001", "ac-1", OFF_26);
        initAC("5001", "ac-1", OFF_26);
        // This is the code for the state right after init; the later code must differ from it.
        String before = "javascript:SendData('" + Kukong.GetCodeAC() + "')";

        send("dy", "5", "5001", "ac-1");
        send("add", "5", "5001", "ac-1");
        send("ms", "5", "5001", "ac-1");
        long pressed = System.currentTimeMillis();
        // Trace of the three presses from OFF_26: dy turns it on (开), add raises 26 to 27, and ms
        // switches 制冷 to 制热. The display updates at once, before any code is sent.
        assertEquals(air("{ \"status\":\"开\", \"temperature\":27, \"mode\":\"制热\", \"windspeed\":0, \"winddirection\":\"扫风\" }"),
                lastUrl());

        assertTrue(idleUntil(() -> lastUrl().startsWith("javascript:SendData("), 3000));
        // The SendData arrives at least 700 ms after the last press and carries the final state,
        // so the three presses yield one code.
        assertTrue(System.currentTimeMillis() - pressed >= 700);
        assertEquals("javascript:SendData('" + Kukong.GetCodeAC() + "')", lastUrl());
        assertNotEquals(before, lastUrl());
        assertFalse(OhhRemoteControl.SendFlag);

        // the display helpers show the same state on the AC screen's images
        MainActivity a = (MainActivity) OhhRemoteControl.context;
        ImageView n1 = new ImageView(a), n2 = new ImageView(a), n3 = new ImageView(a), mode = new ImageView(a);
        ImageView auto = new ImageView(a), speed = new ImageView(a), ud = new ImageView(a);
        // The display helpers draw into these static fields, so each helper needs its target set
        // before it is called.
        Kukong.Kukong_dispayNum1ImageView = n1;
        Kukong.Kukong_dispayNum2ImageView = n2;
        Kukong.Kukong_dispayNum3ImageView = n3;
        Kukong.Kukong_dispayModeImageView = mode;
        Kukong.Kukong_WindDirection_AutoImageView = auto;
        Kukong.Kukong_WindSpeedImageView = speed;
        Kukong.Kukong_UDWindDirectImageView = ud;
        Kukong.SetACTemp();
        Kukong.SetACMode();
        Kukong.SetACUDWindDirect();
        Kukong.SetACWindSpeed();
        // Each expected drawable is checked against the state 开, 27, 制热, wind speed 0, 扫风; n3 is
        // not asserted.
        assertEquals(R.drawable.kukongmenu3_32, res(n1));
        assertEquals(R.drawable.kukongmenu3_37, res(n2));
        assertEquals(R.drawable.kukongmenu3_27, res(mode));
        assertEquals(R.drawable.kukongmenu3_20, res(ud));
        assertEquals(View.VISIBLE, auto.getVisibility());
        assertEquals(R.drawable.kukongmenu3_6, res(speed));
    }

    @Test
    public void refusedKeySendsNothing() {
        initAC("5001", "ac-2", OFF_26);
        send("add", "5", "5001", "ac-2");
        assertEquals("关机下不能使用", ShadowToast.getTextOfLatestToast());
        // A condition that is never true makes idleUntil a 1500 ms wait that keeps the looper
        // running, longer than the 700 ms debounce.
        idleUntil(() -> false, 1500);
        assertEquals(air(OFF_26), lastUrl());
        // State is saved under "AC_STATE_" plus the MAC, and a refused key saves nothing.
        assertNull(DataStoreUtil.i().getString("AC_STATE_ac-2", null));
    }

    @Test
    public void failedDownloadToasts() {
        send("init", "5", "999999", "ac-3");
        // String.valueOf turns a null toast text into "null", so startsWith never throws while
        // waiting.
        assertTrue(idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("红外码下载失败：code="), 3000));
        // a TV key pressed before any download has succeeded sends nothing
        send("init", "2", "999999", "tv-3");
        send("dy", "2", "999999", "tv-3");
        assertFalse(lastUrl().startsWith("javascript:SendData("));
    }

    @Test
    public void savedAcStateComesBackForTheSameMac() {
        initAC("5001", "ac-4", OFF_26);
        send("dy", "5", "5001", "ac-4");
        send("add", "5", "5001", "ac-4");
        OhhRemoteControl.SendFlag = false;

        // Initialising another MAC first loads the defaults, so the state restored next for ac-4
        // (on, 27, 制冷) must come from what was saved under that MAC.
        initAC("5001", "ac-5", OFF_26);
        initAC("5001", "ac-4",
                "{ \"status\":\"开\", \"temperature\":27, \"mode\":\"制冷\", \"windspeed\":0, \"winddirection\":\"扫风\" }");
    }
}
