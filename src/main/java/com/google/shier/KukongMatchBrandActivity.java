/*
 * Lists the brands of one device type and turns a tapped brand into its remote ids for the
 * matching screen. onCreate reads device_type (default 1) and the zip flag, sets the title and
 * calls loadBrands. Its success callback runs showBrands, which sorts the brands, builds the index
 * rows and letters, and wires up the IndexBar and item taps. A tap calls openMatch, which asks
 * loadRemoteIds for the ids and starts the air-conditioner screen for type 5 or the general screen
 * for any other type. A subclass overrides loadBrands and loadRemoteIds to change where the data
 * comes from.
 */
package com.google.shier;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.google.shier.util.IntentConstants;
import com.google.shier.util.Logger;
import com.google.shier.util.TipsUtil;
import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.RemoteList;
import com.lovejjfg.indexdemo.DigitalUtil;
import com.lovejjfg.indexdemo.Girl;
import com.lovejjfg.indexdemo.IndexBar;
import com.lovejjfg.powerrecycle.AdapterLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The brands of one device type, sorted by pinyin with a letter bar (the STB screen's layout and
 * adapter). A brand tap opens the matching screen with that brand's remote ids.
 */
public class KukongMatchBrandActivity extends AppCompatActivity implements View.OnClickListener {

    /** Rows bound by KukongMatchSTBActivity.IndexAdapter. */
    static class IndexHolder extends KukongMatchSTBActivity.IndexHolder {
        public IndexHolder(View itemView) {
            super(itemView);
        }
    }

    /** Device names by type code, as KukongMatchActivity.initView names them. */
    private static final String[] TYPE_NAMES = {"", "机顶盒", "电视", "盒子", "DVD", "空调", "投影仪",
            "功放", "风扇", "单反", "灯泡", "空气净化器", "热水器"};

    /**
     * Must lie in 0..12, the range of TYPE_NAMES, because the title lookup indexes that array
     * directly.
     */
    protected int mDeviceType;
    /**
     * Not used here; it is passed on unchanged to the next screen.
     */
    protected boolean mIsZip;
    /**
     * Held in sorted order, in step with mPersons, so a row position taken from the list indexes
     * this list directly.
     */
    private final List<BrandList.Brand> brands = new ArrayList<>();
    /**
     * One row per brand, in the same order as brands.
     */
    private final ArrayList<Girl> mPersons = new ArrayList<>();
    /**
     * The distinct first letters in order of first appearance, with "#" standing for every digit.
     * Since brands are sorted first, the bar shows them in sorted order.
     */
    private final ArrayList<String> letters = new ArrayList<>();
    private RecyclerView mRv;
    private TextView mTvLetter;
    /**
     * Created on the main thread and used only to hide the letter overlay after a delay.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kukong_match_stb);
        findViewById(R.id.KukongActivityMatchStb_Back).setOnClickListener(this);
        findViewById(R.id.KukongActivityMatchStb_Area).setVisibility(View.GONE);
        mRv = findViewById(R.id.KukongActivityMatchStb_rv);
        mTvLetter = findViewById(R.id.KukongActivityMatchStb_tv_letter);
        if (MainActivity.Theme.contains("theme_black")) {
            findViewById(R.id.KukongActivityMatchStb_Back).setBackground(getDrawable(R.drawable.kukongmenu1_00));
            findViewById(R.id.KukongActivityMatchSTB2).setBackgroundColor(Color.parseColor("#202021"));
            findViewById(R.id.KukongActivityMatchSTB1).setBackgroundColor(Color.parseColor("#151517"));
            findViewById(R.id.KukongActivityMatchSTB3).setBackgroundColor(Color.parseColor("#151517"));
            findViewById(R.id.KukongActivityMatchStb_index_bar).setBackgroundColor(Color.parseColor("#151517"));
        }
        // The starting intent must carry extras, because both reads below go through this Bundle
        // with no null check.
        Bundle extras = getIntent().getExtras();
        // The IPTV screen is given no device_type: its boxes are set-top boxes (1).
        mDeviceType = extras.getInt("device_type", 1);
        mIsZip = extras.getBoolean(IntentConstants.IR_IS_ZIPCODE);
        ((TextView) findViewById(R.id.KukongActivityMatchStb_Title)).setText(TYPE_NAMES[mDeviceType]);
        // On failure the SDK's message is appended to the toast. No list is shown, so the screen
        // stays empty.
        loadBrands(new IRequestResult<BrandList>() {
            @Override
            public void onSuccess(String msg, BrandList list) {
                showBrands(list.brandList);
            }

            @Override
            public void onFail(Integer err, String msg) {
                TipsUtil.toast(KukongMatchBrandActivity.this, "无法获取品牌列表" + msg);
            }
        });
    }

    /**
     * A hook that subclasses override. The default fetches all brands of mDeviceType from the
     * network.
     */
    protected void loadBrands(IRequestResult<BrandList> result) {
        KookongSDK.getBrandListFromNet(mDeviceType, result);
    }

