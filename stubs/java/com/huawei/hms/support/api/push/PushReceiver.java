// Stand-in for the Huawei HMS push SDK's PushReceiver: a BroadcastReceiver that hands a pushed
// message to the overridden callbacks. The message bytes come in the extra "msg_data"; with a
// String extra "device_token" the (bytes, token) form is called, else the (bytes, extras) form.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {
    public static final String EXTRA_MSG_DATA = "msg_data";
    public static final String EXTRA_DEVICE_TOKEN = "device_token";

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] msg = intent.getByteArrayExtra(EXTRA_MSG_DATA);
        if (msg == null) msg = new byte[0];
        String token = intent.getStringExtra(EXTRA_DEVICE_TOKEN);
        if (token != null) {
            onPushMsg(context, msg, token);
        } else {
            Bundle extras = intent.getExtras();
            onPushMsg(context, msg, extras == null ? new Bundle() : extras);
        }
    }

    /** A pass-through message; returns whether it was handled. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    /** A message for the device with this token. */
    public void onPushMsg(Context context, byte[] msg, String token) {
    }
}
