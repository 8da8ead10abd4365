// Stand-in for the Tencent XG push SDK's XGPushConfig: keeps the device token that
// XGPushManager.registerPush creates ("" before the first registration). There are no vendor
// push channels here to set up, so the other-push, Huawei and Mi push setters do nothing.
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
    }

    public static void setHuaweiDebug(boolean debug) {
    }

    public static void setMiPushAppId(Context context, String appId) {
    }

    public static void setMiPushAppKey(Context context, String appKey) {
    }

    public static String getToken(Context context) {
        return prefs(context).getString(TOKEN, "");
    }
}
