/*
 * Shows a grid of twelve tappable tiles plus a back control, and sends each tap to a follow-up
 * screen. onCreate binds every tile and icon by id and registers the activity itself as the single
 * click listener. When MainActivity.Theme contains "theme_black", it also repaints the panels and
 * swaps each icon for a dark drawable. onClick maps eleven tiles to a numeric device type that
 * GoNext packs into a Bundle for KukongMatchBrandActivity, while the second tile opens
 * KukongMatchSTBActivity only when location permissions are held. Both the back control and the
 * hardware Back key close this screen and reload MainActivity.mobView.
 */
package com.google.shier;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.shier.util.IntentConstants;

import java.util.List;

/**
 * One listener instance (this) serves all thirteen clickable views, and onClick tells them apart
 * by view id. A new tile therefore needs both a setOnClickListener call in onCreate and a case in
 * onClick, or its taps do nothing.
 */
public class KukongActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Tile containers 1 to 12. Each is the click target whose id onClick switches on, and also the
     * view whose background the dark theme replaces.
     */
    LinearLayout KukongActivity_Button1LinearLayout;
    LinearLayout KukongActivity_Button2LinearLayout;
    LinearLayout KukongActivity_Button3LinearLayout;
    LinearLayout KukongActivity_Button4LinearLayout;
    LinearLayout KukongActivity_Button5LinearLayout;
    LinearLayout KukongActivity_Button6LinearLayout;
    LinearLayout KukongActivity_Button7LinearLayout;
    LinearLayout KukongActivity_Button8LinearLayout;
    LinearLayout KukongActivity_Button9LinearLayout;
    LinearLayout KukongActivity_Button10LinearLayout;
    LinearLayout KukongActivity_Button11LinearLayout;
    LinearLayout KukongActivity_Button12LinearLayout;
    /**
     * KukongActivity_BackImageView and KukongActivity_Back are both looked up from the same id,
     * R.id.KukongActivity_Back, so they refer to one view. The first gets the click listener and
     * the second gets the themed background.
     */
    ImageView KukongActivity_BackImageView;
    ImageView KukongActivity_Back;

    /**
     * Icons inside the tiles, numbered to match the tile containers. They have no click listener
     * of their own and are only touched by the theming code.
     */
    ImageView KukongActivity_ImageView1;
    ImageView KukongActivity_ImageView2;
    ImageView KukongActivity_ImageView3;
    ImageView KukongActivity_ImageView4;
    ImageView KukongActivity_ImageView5;
    ImageView KukongActivity_ImageView6;
    ImageView KukongActivity_ImageView7;
    ImageView KukongActivity_ImageView8;
    ImageView KukongActivity_ImageView9;
    ImageView KukongActivity_ImageView10;
    ImageView KukongActivity_ImageView11;
    ImageView KukongActivity_ImageView12;


    /**
     * Panels recoloured by the dark theme: KukongLayout2 gets the lighter shade, while the
     * ScrollView and the remaining LinearLayouts get the darker one.
     */
    RelativeLayout KukongLayout2;
    ScrollView KukongLayout3;
    LinearLayout KukongLayout8;
    LinearLayout KukongLayout4;
    LinearLayout KukongLayout5;
    LinearLayout KukongLayout6, KukongLayout7;

    private ListView mListView;
    private List<Integer> mTypeList;
    /**
     * Log tag for the debug line written on every click.
     */
    private static final String TAG = "OhhTest";
    /**
     * These three values are forwarded unchanged in the next screen's extras: GoNext passes all
     * three, and the second tile passes only mIsZip.
     */
    private boolean mIsGlobal;
    private boolean mIsZip;
    private String mCountryCode;

    /**
     * Annotated for Lollipop because the theming code calls Context.getDrawable(int), which exists
     * from that API level on.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call. Otherwise every lookup below
        // returns null and the following setOnClickListener calls throw.
        setContentView(R.layout.activity_kukong);
        KukongActivity_BackImageView = findViewById(R.id.KukongActivity_Back);
        KukongActivity_BackImageView.setOnClickListener(this);
        KukongActivity_Button1LinearLayout = findViewById(R.id.KukongActivity_Button1);
        KukongActivity_Button1LinearLayout.setOnClickListener(this);
        KukongActivity_Button2LinearLayout = findViewById(R.id.KukongActivity_Button2);
        KukongActivity_Button2LinearLayout.setOnClickListener(this);
        KukongActivity_Button3LinearLayout = findViewById(R.id.KukongActivity_Button3);
        KukongActivity_Button3LinearLayout.setOnClickListener(this);
        KukongActivity_Button4LinearLayout = findViewById(R.id.KukongActivity_Button4);
        KukongActivity_Button4LinearLayout.setOnClickListener(this);
        KukongActivity_Button5LinearLayout = findViewById(R.id.KukongActivity_Button5);
        KukongActivity_Button5LinearLayout.setOnClickListener(this);
        KukongActivity_Button6LinearLayout = findViewById(R.id.KukongActivity_Button6);
        KukongActivity_Button6LinearLayout.setOnClickListener(this);
        KukongActivity_Button7LinearLayout = findViewById(R.id.KukongActivity_Button7);
        KukongActivity_Button7LinearLayout.setOnClickListener(this);
        KukongActivity_Button8LinearLayout = findViewById(R.id.KukongActivity_Button8);
        KukongActivity_Button8LinearLayout.setOnClickListener(this);
        KukongActivity_Button9LinearLayout = findViewById(R.id.KukongActivity_Button9);
        KukongActivity_Button9LinearLayout.setOnClickListener(this);
        KukongActivity_Button10LinearLayout = findViewById(R.id.KukongActivity_Button10);
        KukongActivity_Button10LinearLayout.setOnClickListener(this);
        KukongActivity_Button11LinearLayout = findViewById(R.id.KukongActivity_Button11);
        KukongActivity_Button11LinearLayout.setOnClickListener(this);
        KukongActivity_Button12LinearLayout = findViewById(R.id.KukongActivity_Button12);
        KukongActivity_Button12LinearLayout.setOnClickListener(this);

        // Icons are bound only so the theme branch below can replace their backgrounds.
        KukongActivity_ImageView1 = findViewById(R.id.KukongActivity_ImageView1);
        KukongActivity_ImageView2 = findViewById(R.id.KukongActivity_ImageView2);
        KukongActivity_ImageView3 = findViewById(R.id.KukongActivity_ImageView3);
        KukongActivity_ImageView4 = findViewById(R.id.KukongActivity_ImageView4);
        KukongActivity_ImageView5 = findViewById(R.id.KukongActivity_ImageView5);
        KukongActivity_ImageView6 = findViewById(R.id.KukongActivity_ImageView6);
        KukongActivity_ImageView7 = findViewById(R.id.KukongActivity_ImageView7);
        KukongActivity_ImageView8 = findViewById(R.id.KukongActivity_ImageView8);
        KukongActivity_ImageView9 = findViewById(R.id.KukongActivity_ImageView9);
        KukongActivity_ImageView10 = findViewById(R.id.KukongActivity_ImageView10);
        KukongActivity_ImageView11 = findViewById(R.id.KukongActivity_ImageView11);
        KukongActivity_ImageView12 = findViewById(R.id.KukongActivity_ImageView12);

        // The field types must match the views in the layout (KukongLayout2 a RelativeLayout,
        // KukongLayout3 a ScrollView), or the generic findViewById assignment fails with a
        // ClassCastException.
        KukongLayout2= findViewById(R.id.KukongLayout2);
        KukongLayout3= findViewById(R.id.KukongLayout3);
        KukongLayout4= findViewById(R.id.KukongLayout4);
        KukongLayout5= findViewById(R.id.KukongLayout5);
        KukongLayout6= findViewById(R.id.KukongLayout6);
        KukongLayout7= findViewById(R.id.KukongLayout7);
        KukongLayout8= findViewById(R.id.KukongLayout8);


        KukongActivity_Back= findViewById(R.id.KukongActivity_Back);
        // Theming runs once, at creation. With any other theme value, the colours and drawables
        // from the layout stay as they are, and a theme change made while this screen is open only
        // shows after it is created again.
        if(MainActivity.Theme.contains("theme_black")) {
            KukongActivity_Back.setBackground(getDrawable(R.drawable.kukongmenu1_00));
            KukongLayout2.setBackgroundColor(Color.parseColor("#202021"));
            KukongLayout3.setBackgroundColor(Color.parseColor("#151517"));
            KukongLayout4.setBackgroundColor(Color.parseColor("#151517"));
            KukongLayout8.setBackgroundColor(Color.parseColor("#151517"));
            KukongLayout5.setBackgroundColor(Color.parseColor("#151517"));
            KukongLayout6.setBackgroundColor(Color.parseColor("#151517"));
            KukongLayout7.setBackgroundColor(Color.parseColor("#151517"));
            // Every tile gets the same shape drawable, while each icon below gets its own drawable
            // with the b suffix, numbered to match its tile.
            KukongActivity_Button1LinearLayout.setBackground(getDrawable(R.drawable.shape2_2));
            KukongActivity_Button2LinearLayout.setBackground(getDrawable(R.drawable.shape2_2));
            KukongActivity_Button3LinearLayout.setBackground(getDrawable(R.drawable.shape2_2));
            KukongActivity_Button4LinearLayout.setBackground(getDrawable(R.drawable.shape2_2));
            KukongActivity_Button5LinearLayout.setBackground(getDrawable(R.drawable.shape2_2));
            KukongActivity_Button6LinearLayout.setBackground(getDrawable(R.drawable.shape2_2));
            KukongActivity_Button7LinearLayout.setBackground(getDrawable(R.drawable.shape2_2));
            KukongActivity_Button8LinearLayout.setBackground(getDrawable(R.drawable.shape2_2));
            KukongActivity_Button9LinearLayout.setBackground(getDrawable(R.drawable.shape2_2));
            KukongActivity_Button10LinearLayout.setBackground(getDrawable(R.drawable.shape2_2));
            KukongActivity_Button11LinearLayout.setBackground(getDrawable(R.drawable.shape2_2));
            KukongActivity_Button12LinearLayout.setBackground(getDrawable(R.drawable.shape2_2));
            KukongActivity_ImageView1.setBackground(getDrawable(R.drawable.kukongmenu1_1b));
            KukongActivity_ImageView2.setBackground(getDrawable(R.drawable.kukongmenu1_2b));
            KukongActivity_ImageView3.setBackground(getDrawable(R.drawable.kukongmenu1_3b));
            KukongActivity_ImageView4.setBackground(getDrawable(R.drawable.kukongmenu1_4b));
            KukongActivity_ImageView5.setBackground(getDrawable(R.drawable.kukongmenu1_5b));
            KukongActivity_ImageView6.setBackground(getDrawable(R.drawable.kukongmenu1_6b));
            KukongActivity_ImageView7.setBackground(getDrawable(R.drawable.kukongmenu1_7b));
            KukongActivity_ImageView8.setBackground(getDrawable(R.drawable.kukongmenu1_8b));
            KukongActivity_ImageView9.setBackground(getDrawable(R.drawable.kukongmenu1_9b));
            KukongActivity_ImageView10.setBackground(getDrawable(R.drawable.kukongmenu1_10b));
            KukongActivity_ImageView11.setBackground(getDrawable(R.drawable.kukongmenu1_11b));
            KukongActivity_ImageView12.setBackground(getDrawable(R.drawable.kukongmenu1_12b));
        }
    }


    /**
     * Handles the hardware Back key the same way as the on-screen back control. Returning true
     * consumes the event, so the superclass back handling does not also run, and every other key
     * goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                // Reloads the view held in MainActivity's static mobView field, so the previous
                // screen's content is refreshed once this one closes.
                MainActivity.mobView.reload();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Starts KukongMatchBrandActivity with the chosen device type under the key "device_type",
     * plus the country code, global flag and zip-code flag under IntentConstants keys. A fresh
     * Bundle is built on each call, so nothing carries over between taps, and this activity stays
     * in the back stack underneath.
     */
    void GoNext(int deviceType) {
        Intent intent = new Intent(KukongActivity.this, KukongMatchBrandActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("device_type", deviceType);
        bundle.putString(IntentConstants.SELECT_COUNTRY_CODE, mCountryCode);
        bundle.putBoolean(IntentConstants.FLOW_IS_GLOBAL,mIsGlobal);
        bundle.putBoolean(IntentConstants.IR_IS_ZIPCODE,mIsZip);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Routes taps by view id. The codes the tiles pass to GoNext do not follow tile order: tile 1
     * passes 5, tile 3 passes 2 and tile 12 passes 7, and only tile 10 passes its own number. Taps
     * on views with any other id fall through the switch and do nothing.
     */
    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick");
        switch (v.getId()) {
            // Same exit path as onKeyDown, so a change to one should be mirrored in the other.
            case R.id.KukongActivity_Back:
                finish();
                MainActivity.mobView.reload();
                break;
            case R.id.KukongActivity_Button1:
                GoNext(5);
                break;
            case R.id.KukongActivity_Button2:
                // If either location permission is missing, both are requested together with
                // request code 0, and this click returns without starting the next screen. The
                // tile has to be tapped again once both are granted. When both are already held,
                // no request is made and the screen opens directly.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                    return;
                }
                // Unlike GoNext, this screen receives only the zip-code flag, with no device type,
                // country code or global flag.
                Intent intent = new Intent(KukongActivity.this, KukongMatchSTBActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean(IntentConstants.IR_IS_ZIPCODE,mIsZip);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.KukongActivity_Button3:
                GoNext(2);
                break;
            case R.id.KukongActivity_Button4:
                GoNext(8);
                break;
            case R.id.KukongActivity_Button5:
                GoNext(12);
                break;
            case R.id.KukongActivity_Button6:
                GoNext(3);
                break;
            case R.id.KukongActivity_Button7:
                GoNext(6);
                break;
            case R.id.KukongActivity_Button8:
                GoNext(11);
                break;
            case R.id.KukongActivity_Button9:
                GoNext(4);
                break;
            case R.id.KukongActivity_Button10:
                GoNext(10);
                break;
            case R.id.KukongActivity_Button11:
                GoNext(9);
                break;
            case R.id.KukongActivity_Button12:
                GoNext(7);
                break;

        }


    }
}
