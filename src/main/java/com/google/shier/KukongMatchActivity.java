/*
 * Runs an infrared remote matching screen: it asks a match manager for groups of test keys, lets
 * the user fire each key at the device, and reports a working key back. Control enters at
 * onCreate, which calls initData; initData sets the title and starts matching with httpGetTestKey.
 * Every manager answer arrives in iSingleMatchResult: a new group goes to showTestKey, and a match
 * opens a confirm dialog. Confirming calls downloadIR, which builds the key codes through Kukong,
 * saves them with MainActivity.SaveIRData and closes the screen. mIndex, testKeyList, singleMatch
 * and matchedRemoteId are shared by the callbacks and the click handler.
 */
package com.google.shier;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.shier.util.IntentConstants;
import com.google.shier.util.Logger;
import com.google.shier.util.TipsUtil;
import com.hzy.tvmao.KKSingleMatchManager;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.hzy.tvmao.interf.ISingleMatchResult;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;
import com.kookong.app.data.RcTestRemoteKeyV3;

import java.util.List;

/**
 * 红外数据库配对页面
 *
 */
public class KukongMatchActivity extends AppCompatActivity implements  View.OnClickListener {

    /**
     * Picks the title text in initView, is passed to the match and download calls, and decides the
     * save name in downloadIR, where types 1 to 3 get a named entry.
     */
    private int mDeviceType;
    private String mAllRemoteIds;
    private String mBrandName;
    private String mDeviceName;
    /**
     * Chooses both the manager constructor in httpGetTestKey and the download call in
     * doDownloadIR.
     */
    private boolean mIsZip;//是否邮编
    /**
     * Replaced whole by each new group from the manager; mIndex is reset to 0 at the same moment
     * so it always points into the current list.
     */
    private List<RcTestRemoteKeyV3> testKeyList;
    private KKSingleMatchManager singleMatch;
    private int mIndex;

    /**
     * Both getMatchKey and keyIsWorking pass this object, so every step of the matching flow comes
     * back through these four methods.
     */
    ISingleMatchResult iSingleMatchResult = new ISingleMatchResult(){

        /**
         * 遍历整个库都没有匹配的红外码时
         */
        @Override
        public void onNotMatchIR() {
            Log.d("OhhTest", "匹配结束\n没有匹配的红外码");
        }

        /**
         * 返回一组的按键
         */
        @Override
        public void onNextGroupKey(List<RcTestRemoteKeyV3> rcKeys) {
            // The list must be set before showTestKey runs, because showTestKey reads its size and
            // the key at mIndex.
            testKeyList = rcKeys;
            mIndex = 0;
            showTestKey();
            Log.d("OhhTest", "显示一个测试按键");
        }

        /**
         * 匹配到红外码，提示下载
         */
        @Override
        public void onMatchedIR(final String remoteId) {
            // Kept in a field because the dialog's confirm handler and the download success
            // handler both read it later.
            matchedRemoteId = remoteId;
            Log.d("OhhTest", "匹配结束\\n匹配到红外码");

            AlertDialog.Builder builder = new AlertDialog.Builder(KukongMatchActivity.this);
            builder.setMessage("请确认要使用此码库？注意：每台主机只能下载50种不同的码库。");
            builder.setTitle("提示");

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The download starts only on confirm; cancel just closes the dialog and asks
                    // the manager for nothing further.
                    downloadIR(matchedRemoteId);
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }

        /**
         * 匹配过程中出错
         */
        @Override
        public void onError() {
            Log.d("OhhTest", "匹配过程中出错（网络及其他问题），重新走匹配流程");
        }
    };

