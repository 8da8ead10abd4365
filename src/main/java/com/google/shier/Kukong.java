/*
 * Wraps the Kookong infrared SDK behind static state: it initialises the SDK, loads one
 * air-conditioner's IR data into a shared manager, and turns pulse timings into strings of
 * alternating H and L durations. Those strings are gathered into a JSON array text built piece by
 * piece. The Set* methods read the manager's current state and swap drawables on static
 * ImageViews. IrDataInitAC must run before GetCodeAC or any Set* method, the ImageViews must be
 * assigned before the Set* calls, and JsonInit must start each list before AddJson or AddJsonCmd
 * and GetJsonString.
 */
package com.google.shier;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.hzy.tvmao.KKACManagerV2;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.ir.ac.ACStateV2;
import com.hzy.tvmao.utils.DataStoreUtil;
import com.kookong.app.data.IrData;

import java.util.List;

public class Kukong {
    public static List<IrData> irDatas;
    public static IrData mIrData;

    /**
     * One shared manager: IrDataInitAC loads it, and GetCodeAC and every Set* method read from it.
     */
    public static KKACManagerV2 mKKACManager = new KKACManagerV2();       //空调设置类变量
    private static String TAG = "KKSDK";
    /**
     * Holds the array text without its closing bracket, which GetJsonString appends.
     */
    public static String json_string = "";
    public static String allRemoteId = "";

    /**
     * Chooses which half of an "a&b" pulse entry GetCode emits; GetCode flips it on every call, so
     * successive codes alternate halves.
     */
    static boolean send_reversal = true;

    /**
     * The Set* methods call these directly, so the UI must assign them before any Set* method
     * runs.
     */
    public static ImageView Kukong_dispayNum1ImageView,Kukong_dispayNum2ImageView,Kukong_dispayNum3ImageView;
    public static ImageView Kukong_dispayModeImageView,Kukong_WindDirection_AutoImageView,Kukong_WindSpeedImageView,Kukong_UDWindDirectImageView;

    public static void toast(final Context context, String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }

    public static void toast(final Context context, String message, int length) {
        Toast.makeText(context, message, length).show();
    }

    /**
     * Initialises the SDK with the configured app key and the given imei and returns the SDK's
     * result; debug mode is switched on whatever that result is.
     */
    public static boolean Init(Context c, String imei){
        //加载并初始化SDK

        boolean result = KookongSDK.init(c, Config.kukong_APP_KEY,imei);
        Log.d("OhhTest", "SDK 初始化结果：" + result);

        KookongSDK.setDebugMode(true);

        return result;
    }

    /**
     * Loads rid, exts and keys into the shared manager, then restores the state saved for the
     * current device MAC.
     */
    public static void IrDataInitAC(IrData irData){
        mIrData = irData;

        mKKACManager.initIRData(mIrData.rid, mIrData.exts, mIrData.keys);
        // restore the AC state saved for the current device
        String remoteIdStateKey = "AC_STATE_" + MainActivity.dev_mac;
        // When nothing has been saved under the key, the empty default string is what is passed to
        // setACStateV2FromString.
        String acState = DataStoreUtil.i().getString(remoteIdStateKey, "");
        mKKACManager.setACStateV2FromString(acState);
    }

    /**
     * Builds text from the manager's current pattern: even indices get H and odd indices get L,
     * and each value is integer-divided by 10 in the array itself. For example, {9000, 4500, 565}
     * gives "H900L450H56", and an empty array gives "".
     */
    public static String GetCodeAC(){
        int[] mData = mKKACManager.getACIRPatternIntArray();
        String pu="";
        for(int i = 0; i < mData.length; i++){
            if(i % 2 == 0) {
                pu = pu + "H";
            } else {
                pu = pu + "L";
            }
            mData[i] /= 10;
            pu = pu + mData[i];
        }
        return pu;
    }

    /**
     * Splits a comma list and prefixes its entries H, L, H and so on, dropping the last character
     * of each entry. With send_reversal true, "12a,34b&56c,78d" gives "H12L34H78", and the next
     * call gives "H12L56H78". An empty entry, as in "1a,,2b", makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String GetCode(String jd){
        String[] strData = jd.split(",");
        String pu="";
        boolean high = true;
        for(int i = 0; i < strData.length; i++){
            if(strData[i].contains("&")) { //正反取其中其中之一
                String[] pair = strData[i].split("&");
                if(send_reversal) {
                    strData[i] = pair[0];
                } else {
                    strData[i] = pair[1];
                }
            }
            if(high) {
                pu = pu + "H" + strData[i].substring(0, strData[i].length() - 1);
            } else {
                pu = pu + "L" + strData[i].substring(0, strData[i].length() - 1);
            }
            high = !high;
        }
        // Flipped once per call rather than per entry, so every "&" entry within one code uses the
        // same half.
        send_reversal = !send_reversal;
        return pu;
    }

    /**
     * Starts a new list; AddJson appends to whatever is already in json_string, so this call must
     * come first.
     */
    public static void JsonInit(){
        json_string = "[";
    }

