// Stand-in for the Baidu speech sample's RecogWakeupListener: tells the app's handler that the
// wake word was heard (message 7001 with the word).
package com.baidu.wakeup;

import android.os.Handler;

public class RecogWakeupListener {
    public static final int STATUS_WAKEUP_SUCCESS = 7001;
    private final Handler handler;

    public RecogWakeupListener(Handler handler) {
        this.handler = handler;
    }

    public void onSuccess(String word) {
        handler.obtainMessage(STATUS_WAKEUP_SUCCESS, "唤醒成功，唤醒词：" + word).sendToTarget();
    }
}
