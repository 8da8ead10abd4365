/*
 * Lets the user pick a set-top-box operator for their area and starts remote matching for it. On
 * start it asks Location for a fix and polls for about five seconds; a fix, or a city chosen in
 * CityPicker, goes through httpGetAreadId to get an area id. httpGetOperator then loads the
 * operators for that id and builds the pinyin-indexed list. A tap on an operator either opens
 * KukongMatchIPTVBrandActivity or calls httpGetRemoteIds and opens KukongMatchActivity. The SDK
 * callbacks share mAreaId, sps, mPersons and letters, so the calls must run in that order.
 */
package com.google.shier;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.google.shier.util.IntentConstants;
import com.google.shier.util.Logger;
import com.google.shier.util.TipsUtil;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.kookong.app.data.RemoteList;
import com.kookong.app.data.SpList;
import com.lovejjfg.indexdemo.DigitalUtil;
import com.lovejjfg.indexdemo.Girl;
import com.lovejjfg.indexdemo.IndexBar;
import com.lovejjfg.powerrecycle.AdapterLoader;
import com.lovejjfg.powerrecycle.PowerAdapter;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

public class KukongMatchSTBActivity extends AppCompatActivity  implements View.OnClickListener  {

    /**
     * Operators from the last successful httpGetOperator call, kept in the order the SDK returned
     * them, so index i here matches row i of mPersons and of the list.
     */
    List<SpList.Sp> sps;

    private IndexBar indexBar;
    private RecyclerView mRv;
    private TextView mTvLetter;
    private ArrayList<Girl> mPersons = new ArrayList<>();//总的数据源
    private ArrayList<String> letters = new ArrayList<>();//查询的字母
    /**
     * Read once from the launching intent and passed on unchanged to whichever screen is opened
     * next; false when the intent has no extras.
     */
    private boolean mIsZip;
    /**
     * Holds 0 until httpGetAreadId succeeds; httpGetRemoteIds sends this value, so a tap before an
     * area is resolved would send 0.
     */
    private int mAreaId;
    /**
     * Created during construction on the main thread, so anything posted to it runs on the UI
     * thread.
     */
    private Handler mainHandler= new Handler();