    /**
     * The dark-theme branch calls getDrawable(int) on the context, which needs API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kukong_match);
        KukongMatchFrameLayout1=(FrameLayout)findViewById(R.id.KukongMatchFrameLayout1);
        KukongMatchLinearLayout2=(LinearLayout)findViewById(R.id.KukongMatchLinearLayout2);
        KukongMatchRelativeLayout3=(RelativeLayout)findViewById(R.id.KukongMatchRelativeLayout3);
        KukongMatchTableLayout4=(TableLayout)findViewById(R.id.KukongMatchTableLayout4);
        KukongActivityMatch_TitleTextView = (TextView)findViewById(R.id.KukongActivityMatch_TitleTextView);
        KukongActivityMatch_BackImageView= (ImageView)findViewById(R.id.KukongActivityMatch_Back);
        KukongActivityMatch_BackImageView.setOnClickListener(this);
        KukongActivityMatch_TestButton= (Button)findViewById(R.id.KukongActivityMatch_TestButton);
        KukongActivityMatch_TestButton.setOnClickListener(this);
        KukongMatchActivity_PupLinearLayout= (LinearLayout)findViewById(R.id.KukongMatchActivity_PupLinearLayout);
        // The confirm popup stays hidden until a test key has been sent.
        KukongMatchActivity_PupLinearLayout.setVisibility(View.GONE);

        KukongMatchActivity_LastButton= (Button)findViewById(R.id.KukongMatchActivity_LastButton);
        KukongMatchActivity_LastButton.setOnClickListener(this);
        KukongMatchActivity_LastButton.setVisibility(Button.INVISIBLE);
        KukongMatchActivity_OkButton= (Button)findViewById(R.id.KukongMatchActivity_OkButton);
        KukongMatchActivity_OkButton.setOnClickListener(this);
        KukongMatchActivity_NextButton= (Button)findViewById(R.id.KukongMatchActivity_NextButton);
        KukongMatchActivity_NextButton.setOnClickListener(this);
        // The test button stays hidden until the first group arrives and showTestKey makes it
        // visible.
        KukongActivityMatch_TestButton.setVisibility(Button.INVISIBLE);
        //判断是哪个主题，设置对应的背景颜色
        if (MainActivity.Theme.contains("theme_black") == true) {
            KukongActivityMatch_BackImageView.setBackground(this.getDrawable(R.drawable.kukongmenu1_00));
            KukongMatchFrameLayout1.setBackgroundColor(Color.parseColor("#151517"));
            KukongMatchLinearLayout2.setBackgroundColor(Color.parseColor("#151517"));
            KukongMatchRelativeLayout3.setBackgroundColor(Color.parseColor("#202021"));
            KukongMatchActivity_PupLinearLayout.setBackgroundColor(Color.parseColor("#2d2d32"));
            KukongMatchTableLayout4.setBackgroundColor(Color.parseColor("#2d2d32"));
        }


        initData();
    }

    private void initData() {
        // With no extras, neither the title nor matching is started and the screen stays empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mDeviceType = extras.getInt("device_type");
            mAllRemoteIds = extras.getString("all_remote_id");
            mBrandName = extras.getString("device_name");
            mIsZip = extras.getBoolean(IntentConstants.IR_IS_ZIPCODE);
            initView();
            httpGetTestKey(mDeviceType, mAllRemoteIds, true);
        }
    }

    private void initView() {
        switch (mDeviceType) {
            case 1:
                mDeviceName = "机顶盒";
                break;
            case 2:
                mDeviceName = "电视";
                break;
            case 3:
                mDeviceName = "盒子";
                break;
            case 4:
                mDeviceName = "DVD";
                break;
            case 5:
                mDeviceName = "空调";
                break;
            case 6:
                mDeviceName = "投影仪";
                break;
            case 7:
                mDeviceName = "功放";
                break;
            case 8:
                mDeviceName = "风扇";
                break;
            case 9:
                mDeviceName = "单反";
                break;
            case 10:
                mDeviceName = "灯泡";
                break;
            case 11:
                mDeviceName = "空气净化器";
                break;
            case 12:
                mDeviceName = "热水器";
                break;
        }
        // A device type outside 1 to 12 leaves mDeviceName null, so the title ends in "null".
        KukongActivityMatch_TitleTextView.setText(mBrandName + mDeviceName);
    }

    /**
     * Builds a new manager on each call; reportWorkKey uses the instance held in singleMatch, so
     * this has to run before any OK press.
     */
    private void httpGetTestKey(int deviceType, String remoteIds, boolean isFrequently) {
        if (mIsZip) {
            singleMatch = new KKSingleMatchManager(mIsZip);
        } else {
            singleMatch = new KKSingleMatchManager();
        }
        singleMatch.getMatchKey(deviceType, remoteIds, isFrequently, iSingleMatchResult);
    }

    /**
     * Throws if index is outside testKeyList; callers pass mIndex, which the navigation methods
     * keep inside the list bounds.
     */
    private RcTestRemoteKeyV3 getCurTestKey(int index) {
        return testKeyList.get(index);
    }