    /**
     * The two trailing zeros leave the SDK's extra filters unset. The IPTV subclass passes its
     * operator id in the first of them.
     */
    protected void loadRemoteIds(int brandId, IRequestResult<RemoteList> result) {
        KookongSDK.getAllRemoteIds(mDeviceType, brandId, 0, 0, result);
    }

    /**
     * Sorting and the index letters both use this same lowercase, space-separated pinyin, so the
     * bar's letters and the row order agree.
     */
    private static String pinyinOf(BrandList.Brand brand) {
        return Pinyin.toPinyin(brand.cname, " ").toLowerCase();
    }

    private void showBrands(List<BrandList.Brand> list) {
        // Clears before adding, so a second load replaces the list instead of appending to it.
        brands.clear();
        brands.addAll(list);
        // Brands starting with a digit come first (the "#" group), the rest by pinyin.
        Collections.sort(brands, new Comparator<BrandList.Brand>() {
            @Override
            public int compare(BrandList.Brand a, BrandList.Brand b) {
                // The pinyin is recomputed on every comparison, not cached.
                return pinyinOf(a).compareToIgnoreCase(pinyinOf(b));
            }
        });
        mPersons.clear();
        letters.clear();
        for (BrandList.Brand brand : brands) {
            Girl girl = new Girl(brand.cname, pinyinOf(brand), brand.ename);
            mPersons.add(girl);
            // Every brand needs a non-empty name, because substring(0, 1) needs at least one
            // character. A pinyin starting with "s" gives the letter "S".
            String letter = girl.getPinyin().substring(0, 1).toUpperCase();
            if (DigitalUtil.isDigital(letter)) {
                letter = "#";
            }
            // Keeps only the first occurrence of each letter, which removes duplicates while
            // keeping the sorted order.
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        KukongMatchSTBActivity.IndexAdapter adapter = new KukongMatchSTBActivity.IndexAdapter();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRv.setAdapter(adapter);
        mRv.setLayoutManager(layoutManager);
        adapter.setList(mPersons);
        IndexBar indexBar = findViewById(R.id.KukongActivityMatchStb_index_bar);
        indexBar.setLetters(letters);
        indexBar.setOnLetterChangeListener(new IndexBar.OnLetterChangeListener() {
            @Override
            public void onLetterChange(int pos, String letter) {
                showLetter(letter);
                // Scans from the top for the first row in the touched group and puts it at the top
                // with offset 0. For "#" that is the first pinyin starting with a digit, for a
                // letter the first case-insensitive match. If nothing matches, the list does not
                // move.
                for (int i = 0; i < mPersons.size(); i++) {
                    String first = mPersons.get(i).getPinyin().substring(0, 1);
                    if ("#".equals(letter) ? DigitalUtil.isDigital(first) : letter.equalsIgnoreCase(first)) {
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new AdapterLoader.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position can index brands because each row in mPersons was built from brands
                // in the same order.
                openMatch(brands.get(position));
            }
        });
    }

    private void openMatch(final BrandList.Brand brand) {
        loadRemoteIds(brand.brandId, new IRequestResult<RemoteList>() {
            @Override
            public void onSuccess(String msg, RemoteList remote) {
                // A null or empty id list ends the flow here with a toast, and no screen opens.
                if (remote.rids == null || remote.rids.isEmpty()) {
                    TipsUtil.toast(KukongMatchBrandActivity.this, "该品牌下没有remoteId，无法进行匹配");
                    return;
                }
                StringBuilder ids = new StringBuilder();
                for (Integer rid : remote.rids) {
                    // Joins the ids with commas and no trailing separator: ids 3, 7 and 12 become
                    // "3,7,12".
                    ids.append(ids.length() > 0 ? "," : "").append(rid);
                }
                Bundle extras = new Bundle();
                extras.putInt("device_type", mDeviceType);
                extras.putString("all_remote_id", ids.toString());
                extras.putString("device_name", brand.cname);
                extras.putBoolean(IntentConstants.IR_IS_ZIPCODE, mIsZip);
                // Type 5 gets the air-conditioner matching screen. Every other type goes to the
                // general one.
                Class<?> next = mDeviceType == 5 ? KukongACMacthActivity.class : KukongMatchActivity.class;
                startActivity(new Intent(KukongMatchBrandActivity.this, next).putExtras(extras));
            }

            @Override
            public void onFail(Integer err, String msg) {
                TipsUtil.toast(KukongMatchBrandActivity.this, msg);
                Logger.d("getAllRemoteIds failed code=" + err + ",msg=" + msg);
            }
        });
    }

    /** Shows the touched letter in the middle until 600 ms after the last change. */
    private void showLetter(String letter) {
        mTvLetter.setVisibility(View.VISIBLE);
        mTvLetter.setText(letter);
        // Cancels any pending hide, so rapid letter changes keep the overlay visible and only the
        // timer from the last change survives.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTvLetter.setVisibility(View.INVISIBLE);
            }
        }, 600);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.KukongActivityMatchStb_Back) {
            finish();
        }
    }
}
