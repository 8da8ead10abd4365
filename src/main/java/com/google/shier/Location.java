/*
 * Shares one AMap location client and its last result through static fields. Init must run before
 * startLocation, which uses the client that Init creates. The listener stores only a fix with
 * error code 0 in mlocation and then sets the volatile Flag. Pollers on other threads read Flag; a
 * failed fix is only logged and leaves Flag false.
 */
package com.google.shier;

import android.app.Activity;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class Location {
    public static AMapLocationClient mLocationClient = null;
    public static AMapLocationClientOption mLocationOption = null;
    public static AMapLocation mlocation=null;
    /**
     * Volatile because it is written in the location callback and read by the activity's
     * background poller thread.
     */
    public static volatile boolean Flag=false;
    static AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {

                    mlocation=aMapLocation;
                    Flag=true;
                     Log.d("OhhTest",aMapLocation.getProvince()+" "+aMapLocation.getCity()+" "+aMapLocation.getDistrict());

                } else {
                    //定位失败
                    Log.e("OhhTest", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * Builds a high-accuracy request with addresses enabled, since callers read province, city and
     * district from the result; setOnceLocation(true) at the end overrides the earlier false, so
     * each start asks for one fix.
     */
    private static AMapLocationClientOption getDefaultOption() { AMapLocationClientOption mOption = new AMapLocationClientOption();
        //***Android高精度定位、Android低功耗定位、Android仅设备定位
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setGpsFirst(false);
        // Network timeout for a fix request, in milliseconds (30 s).
        mOption.setHttpTimeOut(30000);
        mOption.setInterval(2000);
        mOption.setNeedAddress(true);
        mOption.setOnceLocation(false);
        mOption.setOnceLocationLatest(false);
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mOption.setSensorEnable(false);
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(true); //缓存
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        mOption.setOnceLocation(true);
        return mOption;
    }


    /**
     * Each call creates a new client and replaces the one in the static field, so a later
     * startLocation uses the newest one.
     */
    public static void Init(final Activity activity){
        mLocationClient=new AMapLocationClient(activity);
        mLocationOption=getDefaultOption();
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(locationListener);
    }
    /**
     * Re-applies the stored option before starting, so a started request uses the option from the
     * last Init.
     */
    public static void startLocation(){
        // Cleared before starting so callers only see a fix that arrives from this request.
        Flag=false;
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
        Log.d("OhhTest","Start");
    }
}
