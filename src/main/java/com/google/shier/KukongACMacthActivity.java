/*
 * Lets the user test candidate infrared code libraries for a device one at a time, then save the
 * chosen one. onCreate binds the views and applies the dark theme. initData then reads the intent
 * extras, and httpGetTestKey fetches the candidate list through KookongSDK, or reuses it when the
 * id string matches the last fetch. Shared state lives in the static Kukong fields allRemoteId,
 * irDatas and mKKACManager, while mIndex picks the candidate. Confirming runs downloadIR, which
 * records named codes through Kukong.AddJson and passes Kukong.GetJsonString() to
 * MainActivity.SaveIRData.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.shier.util.Logger;
import com.google.shier.util.TipsUtil;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.kookong.app.data.IrData;
import com.kookong.app.data.IrDataList;

import java.util.List;

/**
 * Serves as the click listener for its own back image and four buttons, and onClick dispatches
 * each click by view id.
 */
public class KukongACMacthActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The rid of the candidate being downloaded, as text; it is also the first part of the key
     * under which the codes are saved.
     */
    private String remoteId;
    private int mDeviceType;           // 设备类型
    private String mAllRemoteIds;      // 所有的码库id
    private String mDeviceName = "";  //设备名字
    private String mBrandName;         // 品牌名字
    /**
     * Zero-based position in Kukong.irDatas; it stays within 0..size-1 because onClick refuses to
     * move past either end.
     */
    private int mIndex = 0;            //当前测试的遥控器-标记

    FrameLayout KukongAcMatchActivity_AllFrameLayout;

    FrameLayout KukongACMatchLayout1;
    LinearLayout KukongACMatchLayout2;
    RelativeLayout KukongACMatchLayout3;
    TableLayout KukongACMatchLayout4;

    ImageView KukongAcMatchActivity_BackImageView;
    TextView KukongActivityACMatch_TitleTextView;
    Button KukongAcMatchActivity_PowerButton;

    LinearLayout KukongAcMatchActivity_PupLinearLayout;  //控制参数显示

    Button KukongAcMatchActivity_LastButton;  //切换到上一个码库
    Button KukongAcMatchActivity_NextButton;  //切换到下一个码库
    Button KukongAcMatchActivity_OkButton;    //确认此按键

    /**
     * Context.getDrawable(int), used in the dark-theme branch, needs API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kukong_acmacth);

        KukongACMatchLayout1 = (FrameLayout) this.findViewById(R.id.KukongACMatchLayout1);
        KukongACMatchLayout2 = (LinearLayout) this.findViewById(R.id.KukongACMatchLayout2);
        KukongACMatchLayout3 = (RelativeLayout) this.findViewById(R.id.KukongACMatchLayout3);
        KukongACMatchLayout4 = (TableLayout) this.findViewById(R.id.KukongACMatchLayout4);
        KukongAcMatchActivity_BackImageView = (ImageView) this.findViewById(R.id.KukongAcMatchActivity_BackImageView);
        KukongAcMatchActivity_BackImageView.setOnClickListener(this);
        KukongActivityACMatch_TitleTextView = (TextView) this.findViewById(R.id.KukongActivityMatchBrand_Title);
        KukongAcMatchActivity_PowerButton = (Button) this.findViewById(R.id.KukongActivityACMatch_TestButton);
        KukongAcMatchActivity_PowerButton.setOnClickListener(this);
        KukongAcMatchActivity_PupLinearLayout = (LinearLayout) this.findViewById(R.id.KukongAcMatchActivity_PupLinearLayout);
        // Starts hidden and is shown by UpDateDispay(true) after a power press.
        KukongAcMatchActivity_PupLinearLayout.setVisibility(View.GONE);

        KukongAcMatchActivity_LastButton = (Button) this.findViewById(R.id.KukongAcMatchActivity_LastButton);
        KukongAcMatchActivity_LastButton.setOnClickListener(this);
        // Hidden at first because mIndex starts at 0 and there is no earlier candidate;
        // showTestKey updates it afterwards.
        KukongAcMatchActivity_LastButton.setVisibility(View.INVISIBLE);

        KukongAcMatchActivity_OkButton = (Button) this.findViewById(R.id.KukongAcMatchActivity_OkButton);
        KukongAcMatchActivity_OkButton.setOnClickListener(this);
        KukongAcMatchActivity_NextButton = (Button) this.findViewById(R.id.KukongAcMatchActivity_NextButton);
        KukongAcMatchActivity_NextButton.setOnClickListener(this);

        KukongAcMatchActivity_PowerButton.setText("电源");

        // MainActivity.Theme is matched by substring, so any theme value containing "theme_black"
        // gets these colors; otherwise the layout's own colors stay.
        if (MainActivity.Theme.contains("theme_black")) {
            KukongAcMatchActivity_BackImageView.setBackground(this.getDrawable(R.drawable.kukongmenu1_00));
            KukongACMatchLayout1.setBackgroundColor(Color.parseColor("#151517"));
            KukongACMatchLayout2.setBackgroundColor(Color.parseColor("#151517"));
            KukongACMatchLayout3.setBackgroundColor(Color.parseColor("#202021"));
            KukongACMatchLayout4.setBackgroundColor(Color.parseColor("#2d2d32"));
            KukongAcMatchActivity_PupLinearLayout.setBackgroundColor(Color.parseColor("#2d2d32"));

        }
        // Runs after every view is bound, since initData sets the title and showTestKey changes
        // the buttons.
        initData();
    }

    /**
     * 初始化传递过来的参数，调用查询按键的接口
     */
    private void initData() {
        Bundle extras = this.getIntent().getExtras();
        // Without extras nothing loads: the title keeps its layout text and no fetch starts.
        if (extras != null) {

            mDeviceType = extras.getInt("device_type");
            mAllRemoteIds = extras.getString("all_remote_id");
            mBrandName = extras.getString("device_name");
            initView();
            httpGetTestKey(mDeviceType, mAllRemoteIds);

        }
    }

    /**
     * 根据设备类型type，设置设备名字
     */
    private void initView() {
        // Codes outside 1 to 12 leave mDeviceName as the empty string, so the title then shows
        // only mBrandName.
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
        KukongActivityACMatch_TitleTextView.setText(mBrandName + mDeviceName);
    }

    // 请求网络，得到所有可用的遥控器码库
    private void httpGetTestKey(int deviceType, String allRemoteIds) {

        Logger.d("OhhTest remoteids: " + allRemoteIds);
        // Kukong.allRemoteId holds the id string of the last list fetched, so an equal string
        // reuses Kukong.irDatas with no network call. equals is called on the static field, so it
        // must be non-null here.
        if (Kukong.allRemoteId.equals(allRemoteIds)) {
            showTestKey();
            UpDateDispay(false);
            if (mIndex > 0) {
                KukongAcMatchActivity_PupLinearLayout.setVisibility(View.VISIBLE);
            }
            Log.d("OhhTest", "allRemoteId no load");
        } else {
            // The cache key is set before the request finishes; onFail clears it, so the next open
            // with the same ids fetches again.
            Kukong.allRemoteId = allRemoteIds;
            KookongSDK.testIRDataById(allRemoteIds,
                    5,
                    new IRequestResult<IrDataList>() {
                        @Override
                        public void onSuccess(String msg, IrDataList irDataLists) {
                            // Replaces the shared list that showTestKey, onClick and downloadIR
                            // all index with mIndex.
                            Kukong.irDatas = irDataLists.getIrDataList();
                            showTestKey();
                            UpDateDispay(false);
                            if (mIndex > 0) {
                                KukongAcMatchActivity_PupLinearLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFail(Integer errorCode, String msg) {
                            // Nothing was fetched, so the next open with these ids fetches again.
                            Kukong.allRemoteId = "";
                            // Error code -2 closes the activity after its toast; other codes only
                            // show the SDK message.
                            if (errorCode == -2) {
                                msg = "设备总数超过了授权的额度";
                                TipsUtil.toast(KukongACMacthActivity.this, "设备总数超过了授权的额度");
                                KukongACMacthActivity.this.finish();
                            }
                            TipsUtil.toast(KukongACMacthActivity.this, msg);
                        }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Resets the index and finishes; returning true consumes the key, so the default back
            // handling does not also run.
            mIndex = 0;
            KukongACMacthActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Every click vibrates first, including the back image.
        VibratorUtil.Vibrate(this);
        switch (view.getId()) {
            case R.id.KukongAcMatchActivity_BackImageView:
                mIndex = 0;
                KukongACMacthActivity.this.finish();
                break;
            case R.id.KukongAcMatchActivity_LastButton:
                // At the first candidate the press is ignored, so mIndex never goes below 0.
                if (mIndex == 0) {
                    Log.d("OhhTest", "这一组按键都不工作");
                    return;
                } else {
                    Log.d("OhhTest", "测试这一组的下一个键");
                    mIndex--;
                }
                showTestKey();
                break;
            case R.id.KukongAcMatchActivity_NextButton:
                // At the last candidate mIndex does not move and showTestKey reloads the same
                // entry. With 3 candidates, presses from index 0 go to 1, then 2, then stay at 2.
                if (mIndex == Kukong.irDatas.size() - 1) {
                    Log.d("OhhTest", "这一组按键都不工作");
                    showTestKey();
                    UpDateDispay(false);
                    return;
                } else {
                    Log.d("OhhTest", "测试这一组的下一个键");
                    mIndex++;
                }
                showTestKey();
                break;
            case R.id.KukongAcMatchActivity_OkButton:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("请确认要使用此码库？" + "注意：每台主机只能下载50种不同的码库。");
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("OhhTest", "开始下载码酷");
                        // Only the positive button starts the download; the negative one just
                        // closes the dialog.
                        downloadIR();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
                break;
            case R.id.KukongActivityACMatch_TestButton:
                // Toggles power on the loaded candidate and sends the resulting code, so the user
                // can see whether the device reacts.
                Kukong.mKKACManager.changePowerState();
                UpDateDispay(true);
                break;
            default:
                break;
        }
    }

    //下载红外码
    private void downloadIR() {
        // Uses the rid of the entry at mIndex, the same entry showTestKey last loaded into Kukong.
        remoteId = String.valueOf(Kukong.irDatas.get(mIndex).rid);
        Log.d("OhhTest", "remoteId = " + remoteId);

        doDownloadIR(remoteId, new IRequestResult<IrDataList>() {

            @Override
            public void onSuccess(String msg, IrDataList data) {
                Log.d("OhhTest", "11111111111111111");
                List<IrData> list = data.getIrDataList();
                // A null or empty list counts as failure, and only the first entry is used.
                if (list != null && list.size() > 0) {
                    Log.d("OhhTest", "11111111111111112");
                    IrData irData = list.get(0);
                    int irCodeType = irData.type;
                    // An entry whose type is 1 is rejected, and the activity closes without
                    // saving.
                    if (irCodeType == 1) {
                        TipsUtil.toast(KukongACMacthActivity.this, "红外码下载失败");
                        KukongACMacthActivity.this.finish();
                        return;
                    }
                    //--------------OhhJson初始化---------------
                    Kukong.IrDataInitAC(irData);   //初始化irData到本地环境
                    // The extra toggle runs only when getPowerState() returns 1, and the toggle
                    // after it always runs, so the state flips once or twice before the code
                    // stored under "关闭" is read.
                    if (Kukong.mKKACManager.getPowerState() == 1) {
                        Kukong.mKKACManager.changePowerState();
                    }
                    Kukong.mKKACManager.changePowerState();
                    String acCode = Kukong.GetCodeAC();
                    Log.d("OhhTest", "11111111111111113");
                    // JsonInit is called before the first AddJson; the code already read is kept
                    // in acCode and added right after.
                    Kukong.JsonInit();
                    Kukong.mKKACManager.changeACTargetModel(0);
                    Kukong.AddJson("关闭", acCode);
                    // Flips power again and sets 26 degrees, so the "打开" entry holds that state's
                    // code.
                    Kukong.mKKACManager.changePowerState();
                    Kukong.mKKACManager.setTargetTemp(26);
                    acCode = Kukong.GetCodeAC();
                    Kukong.AddJson("打开", acCode);
                    // Indexed directly by temperature. Only entries 16 to 30 hold labels, and the
                    // clamping below keeps every index in that range.
                    String[] currentTxt = {"", "", "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "十六", "十七", "十八", "十九", "二十",
                            "二一", "二二", "二三", "二四", "二五", "二六", "二七", "二八", "二九", "三十"};
                    int iminTemp = Kukong.mKKACManager.getMinTemp();
                    int imaxTemp = Kukong.mKKACManager.getMaxTemp();
                    Log.d("OhhTest", "min=" + iminTemp + " max=" + imaxTemp);
                    // Clamps to 16..30, and a max of -1 also becomes 30. For example, min 18 and
                    // max -1 give 18..30, thirteen codes per mode, keyed "冷十八" to "冷三十".
                    if (iminTemp < 16) {
                        iminTemp = 16;
                    }
                    if (imaxTemp > 30 || imaxTemp == -1) {
                        imaxTemp = 30;
                    }
                    for (int i = iminTemp; i <= imaxTemp; i++) {
                        Log.d("OhhTest", "dd1 = " + i);
                        Kukong.mKKACManager.setTargetTemp(i);
                        Log.d("OhhTest", "dd2 = " + i);
                        // Each temperature is set on the manager before GetCodeAC, so every key
                        // gets the code for its own temperature with target model 0.
                        Kukong.AddJson("冷" + currentTxt[i], Kukong.GetCodeAC());
                        Log.d("OhhTest", "dd3 = " + i);
                    }

                    // After switching to target model 1, the same range is stored again under the
                    // "热" prefix.
                    Kukong.mKKACManager.changeACTargetModel(1);
                    for (int i = iminTemp; i <= imaxTemp; i++) {
                        Log.d("OhhTest", "dd1 = " + i);
                        Kukong.mKKACManager.setTargetTemp(i);
                        Log.d("OhhTest", "dd2 = " + i);
                        Kukong.AddJson("热" + currentTxt[i], Kukong.GetCodeAC());
                        Log.d("OhhTest", "dd3 = " + i);
                    }
                    Log.d("OhhTest", Kukong.GetJsonString());
                    // The key is remoteId followed by "_5"; for example, rid 1234 is saved as
                    // "1234_5".
                    MainActivity.SaveIRData(Kukong.GetJsonString(), remoteId + "_" + "5");
                    Log.d("OhhTest", "11111111111111118");
                    TipsUtil.toast(KukongACMacthActivity.this, "码库添加成功");
                } else {
                    TipsUtil.toast(KukongACMacthActivity.this, "码库添加失败");
                }
                // The success and empty-list paths both end the activity here.
                KukongACMacthActivity.this.finish();
            }

            @Override
            public void onFail(Integer errorCode, String msg) {
                TipsUtil.toast(KukongACMacthActivity.this, "红外码下载失败：code=" + errorCode + ",msg=" + msg);
                Log.d("OhhTest", "红外码下载失败：code=" + errorCode + ",msg=" + msg);
                KukongACMacthActivity.this.finish();
            }
        });
    }

    // 下载红外码库的接口
    private void doDownloadIR(String remoteId, IRequestResult<IrDataList> callback) {
        // MainActivity.Kukong_Test_flag picks the test call with the literal 5; otherwise
        // getIRDataById is called with the device type from the intent.
        if (MainActivity.Kukong_Test_flag) {
            KookongSDK.testIRDataById(remoteId, 5, callback);
        } else {
            KookongSDK.getIRDataById(remoteId, mDeviceType, callback);
        }

    }

    //   显示测试码
    private void showTestKey() {
        // The title shows the 1-based position, the Last label shows mIndex, and the Next label
        // shows mIndex + 2. For example, at mIndex 2 of 5 the labels read "(第3个)", "<< 第2个" and
        // "第4个 >>", and at mIndex 4 Next is hidden.
        KukongActivityACMatch_TitleTextView.setText(mBrandName + mDeviceName + "(第" + (mIndex + 1) + "个)");
        if (mIndex > 0) {
            KukongAcMatchActivity_LastButton.setVisibility(View.VISIBLE);
            KukongAcMatchActivity_LastButton.setText("<< 第" + (mIndex) + "个");
        } else {
            KukongAcMatchActivity_LastButton.setVisibility(View.INVISIBLE);
        }
        if (mIndex == Kukong.irDatas.size() - 1) {
            KukongAcMatchActivity_NextButton.setVisibility(View.INVISIBLE);
        } else {
            KukongAcMatchActivity_NextButton.setVisibility(View.VISIBLE);
            KukongAcMatchActivity_NextButton.setText("第" + (mIndex + 2) + "个 >>");
        }
        // Loading the entry into Kukong makes it the code set that the power button and GetCodeAC
        // use. irDatas must not be empty here, or get throws.
        IrData irData = Kukong.irDatas.get(mIndex);
        Kukong.IrDataInitAC(irData);
    }

    /**
     * Only a true argument has an effect: it sends Kukong.GetCodeAC() through
     * MainActivity.SendIRData and shows the parameter panel.
     */
    void UpDateDispay(boolean send) {
        if (send) {
            MainActivity.SendIRData(Kukong.GetCodeAC());
            KukongAcMatchActivity_PupLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        // Passes the pause to the shared AC manager before the framework's own onPause runs.
        Kukong.mKKACManager.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Passes the resume to the shared AC manager before the framework's own onResume runs.
        Kukong.mKKACManager.onResume();
        super.onResume();
    }
}
