/*
 * Decodes each watch message's bytes as UTF-8, logs the path and text under OhhTest, and
 * broadcasts the text under the fixed action that MainActivity's receiver listens for. The path is
 * only logged and plays no part in delivery.
 */
package com.google.shier;

import android.content.Intent;
import android.util.Log;

import com.mobvoi.android.wearable.MessageEvent;
import com.mobvoi.android.wearable.WearableListenerService;

import java.nio.charset.StandardCharsets;

/** Hears the watch: each message is broadcast to MainActivity's receiver as extra "receive". */
public class WearService extends WearableListenerService {
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String text = new String(messageEvent.getData(), StandardCharsets.UTF_8);
        Log.d("OhhTest", "WearService receive: " + messageEvent.getPath() + " " + text);
        Intent intent = new Intent("com.mobvoi.android.test.FunctionTestActivity");
        intent.putExtra("receive", text);
        sendBroadcast(intent);
    }
}