    private void showTestKey(){
        KukongActivityMatch_TestButton.setVisibility(Button.VISIBLE);
        // Shows a 1-based position, e.g. mIndex 0 gives "(第1个)".
        KukongActivityMatch_TitleTextView.setText(mBrandName + mDeviceName+"(第"+(mIndex + 1)+"个)");

        // The previous button names the key before the current one: at mIndex 2 its label reads
        // "<< 第2个".
        if(mIndex > 0)
        {
            KukongMatchActivity_LastButton.setVisibility(Button.VISIBLE);
            KukongMatchActivity_LastButton.setText("<< "+"第"+(mIndex)+"个");
        }
        else
        {
            KukongMatchActivity_LastButton.setVisibility(Button.INVISIBLE);
        }
        // On the last key of the group Next is hidden; otherwise the label names the following
        // key, e.g. mIndex 0 gives "第2个 >>".
        if(mIndex == testKeyList.size() -1)
        {
            KukongMatchActivity_NextButton.setVisibility(Button.INVISIBLE);
        }
        else
        {
            KukongMatchActivity_NextButton.setVisibility(Button.VISIBLE);
            KukongMatchActivity_NextButton.setText("第" +(mIndex+2)+"个"+" >>");
        }

        RcTestRemoteKeyV3 curTestKey = getCurTestKey(mIndex);
        KukongActivityMatch_TestButton.setText(curTestKey.displayName);


    }

    /**
     * 因为不确定这一组的按键是否都不工作，所以需要测试每个按键
     */
    private void getGroupNextKey(List<RcTestRemoteKeyV3> keyList) {
        // At the end of the group the current key stays shown and no new group is requested here;
        // only an OK report moves the manager on.
        if (mIndex == keyList.size() - 1) {
            Log.d("OhhTest", "这一组按键都不工作");
            return;
        }

        Log.d("OhhTest", "测试这一组的下一个键");
        mIndex++;
        showTestKey();
    }
    /**
     * 因为不确定这一组的按键是否都不工作，所以需要测试每个按键
     */
    private void getGroupLastKey(List<RcTestRemoteKeyV3> keyList) {
        // At the first key the index stays at 0, so mIndex never goes negative.
        if (mIndex == 0) {
            Log.d("OhhTest", "这一组按键都不工作");
            return;
        }

         Log.d("OhhTest", "测试这一组的下一个键");
         mIndex--;
        showTestKey();
    }
    //上报起作用的按键
    private void reportWorkKey(RcTestRemoteKeyV3 key) {
        // The manager answers through iSingleMatchResult, either with another group in
        // onNextGroupKey or with a match in onMatchedIR.
        singleMatch.keyIsWorking(key, iSingleMatchResult);
    }
    //拼接红外数据
    private boolean AddCmdCode(IrData irData,String keyname,String ohhkeyname)
    {
        for (int index = 0; index < irData.keys.size(); index +=1) {
            if(irData.keys.get(index).fname.equals(keyname))
            {
                Kukong.AddJson(ohhkeyname, Kukong.GetCode(irData.keys.get(index).pulse));
                return true;
            }

        }
        return false;
    }
    private void downloadIR(String remoteId) {
        doDownloadIR(remoteId, mIsZip, new IRequestResult<IrDataList>() {

            @Override
            public void onSuccess(String msg, IrDataList info) {
                List<IrData> irDataList = info.getIrDataList();
                // Kukong.JsonInit runs before any AddJson, and GetJsonString is read only after
                // the loop, so these calls must stay in this order.
                Kukong.JsonInit();
                if (irDataList != null && irDataList.size() > 0) {
                    IrData irData = irDataList.get(0);
                    // A type of 2 is treated as a failed download: a toast is shown and the screen
                    // closes without saving.
                    if (irData.type == 2) {
                        TipsUtil.toast(KukongMatchActivity.this, "红外码下载失败");
                        finish();
                        return;
                    }

                    for (int index = 0; index < irData.keys.size(); index +=1) {
                        // Swaps ASCII symbols for their full-width forms, e.g. "VOL+" becomes
                        // "VOL＋"; names without those characters pass through unchanged.
                        String keyname = irData.keys.get(index).fname.replace("+", "＋").replace("-", "－").replace("/", "／")
                                .replace("#", "＃").replace("*", "＊").replace("=", "＝").replace("\\","＼");
                        // The single power key is stored twice, under "打开" and "关闭", with the same
                        // pulse code.
                        if(keyname.equals("电源"))
                        {
                            Kukong.AddJson("打开", Kukong.GetCode(irData.keys.get(index).pulse));
                            Kukong.AddJson("关闭", Kukong.GetCode(irData.keys.get(index).pulse));
                        }
                        else
                            {
                            Kukong.AddJson(keyname, Kukong.GetCode(irData.keys.get(index).pulse));
                        }
                    }
                }
                // Types 1, 2 and 3 are saved under remote id plus type, e.g. remote "1234" of type
                // 2 gives "1234_2".
                if(3 == mDeviceType||2 == mDeviceType||1 == mDeviceType)//盒子,电视,机顶盒
                {
                    MainActivity.SaveIRData(Kukong.GetJsonString(),matchedRemoteId+"_"+mDeviceType);
                }
                else
                {
                    Logger.d("mDeviceType =" + mDeviceType);
                    // Any other type is saved with an empty name.
                    MainActivity.SaveIRData(Kukong.GetJsonString(),"");
                }
                finish();
            }

            @Override
            public void onFail(Integer errCode, String errMsg) {
                // Any failure reports the code and message, then closes the screen, so the user
                // must reopen it to try again.
                TipsUtil.toast(KukongMatchActivity.this, "红外码下载失败：" + "code=" + errCode + ",msg=" + errMsg);
                Logger.d("红外码下载失败：" + "code=" + errCode + ",msg=" + errMsg);
                finish();
            }
        });
    }