    public static void AddJson(String name, String code){

        // After "[" alone the length is 1, and any object pushes it past 3, so the comma is added
        // only from the second object on.
        if(json_string.length() > 3) {
            json_string = json_string + ",";
        }

        json_string = json_string + "{\"name\":\"" + name + "\",\"code\":\"" + code + "\"}";
    }

    /**
     * Appends the GetCode text of the first key whose fname matches, under the given name. If no
     * key matches, i ends at keys.size() and the get throws IndexOutOfBoundsException. Each call
     * also flips send_reversal through GetCode.
     */
    public static void AddJsonCmd(IrData irData, String fname, String name){
        int i = 0;
        for(i = 0; i < irData.keys.size(); i++) {
            if(fname.equals(irData.keys.get(i).fname)) {
                break;
            }
        }
        Kukong.AddJson(name, Kukong.GetCode(irData.keys.get(i).pulse));
    }

    /**
     * Appends the bracket only to the returned copy, so further AddJson calls still extend the
     * same list.
     */
    public static String GetJsonString(){
        return json_string + "]";
    }

    /**
     * Shows the three digit views only when the temperature can be controlled. It then sets view 1
     * to the tens digit and view 2 to the units digit; view 3 is made visible but gets no new
     * image here. For example, 26 gives kukongmenu3_32 and kukongmenu3_36. A negative temperature
     * matches no branch and leaves both images unchanged.
     */
    public static void SetACTemp(){
        //获取温度值
        if (!mKKACManager.isTempCanControl()) {
            Kukong_dispayNum1ImageView.setVisibility(View.GONE);
            Kukong_dispayNum2ImageView.setVisibility(View.GONE);
            Kukong_dispayNum3ImageView.setVisibility(View.GONE);
            return;
        } else {
            Kukong_dispayNum1ImageView.setVisibility(View.VISIBLE);
            Kukong_dispayNum2ImageView.setVisibility(View.VISIBLE);
            Kukong_dispayNum3ImageView.setVisibility(View.VISIBLE);
        }
        int curTemp = mKKACManager.getCurTemp();
        int a = curTemp / 10 % 10;

        if(a==0){
            Kukong_dispayNum1ImageView.setBackgroundResource(R.drawable.kukongmenu3_30);
        }
        if(a==1){
            Kukong_dispayNum1ImageView.setBackgroundResource(R.drawable.kukongmenu3_31);
        }
        if(a==2){
            Kukong_dispayNum1ImageView.setBackgroundResource(R.drawable.kukongmenu3_32);
        }
        if(a==3){
            Kukong_dispayNum1ImageView.setBackgroundResource(R.drawable.kukongmenu3_33);
        }
        if(a==4){
            Kukong_dispayNum1ImageView.setBackgroundResource(R.drawable.kukongmenu3_34);
        }
        if(a==5){
            Kukong_dispayNum1ImageView.setBackgroundResource(R.drawable.kukongmenu3_35);
        }
        if(a==6){
            Kukong_dispayNum1ImageView.setBackgroundResource(R.drawable.kukongmenu3_36);
        }
        if(a==7){
            Kukong_dispayNum1ImageView.setBackgroundResource(R.drawable.kukongmenu3_37);
        }
        if(a==8){
            Kukong_dispayNum1ImageView.setBackgroundResource(R.drawable.kukongmenu3_38);
        }
        if(a==9){
            Kukong_dispayNum1ImageView.setBackgroundResource(R.drawable.kukongmenu3_39);
        }
        a = curTemp % 10;
        if(a==0){
            Kukong_dispayNum2ImageView.setBackgroundResource(R.drawable.kukongmenu3_30);
        }
        if(a==1){
            Kukong_dispayNum2ImageView.setBackgroundResource(R.drawable.kukongmenu3_31);
        }
        if(a==2){
            Kukong_dispayNum2ImageView.setBackgroundResource(R.drawable.kukongmenu3_32);
        }
        if(a==3){
            Kukong_dispayNum2ImageView.setBackgroundResource(R.drawable.kukongmenu3_33);
        }
        if(a==4){
            Kukong_dispayNum2ImageView.setBackgroundResource(R.drawable.kukongmenu3_34);
        }
        if(a==5){
            Kukong_dispayNum2ImageView.setBackgroundResource(R.drawable.kukongmenu3_35);
        }
        if(a==6){
            Kukong_dispayNum2ImageView.setBackgroundResource(R.drawable.kukongmenu3_36);
        }
        if(a==7){
            Kukong_dispayNum2ImageView.setBackgroundResource(R.drawable.kukongmenu3_37);
        }
        if(a==8){
            Kukong_dispayNum2ImageView.setBackgroundResource(R.drawable.kukongmenu3_38);
        }
        if(a==9){
            Kukong_dispayNum2ImageView.setBackgroundResource(R.drawable.kukongmenu3_39);
        }
    }

