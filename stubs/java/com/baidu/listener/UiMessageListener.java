// Stand-in for the Baidu speech sample's UiMessageListener: reports the progress of each spoken
// text (Android's TextToSpeech utterances) to the UI handler as a text message.
package com.baidu.listener;

import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

public class UiMessageListener extends UtteranceProgressListener {
    public static final int PRINT = 0;
    private final Handler mainHandler;

    public UiMessageListener(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    private void send(String text) {
        LoggerProxy.d("OhhTest", text);
        if (mainHandler != null) {
            mainHandler.obtainMessage(PRINT, text).sendToTarget();
        }
    }

    @Override
    public void onStart(String utteranceId) {
        send("播放开始：" + utteranceId);
    }

    @Override
    public void onDone(String utteranceId) {
        send("播放结束：" + utteranceId);
    }

    @Override
    public void onError(String utteranceId) {
        send("合成错误：" + utteranceId);
    }
}