    private void doDownloadIR(String remoteId, boolean isZipCode, IRequestResult<IrDataList> reqCall) {
        // remoteId 遥控器ID
        // reqCall 结果回调
        if (mIsZip) {
            KookongSDK.getIRDataById(remoteId, mDeviceType, true, reqCall);
        } else {
            if(MainActivity.Kukong_Test_flag==true)
            {
                KookongSDK.testIRDataById(remoteId, mDeviceType, reqCall);
            }
            else {
                KookongSDK.getIRDataById(remoteId, mDeviceType, reqCall);
            }
        }
    }

    ImageView KukongActivityMatch_BackImageView;
    private TextView KukongActivityMatch_TitleTextView;
    Button KukongActivityMatch_TestButton;
    LinearLayout KukongMatchActivity_PupLinearLayout;
    Button KukongMatchActivity_LastButton;
    Button KukongMatchActivity_OkButton;
    Button KukongMatchActivity_NextButton;
    FrameLayout KukongMatchFrameLayout1;
    LinearLayout KukongMatchLinearLayout2;
    RelativeLayout KukongMatchRelativeLayout3;
    TableLayout KukongMatchTableLayout4;

    @Override
    public void onClick(View v) {
        // Vibrates on every click, including back.
        VibratorUtil.Vibrate(this);
        String[] pulseList;//红外脉冲链
        String pulseBack="";
        Boolean Flag=true;//true为高电平，false为低电平
        switch (v.getId())
        {
            case  R.id.KukongActivityMatch_Back:
                finish();
                break;
            case R.id.KukongActivityMatch_TestButton:
                //测试按键
                pulseList=getCurTestKey(mIndex).pulseData.split(",");
                for (int i=0;i<pulseList.length;i++)
                {
                    //判断high low值
                    if(Flag==true)
                    {
                        //去掉最后一个字符
                        int len = pulseList[i].length();
                        pulseBack=pulseBack+"H"+pulseList[i].substring(0,len-1);
                    }
                    else
                    {
                        //去掉最后一个字符
                        int len = pulseList[i].length();
                        pulseBack=pulseBack+"L"+pulseList[i].substring(0,len-1);
                    }
                    Flag=!Flag;
                }

                // The popup is shown after sending so the user can confirm whether the device
                // reacted.
                MainActivity.SendIRData(pulseBack);
                KukongMatchActivity_PupLinearLayout.setVisibility(LinearLayout.VISIBLE);
                break;
            case R.id.KukongMatchActivity_LastButton:
                getGroupLastKey(testKeyList);
                break;
            case R.id.KukongMatchActivity_NextButton:
                getGroupNextKey(testKeyList);
                break;
            case R.id.KukongMatchActivity_OkButton:
                // Reports the key currently shown; the popup is then made INVISIBLE, which keeps
                // its layout space, unlike GONE in onCreate.
                reportWorkKey(getCurTestKey(mIndex));
                KukongMatchActivity_PupLinearLayout.setVisibility(LinearLayout.INVISIBLE);
                break;
        }

    }

    /**
     * Set only in onMatchedIR; it is null until a match arrives.
     */
    private String matchedRemoteId;
}