    /**
     * Maps mode numbers 0 to 4 to icons; any other value leaves the previous icon in place.
     */
    public static void SetACMode(){
        //获取模式
        int curModel = mKKACManager.getCurModelType();
        if (2 == curModel) {
            Kukong_dispayModeImageView.setBackgroundResource(R.drawable.kukongmenu3_23);
        }
        if (0 == curModel) {
            Kukong_dispayModeImageView.setBackgroundResource(R.drawable.kukongmenu3_25);
        }
        if (1 == curModel) {
            Kukong_dispayModeImageView.setBackgroundResource(R.drawable.kukongmenu3_27);
        }
        if (3 == curModel) {
            Kukong_dispayModeImageView.setBackgroundResource(R.drawable.kukongmenu3_4);
        }
        if (4 == curModel) {
            Kukong_dispayModeImageView.setBackgroundResource(R.drawable.kukongmenu3_16);
        }
    }

    /**
     * A swing-only type shows the auto icon and hides the direction view. A full type shows auto
     * plus kukongmenu3_20 when the direction is 0, and otherwise hides auto and shows
     * kukongmenu3_12. A fixed-only type shows kukongmenu3_11. INVISIBLE keeps each hidden view's
     * layout space, unlike the GONE used in SetACTemp.
     */
    public static void SetACUDWindDirect(){
        //获取风向
        ACStateV2.UDWindDirectType type = mKKACManager.getCurUDDirectType();
        switch (type) {
            case UDDIRECT_ONLY_SWING:
                Kukong_WindDirection_AutoImageView.setVisibility(View.VISIBLE);
                Kukong_WindDirection_AutoImageView.setBackgroundResource(R.drawable.kukongmenu3_21);
                Kukong_UDWindDirectImageView.setVisibility(View.INVISIBLE);
                Log.d("OhhTest", "1没有风向");
                break;
            case UDDIRECT_FULL:
                if(mKKACManager.getCurUDDirect() != 0) {
                    Log.d("OhhTest", "4手动风向 = " + mKKACManager.getCurUDDirect());
                    Kukong_WindDirection_AutoImageView.setBackgroundResource(R.drawable.kukongmenu3_21);
                    Kukong_WindDirection_AutoImageView.setVisibility(View.INVISIBLE);
                    Kukong_UDWindDirectImageView.setVisibility(View.VISIBLE);
                    Kukong_UDWindDirectImageView.setBackgroundResource(R.drawable.kukongmenu3_12);
                }else{
                    Log.d("OhhTest", "3自动风向");
                    Kukong_WindDirection_AutoImageView.setBackgroundResource(R.drawable.kukongmenu3_21);
                    Kukong_WindDirection_AutoImageView.setVisibility(View.VISIBLE);
                    Kukong_UDWindDirectImageView.setVisibility(View.VISIBLE);
                    Kukong_UDWindDirectImageView.setBackgroundResource(R.drawable.kukongmenu3_20);
                }
                break;
            case UDDIRECT_ONLY_FIX:
                Log.d("OhhTest", "2手动风向 = " + mKKACManager.getCurUDDirect());
                Kukong_WindDirection_AutoImageView.setBackgroundResource(R.drawable.kukongmenu3_21);
                Kukong_WindDirection_AutoImageView.setVisibility(View.INVISIBLE);
                Kukong_UDWindDirectImageView.setVisibility(View.VISIBLE);
                Kukong_UDWindDirectImageView.setBackgroundResource(R.drawable.kukongmenu3_11);
                break;
        }
    }

    /**
     * Updates the icon only when the wind speed can be controlled and the speed is 0 to 3; in
     * every other case the icon keeps its last image.
     */
    public static void SetACWindSpeed(){
        //获取风速

        if (mKKACManager.isWindSpeedCanControl()) {
            int curSpeed = mKKACManager.getCurWindSpeed();
            switch (curSpeed) {
                case 0:
                    Kukong_WindSpeedImageView.setBackgroundResource(R.drawable.kukongmenu3_6);
                    break;
                case 1:
                    Kukong_WindSpeedImageView.setBackgroundResource(R.drawable.kukongmenu3_7);
                    break;
                case 2:
                    Kukong_WindSpeedImageView.setBackgroundResource(R.drawable.kukongmenu3_8);
                    break;
                case 3:
                    Kukong_WindSpeedImageView.setBackgroundResource(R.drawable.kukongmenu3_9);
                    break;
            }
        }
    }
}
