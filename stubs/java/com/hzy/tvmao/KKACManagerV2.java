// Stand-in for the Kookong IR SDK: KKACManagerV2, the air conditioner remote. It keeps the state of
// one AC remote within the ranges its IR data declares (exts JSON: modes, minTemp, maxTemp,
// windSpeed, udDirect) and encodes the whole state with the remote id into one pulse train.
package com.hzy.tvmao;

import com.hzy.tvmao.ir.ac.ACStateV2;
import com.hzy.tvmao.ir.ac.ACStateV2.UDWindDirectKey;
import com.hzy.tvmao.ir.ac.ACStateV2.UDWindDirectType;
import com.kookong.app.data.IrData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class KKACManagerV2 {
    /** Fixed up-down positions 1..FIX_POSITIONS. */
    private static final int FIX_POSITIONS = 4;
    private static final int HDR_MARK = 9000, HDR_SPACE = 4500, BIT_MARK = 560, ONE_SPACE = 1690, ZERO_SPACE = 560;

    private int rid;
    private int[] modes = {0, 1, 2, 3, 4};
    private int minTemp = -1, maxTemp = -1;
    private boolean windSpeed = true;
    private UDWindDirectType udType = UDWindDirectType.UDDIRECT_FULL;
    private ACStateV2 state = defaultState();

    /** Takes the ranges of remote rid from its exts JSON; missing fields keep the full range. */
    public void initIRData(int rid, String exts, List<IrData.IrKey> keys) {
        this.rid = rid;
        modes = new int[] {0, 1, 2, 3, 4};
        minTemp = maxTemp = -1;
        windSpeed = true;
        udType = UDWindDirectType.UDDIRECT_FULL;
        if (exts != null && !exts.isEmpty()) {
            try {
                JSONObject o = new JSONObject(exts);
                JSONArray m = o.optJSONArray("modes");
                if (m != null && m.length() > 0) {
                    modes = new int[m.length()];
                    for (int i = 0; i < modes.length; i++) modes[i] = m.getInt(i);
                }
                minTemp = o.optInt("minTemp", -1);
                maxTemp = o.optInt("maxTemp", -1);
                windSpeed = o.optBoolean("windSpeed", true);
                udType = UDWindDirectType.valueOf(o.optString("udDirect", "UDDIRECT_FULL"));
            } catch (JSONException | IllegalArgumentException e) {
                android.util.Log.d("KKSDK", "bad AC exts " + exts + ": " + e);
            }
        }
        state = defaultState();
    }

    /** "" (or text that is no state) gives the remote's default state: off, cool, 26. */
    public void setACStateV2FromString(String text) {
        ACStateV2 s = ACStateV2.fromString(text);
        ACStateV2 d = defaultState();
        if (s == null) {
            state = d;
            return;
        }
        if (s.power != 0 && s.power != 1) s.power = d.power;
        if (!isContainsTargetModel(s.mode)) s.mode = d.mode;
        s.temp = clampTemp(s.temp);
        if (s.windSpeed < 0 || s.windSpeed > 3) s.windSpeed = 0;
        if (s.udDirect < firstDirect() || s.udDirect > lastDirect()) s.udDirect = d.udDirect;
        state = s;
    }

    public String getACStateV2InString() {
        return state.toString();
    }

    /**
     * Header, then rid (4 bytes), power|mode|speed, temperature, direction and a checksum byte,
     * each bit LSB first as a mark and a short (0) or long (1) space, then a closing mark.
     */
    public int[] getACIRPatternIntArray() {
        int[] b = {rid >>> 24 & 0xFF, rid >>> 16 & 0xFF, rid >>> 8 & 0xFF, rid & 0xFF,
                state.power | state.mode << 1 | state.windSpeed << 4, state.temp & 0xFF, state.udDirect, 0};
        for (int i = 0; i < 7; i++) b[7] = (b[7] + b[i]) & 0xFF;
        int[] out = new int[2 + b.length * 16 + 1];
        out[0] = HDR_MARK;
        out[1] = HDR_SPACE;
        int n = 2;
        for (int v : b) {
            for (int bit = 0; bit < 8; bit++) {
                out[n++] = BIT_MARK;
                out[n++] = (v >> bit & 1) == 1 ? ONE_SPACE : ZERO_SPACE;
            }
        }
        out[n] = BIT_MARK;
        return out;
    }

    public void changePowerState() { state.power = 1 - state.power; }

    /** 0 on, 1 off. */
    public int getPowerState() { return state.power; }

    public boolean isTempCanControl() { return state.mode != 3; }

    public void decreaseTmp() { if (isTempCanControl()) state.temp = clampTemp(state.temp - 1); }

    public void increaseTmp() { if (isTempCanControl()) state.temp = clampTemp(state.temp + 1); }

    public void setTargetTemp(int temp) { state.temp = clampTemp(temp); }

    /** As the remote declares it, -1 where unknown (16 is used then). */
    public int getMinTemp() { return minTemp; }

    /** As the remote declares it, -1 where unknown (30 is used then). */
    public int getMaxTemp() { return maxTemp; }

    /** The next mode the remote supports, after the last one the first again. */
    public void changeACModel() {
        for (int i = 0; i < modes.length; i++) {
            if (modes[i] == state.mode) {
                state.mode = modes[(i + 1) % modes.length];
                return;
            }
        }
        state.mode = modes[0];
    }

    public boolean isContainsTargetModel(int mode) {
        for (int m : modes) if (m == mode) return true;
        return false;
    }

    public void changeACTargetModel(int mode) { if (isContainsTargetModel(mode)) state.mode = mode; }

    public int getCurTemp() { return state.temp; }

    public int getCurModelType() { return state.mode; }

    public boolean isWindSpeedCanControl() { return windSpeed && state.mode != 4; }

    public void changeWindSpeed() { if (isWindSpeedCanControl()) state.windSpeed = (state.windSpeed + 1) % 4; }

    public int getCurWindSpeed() { return state.windSpeed; }

    public UDWindDirectType getCurUDDirectType() { return udType; }

    /** SWING turns swinging on or off (off stops at position 1); FIX steps through the fixed positions. */
    public void changeUDWindDirect(UDWindDirectKey key) {
        if (udType == UDWindDirectType.UDDIRECT_ONLY_SWING) return;
        if (key == UDWindDirectKey.UDDIRECT_KEY_SWING) {
            if (udType == UDWindDirectType.UDDIRECT_FULL) state.udDirect = state.udDirect == 0 ? 1 : 0;
        } else {
            state.udDirect = state.udDirect % FIX_POSITIONS + 1;
        }
    }

    /** 0 swing, 1..n a fixed position. */
    public int getCurUDDirect() { return state.udDirect; }

    /** The state lives in memory only (the caller saves it), so pausing holds nothing to release. */
    public void onPause() {}

    public void onResume() {}

    private ACStateV2 defaultState() {
        ACStateV2 s = new ACStateV2();
        s.mode = isContainsTargetModel(0) ? 0 : modes[0];
        s.temp = clampTemp(26);
        s.udDirect = firstDirect();
        return s;
    }

    private int clampTemp(int t) {
        int lo = minTemp < 0 ? 16 : minTemp, hi = maxTemp < 0 ? 30 : maxTemp;
        return Math.max(lo, Math.min(hi, t));
    }

    private int firstDirect() { return udType == UDWindDirectType.UDDIRECT_ONLY_FIX ? 1 : 0; }

    private int lastDirect() { return udType == UDWindDirectType.UDDIRECT_ONLY_SWING ? 0 : FIX_POSITIONS; }
}