    TextView KukongActivityMatchStb_TitleTextView;
    ImageView KukongActivityMatchStb_BackImageView,KukongActivityMatchStb_Back;
    Button KukongActivityMatchStb_Area;
    LinearLayout KukongActivityMatchSTB1;
    RelativeLayout KukongActivityMatchSTB2,KukongActivityMatchSTB3;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kukong_match_stb);

        KukongActivityMatchStb_TitleTextView = findViewById(R.id.KukongActivityMatchStb_Title);
        KukongActivityMatchStb_BackImageView = findViewById(R.id.KukongActivityMatchStb_Back);
        KukongActivityMatchStb_BackImageView.setOnClickListener(this);
        KukongActivityMatchStb_Area = findViewById(R.id.KukongActivityMatchStb_Area);
        KukongActivityMatchStb_Area.setOnClickListener(this);

        indexBar = findViewById(R.id.KukongActivityMatchStb_index_bar);
        mRv = findViewById(R.id.KukongActivityMatchStb_rv);
        mTvLetter = findViewById(R.id.KukongActivityMatchStb_tv_letter);


        KukongActivityMatchStb_Back = findViewById(R.id.KukongActivityMatchStb_Back);
        KukongActivityMatchSTB1 = findViewById(R.id.KukongActivityMatchSTB1);
        KukongActivityMatchSTB2 = findViewById(R.id.KukongActivityMatchSTB2);
        KukongActivityMatchSTB3 = findViewById(R.id.KukongActivityMatchSTB3);

        // With the dark theme, the same colours are used per row in IndexHolder.onBind, so list
        // rows match the header and index bar.
        if(MainActivity.Theme.contains("theme_black")){
            KukongActivityMatchStb_Back.setBackground(this.getDrawable(R.drawable.kukongmenu1_00));
            KukongActivityMatchSTB2.setBackgroundColor(Color.parseColor("#202021"));
            KukongActivityMatchSTB1.setBackgroundColor(Color.parseColor("#151517"));
            KukongActivityMatchSTB3.setBackgroundColor(Color.parseColor("#151517"));
            indexBar.setBackgroundColor(Color.parseColor("#151517"));
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mIsZip = extras.getBoolean(IntentConstants.IR_IS_ZIPCODE);
        }
        KukongActivityMatchStb_TitleTextView.setText("机顶盒运营商");

        // startLocation clears Location.Flag, so the poller below only reacts to a fix from this
        // request.
        Location.Init(this);
        Location.startLocation();
        // Background poller: sleeps 100 ms per pass and stops after the first fix or after about 5
        // s; with no fix, the user must pick an area by hand.
        new Thread(new Runnable() {
            private boolean[] run_flag = {true};
            private int exitTime=50;//5s
            @Override
            public void run() {
                while (run_flag[0]) {
                    try {
                        Thread.sleep(100);
                        // Counts down from 50 before the check, so Flag is checked 49 times (about
                        // 4.9 s) before the loop gives up.
                        if(--exitTime==0){
                            break;
                        }
                        if (Location.Flag) {
                            Log.d("OhhTest","thread");
                            // Runs on the main thread via mainHandler; the flags are cleared
                            // there, and this poller stops after posting once.
                            Message.obtain(mainHandler, new Runnable() {
                                @Override
                                public void run() {
                                    httpGetAreadId(Location.mlocation.getProvince(),Location.mlocation.getCity(),Location.mlocation.getDistrict());
                                    run_flag[0]=false;
                                    Location.Flag=false;
                                }
                            }).sendToTarget();
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Two-step lookup: the area id returned here feeds straight into httpGetOperator; on failure
     * only a toast is shown and the list is left as it was.
     */
    private void httpGetAreadId(String pro, String city, String district) {
        KookongSDK.getAreaId(pro, city, district, new IRequestResult<Integer>() {
            @Override
            public void onSuccess(String msg, Integer areaId) {
                Log.d("OhhTest","AreaId is : "+areaId);
                // Saved for later: httpGetRemoteIds needs the same area id when an operator is
                // tapped.
                mAreaId=areaId;
                httpGetOperator(mAreaId);
            }
            @Override
            public void onFail(Integer err, String msg) {
                TipsUtil.toast(KukongMatchSTBActivity.this,"无法获取"+pro+city+"的机顶盒运营商列表"+msg);
                Log.d("OhhTest","httpGetAreadId faild："+"errorCode=" + err + ",msg=" + msg);
            }
        });
    }

    private void httpGetOperator(int areaId) {
        KookongSDK.getOperaters(areaId, new IRequestResult<SpList>() {
            @Override
            public void onSuccess(String msg, SpList spList) {
                // Both lists are emptied first, so a second lookup (for example after picking
                // another city) replaces the list instead of adding to it.
                mPersons.clear();
                letters.clear();
                sps = spList.spList;

                for (int i = 0; i < sps.size(); i++) {
                    // Pinyin syllables are joined with spaces and lower-cased; a spaced-out "i p t
                    // v" in the result is turned back into "IPTV", so such names index under "I".
                    String rawPinyin=Pinyin.toPinyin(sps.get(i).spName," ").toLowerCase();
                    String realityPinyin= rawPinyin.replace("i p t v","IPTV");
                    Girl girl = new Girl(sps.get(i).spName, realityPinyin);
                    mPersons.add(girl);
                    String pinyin = girl.getPinyin();
                    String letter;
                    // The index letter is the upper-cased first character of the pinyin, falling
                    // back to the raw name when the pinyin is empty; for pinyin "zhong ..." the
                    // letter is "Z".
                    if (!TextUtils.isEmpty(pinyin)) {
                        letter = pinyin.substring(0, 1).toUpperCase();
                    } else {
                        letter = girl.getName().substring(0, 1).toUpperCase();
                    }
                    // Letters are kept once each in order of first appearance; the operators are
                    // not sorted, so the index bar shows the SDK's order, not A–Z.
                    if(! letters.contains(letter)) {
                        letters.add(letter);
                    }
                }

                // The adapter and layout manager are rebuilt on each successful load; the scroll
                // listener below keeps a reference to this layout manager.
                final IndexAdapter indexAdapter = new IndexAdapter();

                mRv.setAdapter(indexAdapter);
                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(KukongMatchSTBActivity.this);
                mRv.setLayoutManager(linearLayoutManager);
                mRv.setHasFixedSize(true);

                indexAdapter.setList(mPersons);
                //右边栏右键
                indexBar.setLetters(letters);
                indexBar.setOnLetterChangeListener(new IndexBar.OnLetterChangeListener() {
                    @Override
                    public void onLetterChange(int pos, final String letter) {
                        //显示中间的放大字体
                        showTextView(letter);
                        //让recycleview跳转到首字母的position
                        if ("#".equals(letter)) {
                            mRv.scrollToPosition(0);
                            return;
                        }
                        // Linear search for the first row whose first pinyin (or name) character
                        // equals the touched letter, ignoring case; for "Z" it stops at the first
                        // "zhong ..." row, and if no row matches, the list does not move.
                        for (int i = 0; i < mPersons.size(); i++) {
                            Girl girl = mPersons.get(i);
                            String pinyin = girl.getPinyin();
                            String s;

                            if (!TextUtils.isEmpty(pinyin)) {
                                s = pinyin.charAt(0) + "";
                            } else {
                                char first = girl.getName().charAt(0);
                                s = first + "";
                            }
                            if (letter.compareToIgnoreCase(s) == 0) {
                                linearLayoutManager.scrollToPositionWithOffset(i, 0);
                                break;
                            }
                        }
                    }
                });

                indexAdapter.setOnItemClickListener(new AdapterLoader.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Log.e("OhhTest", "onItemClick: " + mPersons.get(position).getName());

                        // Works only because mPersons was built from sps in the same order;
                        // sorting either list alone would open the wrong operator.
                        SpList.Sp sp = sps.get(position);
                        // Type 1 opens KukongMatchIPTVBrandActivity with the operator id and type;
                        // any other type fetches remote ids directly with device type 1 and the
                        // current mAreaId.
                        if (sp.type == 1) {
                            Intent intent = new Intent(KukongMatchSTBActivity.this, KukongMatchIPTVBrandActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("sp_id", sp.spId);
                            bundle.putInt("sp_type", sp.type);
                            bundle.putBoolean(IntentConstants.IR_IS_ZIPCODE, mIsZip);

                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            //连接设备
                            httpGetRemoteIds(1, sp.spId, mAreaId, sp.spName);
                        }
                    }
                });

            }

            @Override
            public void onFail(Integer err, String msg) {
                TipsUtil.toast(KukongMatchSTBActivity.this,"无法获取机顶盒运营商列表"+msg);
                Log.d("OhhTest","httpGetOperator faild："+"errorCode=" + err + ",msg=" + msg);
            }
        });

    }
    /**
     * On success with at least one id, the ids are joined with listToStr and KukongMatchActivity
     * is started; a null or empty list only shows a toast, and an SDK failure shows its message.
     */
    private void httpGetRemoteIds(int deviceTypeId, int spId, int areaId, final String deviceName) {
        KookongSDK.getAllRemoteIds(deviceTypeId, 0, spId, areaId, new IRequestResult<RemoteList>() {
            @Override
            public void onSuccess(String msg, RemoteList remote) {
                List<Integer> rids = remote.rids;
                if (rids != null && rids.size() > 0) {
                    String allRemoteIds = listToStr(rids);

                    //跳转到遥控器切换界面
                    Bundle extras = new Bundle();
                    // Always 1 here, the same device type passed to getAllRemoteIds by the click
                    // handler, whatever deviceTypeId was.
                    extras.putInt("device_type", 1);
                    extras.putString("all_remote_id", allRemoteIds);
                    extras.putString("device_name", deviceName);
                    extras.putBoolean(IntentConstants.IR_IS_ZIPCODE, mIsZip);

                    Intent intent = new Intent(KukongMatchSTBActivity.this, KukongMatchActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                } else {
                    TipsUtil.toast(KukongMatchSTBActivity.this, "该品牌下没有remoteId，无法进行匹配");
                }
            }

            @Override
            public void onFail(Integer err, String msg) {
                TipsUtil.toast(KukongMatchSTBActivity.this, msg);
                Logger.d("httpGetRemoteIds faild code=" + err + ",msg=" + msg);
            }
        });
    }

    /**
     * 把每个remote_id之间用逗号隔开
     */
    private String listToStr(List<Integer> remoteIdList) {
        // Adds a comma only between items: [12, 34, 56] gives "12,34,56", one id gives just that
        // number, and an empty list gives "".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < remoteIdList.size(); i++) {
            buffer.append(remoteIdList.get(i));

            if (i < remoteIdList.size() - 1) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }


    /**
     * Shows the large centre letter and hides it 600 ms after the last call.
     */
    protected void showTextView(String letter) {
        mTvLetter.setVisibility(View.VISIBLE);
        mTvLetter.setText(letter);
        // Dropping pending hides means fast scrubbing along the index bar keeps the letter on
        // screen until 600 ms after the user stops.
        mHander.removeCallbacksAndMessages(null);
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvLetter.setVisibility(View.INVISIBLE);
            }
        }, 600);
    }

    /**
     * Field initialisers run at construction, so this is ready before showTextView can be called,
     * even though it is declared after it.
     */
    private Handler mHander = new Handler();

    @Override
    public void onClick(View v) {
        // Two separate ifs; each click matches at most one of the two ids.
        if(v.getId()==R.id.KukongActivityMatchStb_Back){
            finish();
        }
        if(v.getId()==R.id.KukongActivityMatchStb_Area){
            //设置主题
            this.setTheme(R.style.DefaultCityPickerTheme);
            // The picker theme is applied to this activity just before the picker is shown; no
            // located city or hot cities are passed in, so onLocate is how a location gets filled
            // in.
            CityPicker.getInstance()
                    .setFragmentManager(getSupportFragmentManager())
                    .enableAnimation(true)
                    .setAnimationStyle(0)
                    .setLocatedCity(null)
                    .setHotCities(null)
                    .setOnPickListener(new OnPickListener() {
                        @Override
                        public void onPick(int position, City data) {
                            // A null pick is ignored; otherwise the chosen province and city are
                            // resolved just as a location fix would be.
                            if(data!=null){
                                Log.e("OhhTest",data.getProvince()+" "+data.getName()+" "+data.getCode());
                                // The picker gives no district, so an empty string is sent.
                                httpGetAreadId(data.getProvince(),data.getName(),"");

                            }
                        }

                        @Override
                        public void onLocate() {
                            //开始定位
                            Location.Init(KukongMatchSTBActivity.this);
                            Location.startLocation();
                            // Waits 3 s for the new fix; without one the picker is told the locate failed.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Flag is true only if a fix arrived within the 3 s wait,
                                    // because startLocation cleared it; otherwise the picker gets
                                    // a null city.
                                    if(Location.Flag==true){
                                        CityPicker.getInstance().locateComplete(new LocatedCity(Location.mlocation.getCity(), Location.mlocation.getProvince(), "101280601"), 132);

                                    }
                                    else{
                                        CityPicker.getInstance().locateComplete(null, 321);

                                    }
                                }
                            }, 3000);
                        }
                    }).show();
        }
    }
    /**
     * Row view holder: a letter header shown only on the first row of each letter group, then the
     * name and second name.
     */
    static class IndexHolder extends RecyclerView.ViewHolder {

        public IndexHolder(View itemView) {
            super(itemView);
            mTvPinyin = (TextView) itemView.findViewById(R.id.tv_pinyin);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvNameEnglish = (TextView) itemView.findViewById(R.id.tv_name2);
            tv_Layout1 =  itemView.findViewById(R.id.tv_Layout1);
            tv_Layout2 =  itemView.findViewById(R.id.tv_Layout2);
            tv_Layout3 =  itemView.findViewById(R.id.tv_Layout3);
        }

        private final TextView mTvPinyin,mTvName,mTvNameEnglish;
        private final LinearLayout tv_Layout1,tv_Layout2,tv_Layout3;
        /**
         * The header is hidden when this row's first pinyin (or name) character equals the
         * previous row's, ignoring case; for rows "zhong ..." then "zhi ...", both give "z", so
         * the second row has no header.
         */
        public void onBind(List<Girl> mList, int position) {
            Girl bean = mList.get(position);
            String pinyin = bean.getPinyin();
            String name = bean.getName();
            String nameEnglish = bean.getNameEnglish();
            // Needs a non-empty pinyin or a non-empty name; an empty name with empty pinyin would
            // throw on charAt(0).
            char first = !TextUtils.isEmpty(pinyin) ? pinyin.charAt(0) : name.charAt(0);
            String currentWord = first + "";
            String preWord;
            // Row 0 is compared with "-", which is not a digit and never equals a first character
            // mapped to "#", so row 0 gets a header unless it starts with a digit.
            if (position == 0) {
                preWord = "-";
            } else {
                Girl preBean = mList.get(position - 1);
                String prePinyin = preBean.getPinyin();
                String preName = preBean.getName();
                char prefirst = !TextUtils.isEmpty(prePinyin) ? prePinyin.charAt(0) : preName.charAt(0);
                preWord = prefirst + "";
            }
            // Digits on either side are mapped to "#", so consecutive rows starting with digits
            // count as one group.
            if (DigitalUtil.isDigital(currentWord)) {
                currentWord = "#";
            }
            if (DigitalUtil.isDigital(preWord)) {
                preWord = "#";
            }
            mTvPinyin.setVisibility(currentWord.compareToIgnoreCase(preWord) == 0 ? View.GONE : View.VISIBLE);

            if(MainActivity.Theme.contains("theme_black")){
                tv_Layout1.setBackgroundColor(Color.parseColor("#151517"));
                tv_Layout2.setBackgroundColor(Color.parseColor("#151517"));
                tv_Layout3.setBackgroundColor(Color.parseColor("#202021"));
                mTvPinyin.setBackgroundColor(Color.parseColor("#151517"));
                mTvName.setBackgroundColor(Color.parseColor("#151517"));
                mTvNameEnglish.setBackgroundColor(Color.parseColor("#151517"));
            }

            currentWord=currentWord.toUpperCase();
            // Digit-led rows never show a header, even the first of their group.
            if(currentWord.contains("#")) {
                mTvPinyin.setVisibility(View.GONE);
            }
            currentWord=currentWord.replace("i p t v","IPTV");
            mTvPinyin.setText(currentWord);
            mTvName.setText(name);
            mTvNameEnglish.setText(nameEnglish);
        }
    }

    /**
     * List adapter over Girl rows: it inflates item2 for each row and passes the adapter's list
     * and the position to KukongMatchBrandActivity.IndexHolder.onBind.
     */
    static class IndexAdapter extends PowerAdapter<Girl> {

        @Override
        public RecyclerView.ViewHolder onViewHolderCreate(ViewGroup parent, int viewType) {
            // The holder is KukongMatchBrandActivity.IndexHolder, which onViewHolderBind below
            // also casts to.
            return new KukongMatchBrandActivity.IndexHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item2, parent, false));
        }

        @Override
        public void onViewHolderBind(RecyclerView.ViewHolder holder, int position) {
            ((KukongMatchBrandActivity.IndexHolder) holder).onBind(list, position);
        }

    }
}
