// Stand-in for the Baidu speech sample's AutoCheckTTS: checks that the TTS keys are set and hands
// itself to the handler as message 100; obtainDebugMessage() gives the one-line report.
package com.baidu.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.baidu.control.InitConfig;

public class AutoCheckTTS {
    private static final AutoCheckTTS instance = new AutoCheckTTS();
    private String report = "";

    public static AutoCheckTTS getInstance(Context context) {
        return instance;
    }

    public void check(InitConfig config, Handler handler) {
        boolean keys = !isEmpty(config.getAppId()) && !isEmpty(config.getAppKey()) && !isEmpty(config.getSecretKey());
        synchronized (this) {
            report = "appId/appKey/secretKey：" + (keys ? "正常" : "缺失");
        }
        handler.obtainMessage(100, this).sendToTarget();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public synchronized String obtainDebugMessage() {
        Log.d("OhhTest", "AutoCheckTTS " + report);
        return report;
    }
}
