/*
 * Turns JSON commands from the app's web page into infrared remote actions. An "init" command
 * downloads IR data for a remote. For AC remotes it also starts a polling timer. Other commands
 * are key names, dispatched by tID. For plain remotes, a key name is looked up in the downloaded
 * irData, turned into a code by Kukong.GetCode and sent with MainActivity.SendIRData. AC keys
 * change state in Kukong.mKKACManager, refresh the web view, store the state under the device MAC
 * and raise SendFlag, so the timer sends one code after the presses stop. The static context,
 * irData, SendCount and SendFlag are shared between the calling thread, SDK callbacks and the
 * timer thread.
 */
package com.google.shier;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.shier.util.TipsUtil;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.ir.ac.ACStateV2;
import com.hzy.tvmao.utils.DataStoreUtil;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OhhRemoteControl {

    /**
     * When true, doDownloadIR asks for zipped data, and this is checked before the test flag.
     */
    static boolean mIsZip;
    /**
     * Replaced on every CommandParsing call and used for toasts. The key handlers cast it to
     * Activity for vibration, so key commands need an Activity here.
     */
    public static Context context;
    /**
     * First IrData of the latest successful non-AC download. SendCode and CheckCode look keys up
     * in it, and the SDK callback replaces it.
     */
    static IrData irData;

    /**
     * Expects JSON with type, tID, dID and, for init, devID, e.g.
     * {"type":"init","tID":"5","dID":"123","devID":"AA"}. That calls Kukong.Init, sets dev_mac to
     * "AA", downloads remote 123 as device type 5 and starts the AC poller. A missing or
     * non-numeric tID makes Integer.parseInt throw NumberFormatException, which the JSONException
     * catch does not handle.
     */
    public static void CommandParsing(Context context,String com)
    {
        OhhRemoteControl.context = context;
        try
        {
            JSONObject mJSONObject = new JSONObject(com);
            String type = mJSONObject.optString("type");
            String dID = mJSONObject.optString("dID");
            String TID = mJSONObject.optString("tID");

            if(MainActivity.Host == "")
            {
                MainActivity.Host="xxxxxxxx";
            }

            // Substring match, so any type containing "init" counts as an init command. Every
            // other type is treated as a key name.
            if (type.contains("init")) {

                Kukong.Init(context,MainActivity.Host);

                // Set before the download, because the stored AC state key is "AC_STATE_" plus
                // this value.
                MainActivity.dev_mac = mJSONObject.optString("devID");

                // tIDs 1, 2 and 3 share the same download; any other tID except 5 does nothing.
                switch (Integer.parseInt(TID)) {
                    case 1: {
                        downloadIR(dID);
                        break;
                    }
                    case 2: {
                        downloadIR(dID);
                        break;
                    }
                    case 3: {
                        downloadIR(dID);
                        break;
                    }
                    case 5: {
                        // The download is asynchronous and the poller starts at once. No code is
                        // sent until a key press sets SendFlag.
                        ACRemotedownloadIR(dID, 5);
                        SendACcodeInit();
                        break;
                    }
                }

            } else {
                // Key names for tIDs 1, 2 and 3 go to tables of stored key names; tID 5 drives AC
                // state. Other tIDs are ignored.
                switch (Integer.parseInt(TID)) {
                    case 1: {
                        StbRemoteKeyEven(type);
                        break;
                    }
                    case 2: {
                        TVRemoteKeyEven(type);
                        break;
                    }
                    case 3: {
                        BoxRemoteKeyEven(type);
                        break;
                    }
                    case 5: {
                        ACRemoteKeyEven(type);
                        break;
                    }
                }
            }
        }catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Counts 100 ms ticks since the last AC key press or send. It is volatile because the timer
     * thread increments it while the command thread resets it.
     */
    static volatile int SendCount = 0;
    /**
     * True while an AC state change waits to be sent.
     */
    static volatile Boolean SendFlag = false;
    static Timer timer = new Timer(); //定义一个定时器
    static void SendACcodeInit()
    {
        // Polls every 100 ms; sends the pending AC code once ~0.9 s have passed since the last key press
        // Each init replaces the last init's poller, so the delay stays the same after a re-init.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SendCount++;
                // Nine ticks of 100 ms each make 900 ms. Pressing "add" three times 200 ms apart
                // resets the count each time, so a single code carrying the final temperature goes
                // out about 900 ms after the third press.
                if(SendCount>=9&&SendFlag == true)
                {
                    // Cleared before the code is read, so a press during the send is sent next.
                    SendFlag = false;
                    Log.d("OhhTest","send 1");
                    MainActivity.SendIRData(Kukong.GetCodeAC());
                    Log.d("OhhTest","send 2");
                    // Restarts the count after a send, so the next send again needs nine ticks
                    // from a key press.
                    SendCount = 0;
                }
            }
        },0,100);
    }

    /**
     * Unlike doDownloadIR, passes the caller's device type through; CommandParsing gives 5.
     */
    private static void ACdoDownloadIR(String id, int deviceType,
                                       IRequestResult<IrDataList> callback) {

        Log.d("OhhTest","remoteId:"+id);
        KookongSDK.getIRDataById(id, deviceType, callback);
    }


    private static void ACRemotedownloadIR(final String id, int deviceType) {
        ACdoDownloadIR(id, deviceType, new IRequestResult<IrDataList>() {

            @Override
            public void onSuccess(String id, IrDataList irDataList) {
                List<IrData> mIrDataList = irDataList.getIrDataList();
                // A null or empty list changes nothing and shows no message.
                if (mIrDataList != null && mIrDataList.size() > 0) {
                    IrData mIrData = mIrDataList.get(0);
                    // A first entry of type 1 is reported as a failed download, and the AC manager
                    // is not initialised from it.
                    if (mIrData.type == 1) {
                        TipsUtil.toast(context, "红外码下载失败" );
                    } else {
                        // Must run before the display refresh, which reads all its values from
                        // mKKACManager.
                        Kukong.IrDataInitAC(mIrData);
                        UpDateACRemoteDispay();
                    }

                }
            }

            @Override
            public void onFail(Integer errorCode, String msg) {

                TipsUtil.toast(context, "红外码下载失败：code=" + errorCode + ",msg=" + msg);
                Log.d("OhhTest","红外码下载失败：code=" + errorCode + ",msg=" + msg);
            }
        });
    }

    // "dy", "sf","ms","fx","sub","add","fl","zl","zr"
    private static void  ACRemoteKeyEven(String KeyStr)
    {
        //初始化震动
        VibratorUtil.Vibrate((Activity) context);

        // A case that returns skips the pending-send, display and save steps at the end, so
        // rejected or "back" presses send nothing. Only cases that break reach them.
        switch (KeyStr) {
            case "back":
                return;
            case "dy":
                Kukong.mKKACManager.changePowerState();
                break;
            case "sub":
                // Power state 1 shows as "关" on the display, so every key except "dy" is refused
                // in that state.
                if (1 == Kukong.mKKACManager.getPowerState()) {
                    TipsUtil.toast(context, "关机下不能使用");
                    return;
                } else {

                    if (!Kukong.mKKACManager.isTempCanControl()) {
                        TipsUtil.toast(context, "在该模式下温度不能调节");
                        return;
                    }

                    Kukong.mKKACManager.decreaseTmp();
                }
                break;
            case "add":
                if (1 == Kukong.mKKACManager.getPowerState()) {
                    TipsUtil.toast(context, "关机下不能使用");
                    return;
                } else {

                    if (!Kukong.mKKACManager.isTempCanControl()) {
                        TipsUtil.toast(context, "在该模式下温度不能调节");
                        return;
                    }


                    Kukong.mKKACManager.increaseTmp();
                }
                break;
            case "ms":
                if (1 == Kukong.mKKACManager.getPowerState()) {
                    TipsUtil.toast(context, "关机下不能使用");
                    return;
                } else {

                    Kukong.mKKACManager.changeACModel();
                }
                break;
            case "sf":
                if (1 == Kukong.mKKACManager.getPowerState()) {
                    TipsUtil.toast(context, "关机下不能使用");
                    return;
                } else {

                    // "sf" is refused when the vane type is only-swing or only-fix and otherwise
                    // sends the swing key. "fx" below is refused only for only-swing.
                    if (Kukong.mKKACManager.getCurUDDirectType() == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING) {
                        TipsUtil.toast(context, "没有风向可调节");
                        return;
                    } else if (Kukong.mKKACManager.getCurUDDirectType() == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_FIX) {
                        TipsUtil.toast(context, "扫风键不可用");
                        return;
                    } else {
                        Kukong.mKKACManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_SWING);
                    }
                }
                break;
            case "fx":
                if (1 == Kukong.mKKACManager.getPowerState()) {
                    TipsUtil.toast(context, "关机下不能使用");
                    return;
                } else {

                    if (Kukong.mKKACManager.getCurUDDirectType() == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING) {
                        TipsUtil.toast(context, "没有风向可调节");
                        return;
                    } else {
                        Kukong.mKKACManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_FIX);
                    }

                }
                break;
            case "fl":
                if (1 == Kukong.mKKACManager.getPowerState()) {
                    TipsUtil.toast(context, "关机下不能使用");
                    return;
                } else {

                    if (!Kukong.mKKACManager.isWindSpeedCanControl()) {
                        TipsUtil.toast(context, "该模式下风速不能调节");
                        return;
                    }
                    Kukong.mKKACManager.changeWindSpeed();
                }
                break;
            case "zl":
                if (1 == Kukong.mKKACManager.getPowerState()) {
                    TipsUtil.toast(context, "关机下不能使用");
                    return;
                } else {
                    // Target model 0 is shown as "制冷" and 1 as "制热" by UpDateACRemoteDispay. Each
                    // is applied only if this AC reports supporting it.
                    if (Kukong.mKKACManager.isContainsTargetModel(0)) {
                        Kukong.mKKACManager.changeACTargetModel(0);
                    } else {
                        TipsUtil.toast(context, "该空调不具备制冷模式");
                        return;
                    }
                }
                break;
            case "zr":
                if (1 == Kukong.mKKACManager.getPowerState()) {
                    TipsUtil.toast(context, "关机下不能使用");
                    return;

                } else {
                    if (Kukong.mKKACManager.isContainsTargetModel(1)) {
                        Kukong.mKKACManager.changeACTargetModel(1);
                    } else {
                        TipsUtil.toast(context, "该空调不具备制热模式");
                        return;
                    }
                }
                break;
        }

        // The count is reset before the flag is raised, so the timer cannot see the flag together
        // with an old count of 9 or more. It waits the full nine ticks from this press.
        SendCount = 0;
        SendFlag = true;
        UpDateACRemoteDispay();
        // Stores the SDK's state string under "AC_STATE_" plus the device MAC, one entry per
        // device.
        SaveACRemoteDispay();
    }

    static void SaveACRemoteDispay()
    {
        String ACStateStr = Kukong.mKKACManager.getACStateV2InString();
        DataStoreUtil.i().putString("AC_STATE_"+ MainActivity.dev_mac,ACStateStr);
    }

    /**
     * Reads the AC manager's current state and passes it to the page's airInit function as a JSON
     * string.
     */
    static void UpDateACRemoteDispay()
    {
        String ACStateStr = Kukong.mKKACManager.getPowerState() == 1 ? "关" : "开";

        String ACTempStr = String.valueOf(Kukong.mKKACManager.getCurTemp());

        // Chained defaults: model 2 gives "自动" and anything else "制冷", then models 0, 1, 3 and 4
        // override. Model 3 ends as "送风", and an unknown value such as 7 shows "制冷".
        String ACMOSstr =  2 == Kukong.mKKACManager.getCurModelType() ? "自动" : "制冷";
        ACMOSstr = (Kukong.mKKACManager.getCurModelType() == 0) ? "制冷" : ACMOSstr;
        ACMOSstr = (1 == Kukong.mKKACManager.getCurModelType()) ? "制热" : ACMOSstr;
        ACMOSstr = (3 == Kukong.mKKACManager.getCurModelType()) ? "送风" : ACMOSstr;
        ACMOSstr = (4 == Kukong.mKKACManager.getCurModelType()) ? "除湿" : ACMOSstr;

        // Speeds 0 to 3 map to their digit. Another value, or a mode where speed can't be set,
        // leaves "0".
        String ACFLstr = "0";
        if(Kukong.mKKACManager.isWindSpeedCanControl()) {
            switch (Kukong.mKKACManager.getCurWindSpeed()) {
                case 0: {
                    ACFLstr = "0";
                    break;
                }
                case 1: {
                    ACFLstr = "1";
                    break;
                }
                case 2: {
                    ACFLstr = "2";
                    break;
                }
                case 3: {
                    ACFLstr = "3";
                    break;
                }
            }


        }

        String ACUDDirectType ="";
        if(Kukong.mKKACManager.getCurUDDirectType()==ACStateV2.UDWindDirectType.UDDIRECT_ONLY_FIX)
        {
            ACUDDirectType = "手动";
        }else
        {
            ACUDDirectType = "扫风";
        }

        // Values are joined without escaping, and the result sits inside a single-quoted
        // JavaScript string. Temperature and windspeed are unquoted numbers, giving e.g. {
        // "status":"开", "temperature":26, "mode":"制冷", "windspeed":0, "winddirection":"扫风" }. For
        // the full vane type, direction 0 shows "扫风" and other values show "手动". Otherwise
        // only-fix shows "手动" and the rest "扫风".
        String ConJsonStr = "{" +" \"status\":\""+ACStateStr+"\""+
                ", \"temperature\":"+ACTempStr+
                ", \"mode\":\""+ACMOSstr+"\""+
                ", \"windspeed\":"+ACFLstr+
                ", \"winddirection\":\""+(Kukong.mKKACManager.getCurUDDirectType()==ACStateV2.UDWindDirectType.UDDIRECT_FULL ? (Kukong.mKKACManager.getCurUDDirect() ==0 ? "扫风" : "手动") : ACUDDirectType)+"\""+
                " }";

        MainActivity.handleWebview("javascript:airInit('"+ConJsonStr+"')");
    }


    //普通的下载接口

    private static void doDownloadIR(String id, boolean isZipData,
                                     IRequestResult<IrDataList> callback) {

        // Non-AC downloads always use device type 2. The zip branch reads the mIsZip field;
        // downloadIR passes the same field as isZipData.
        if(mIsZip){
            KookongSDK.getIRDataById(id,2,true,callback);
        }else if (MainActivity.Kukong_Test_flag) {
            KookongSDK.testIRDataById(id, 2, callback);
        } else{
            KookongSDK.getIRDataById(id, 2, callback);
        }
    }


    private static void downloadIR(final String id) {

        doDownloadIR(id, mIsZip, new IRequestResult<IrDataList>() {

            @Override
            public void onSuccess(String id, IrDataList irDataList) {
                Log.d("OhhTest","红外码下载成功");
                List<IrData> mIrDataList = irDataList.getIrDataList();
                if (mIrDataList != null && mIrDataList.size() > 0) {
                    // Only a non-empty list replaces irData. An empty list keeps the previous
                    // remote's keys active.
                    irData = mIrDataList.get(0);
                }
            }

            @Override
            public void onFail(Integer errorCode, String msg) {

                TipsUtil.toast(context, "红外码下载失败：code=" + errorCode + ",msg=" + msg);
                Log.d("OhhTest","红外码下载失败：code=" + errorCode + ",msg=" + msg);
            }
        });
    }


    /**
     * Before a download has succeeded there is no irData and nothing is sent. The key name must
     * match fname exactly. The first match is sent, and no match sends nothing.
     */
    static void SendCode(String Key){
        if (irData == null) {
            return;
        }
        for (int i=0;i<irData.keys.size();i++)
        {
            if(irData.keys.get(i).fname.equals(Key))
            {
                MainActivity.SendIRData(Kukong.GetCode(irData.keys.get(i).pulse));
                return ;
            }
        }

    }


    /**
     * Does the same lookup and send as SendCode, and returns true when a key matched.
     */
    static boolean CheckCode(String Key){
        for (int i=0;i<irData.keys.size();i++)
        {
            if(irData.keys.get(i).fname.equals(Key))
            {
                MainActivity.SendIRData(Kukong.GetCode(irData.keys.get(i).pulse));
                return true;
            }
        }
        return false;

    }
    /**
     * Vibrates before the lookup, so an unlisted key name still vibrates but sends nothing.
     */
    private static void TVRemoteKeyEven(String KeyStr)
    {
        //初始化震动
        VibratorUtil.Vibrate((Activity) context);

        switch(KeyStr)
        {
            case "dy":{SendCode("电源");break;}
            case "xhy":{SendCode("信号源");break;}
            case "cd":{SendCode("菜单");break;}
            case "zy":{SendCode("主页");break;}
            case "fh":{SendCode("返回");break;}
            case "yl_sub":{SendCode("音量-");break;}
            case "yl_add":{SendCode("音量+");break;}
            case "top":{SendCode("上");break;}
            case "bottom":{SendCode("下");break;}
            case "left":{SendCode("左");break;}
            case "right":{SendCode("右");break;}
            case "ok":{SendCode("确认");break;}
        }
    }

    /**
     * Same short names as the TV table except "jy" replaces "xhy". The stored names match fname
     * exactly.
     */
    private static void BoxRemoteKeyEven(String KeyStr)
    {
        //初始化震动
        VibratorUtil.Vibrate((Activity) context);
        //dy, jy, fh,yl_sub,yl_add,zy,cd,top,bottom,left,right,ok
        switch(KeyStr)
        {
            case "dy":{SendCode("电源");break;}
            case "jy":{SendCode("静音");break;}
            case "fh":{SendCode("返回");break;}
            case "top":{SendCode("上");break;}
            case "bottom":{SendCode("下");break;}
            case "left":{SendCode("左");break;}
            case "right":{SendCode("右");break;}
            case "ok":{SendCode("确认");break;}
            case "yl_add":{SendCode("音量+");break;}
            case "yl_sub":{SendCode("音量-");break;}
            case "zy":{SendCode("主页");break;}
            case "cd":{SendCode("菜单");break;}
        }
    }

    /**
     * Besides the shared names, adds channel keys and passes digits and "-/--" through unchanged
     * as fnames.
     */
    private static void StbRemoteKeyEven(String KeyStr)
    {
        //初始化震动
        VibratorUtil.Vibrate((Activity) context);

        switch(KeyStr)
        {
            case "dy":{SendCode("电源");break;}
            case "js":{SendCode("交替");break;}
            case "jy":{SendCode("静音");break;}
            case "fh":{SendCode("返回");break;}
            case "pd_add":{SendCode("频道+");break;}
            case "pd_sub":{SendCode("频道-");break;}
            case "yl_add":{SendCode("音量+");break;}
            case "yl_sub":{SendCode("音量-");break;}
            case "top":{SendCode("上");break;}
            case "bottom":{SendCode("下");break;}
            case "left":{SendCode("左");break;}
            case "right":{SendCode("右");break;}
            case "ok":{SendCode("确认");break;}
            case "cd":{SendCode("菜单");break;}
            case "1":{SendCode("1");break;}
            case "2":{SendCode("2");break;}
            case "3":{SendCode("3");break;}
            case "4":{SendCode("4");break;}
            case "5":{SendCode("5");break;}
            case "6":{SendCode("6");break;}
            case "7":{SendCode("7");break;}
            case "8":{SendCode("8");break;}
            case "9":{SendCode("9");break;}
            case "0":{SendCode("0");break;}
            case "-/--":{SendCode("-/--");break;}
        }
    }

}
