// Stand-in for the Baidu speech sample's AutoCheckTTS: checks the TTS setup (keys present, offline
// files, an installed Android TTS engine) in the background and hands itself to the handler as
// message 100; obtainDebugMessage() gives the report.
package com.baidu.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.baidu.control.InitConfig;
import com.baidu.tts.client.SpeechSynthesizer;

import java.io.File;

public class AutoCheckTTS {
    private static AutoCheckTTS instance;
    private final Context context;
    private String report = "";

    private AutoCheckTTS(Context context) {
        this.context = context;
    }

    public static synchronized AutoCheckTTS getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new AutoCheckTTS(context);
        }
        return instance;
    }

    public void check(final InitConfig config, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                line(sb, "appId", !isEmpty(config.getAppId()));
                line(sb, "appKey", !isEmpty(config.getAppKey()));
                line(sb, "secretKey", !isEmpty(config.getSecretKey()));
                line(sb, "离线文本模型", exists(config.getParams().get(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE)));
                line(sb, "离线声学模型", exists(config.getParams().get(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE)));
                line(sb, "系统TTS引擎", !context.getPackageManager().queryIntentServices(
                        new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0).isEmpty());
                synchronized (AutoCheckTTS.this) {
                    report = sb.toString();
                }
                handler.obtainMessage(100, AutoCheckTTS.this).sendToTarget();
            }
        }).start();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean exists(String path) {
        return path != null && new File(path).isFile();
    }

    private static void line(StringBuilder sb, String item, boolean ok) {
        sb.append(item).append(ok ? "：正常" : "：缺失").append('\n');
    }

    public synchronized String obtainDebugMessage() {
        Log.d("OhhTest", "AutoCheckTTS\n" + report);
        return report;
    }
}
