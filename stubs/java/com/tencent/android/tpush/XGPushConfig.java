// Stand-in for the Tencent XG push SDK's XGPushConfig: keeps the push settings and the device
// token that XGPushManager.registerPush creates ("" before the first registration).
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
    static final String PREFS = "XGPush";
    static final String TOKEN = "token";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void enableOtherPush(Context context, boolean enable) {
        prefs(context).edit().putBoolean("other_push", enable).apply();
    }

    public static void setHuaweiDebug(boolean debug) {
        android.util.Log.d("OhhTest", "XGPushConfig.setHuaweiDebug " + debug);
    }

    public static void setMiPushAppId(Context context, String appId) {
        prefs(context).edit().putString("mi_app_id", appId).apply();
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        prefs(context).edit().putString("mi_app_key", appKey).apply();
    }

    public static String getToken(Context context) {
        return prefs(context).getString(TOKEN, "");
    }
}
