/*
 * Receives Xiaomi push SDK callbacks and only logs them under the "OhhTest" tag. Pass-through
 * messages and arrived notifications log the whole message, then its topic, title and content. A
 * clicked notification logs only the event name.
 */
package com.google.shier;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class XiaomiPushMessageReceiver extends PushMessageReceiver {
    //透传消息是开发者通过小米推送服务器提供的推送能力，给通过调用SDK提供的接口接入小米推送的App(简称“小米推送App”)推送的消息。
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.d("OhhTest", "onReceivePassThroughMessage:" + message.toString());
        Log.d("OhhTest", "onReceivePassThroughMessage:" + message.getTopic());
        Log.d("OhhTest", "onReceivePassThroughMessage:" + message.getTitle());
        Log.d("OhhTest", "onReceivePassThroughMessage:" + message.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // The message itself is not logged for clicks.
        Log.d("OhhTest", "onNotificationMessageClicked");
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d("OhhTest", "onNotificationMessageArrived");
        Log.d("OhhTest", "onNotificationMessageArrived:" + message.toString());
        Log.d("OhhTest", "onNotificationMessageArrived:" + message.getTopic());
        Log.d("OhhTest", "onNotificationMessageArrived:" + message.getTitle());
        Log.d("OhhTest", "onNotificationMessageArrived:" + message.getContent());
    }
}
