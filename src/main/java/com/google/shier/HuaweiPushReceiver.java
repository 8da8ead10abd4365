/*
 * Receives push messages through the HMS PushReceiver, logs each one under the "OhhTest" tag and
 * hands it on to the superclass unchanged, returning the superclass result for the Bundle variant.
 */
package com.google.shier;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;

public class HuaweiPushReceiver extends PushReceiver {
    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        Log.d("OhhTest", "onPushMsg1:");
        return super.onPushMsg(context, bytes, bundle);
    }

    @Override
    public void onPushMsg(Context context, byte[] bytes, String s) {
        Log.d("OhhTest", "onPushMsg2:" + s);
        super.onPushMsg(context, bytes, s);
    }
}
