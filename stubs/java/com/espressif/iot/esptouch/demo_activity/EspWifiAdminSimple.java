// Stand-in for the Espressif ESP-Touch demo's EspWifiAdminSimple: the phone's current Wi-Fi,
// read from WifiManager.
package com.espressif.iot.esptouch.demo_activity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {
    private final Context mContext;

    public EspWifiAdminSimple(Context context) {
        mContext = context;
    }

    private WifiInfo info() {
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? null : wifi.getConnectionInfo();
    }

    /** The connected network's name without the quotes Android adds; "" when there is none. */
    public String getWifiConnectedSsid() {
        WifiInfo info = info();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null) return "";
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** The access point's BSSID; "" when there is none. */
    public String getWifiConnectedBssid() {
        WifiInfo info = info();
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "" : bssid;
    }

    public static String getWIFISSID(Activity activity) {
        return new EspWifiAdminSimple(activity).getWifiConnectedSsid();
    }
}
