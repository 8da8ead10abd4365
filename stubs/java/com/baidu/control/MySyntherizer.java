// Stand-in for the Baidu speech sample's MySyntherizer: speaks through Android's TextToSpeech,
// with the speed, pitch and volume of the InitConfig parameters (Baidu's 0..15 scale, 5 normal).
package com.baidu.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;

import java.util.Locale;

public class MySyntherizer implements TextToSpeech.OnInitListener {
    protected final TextToSpeech tts;
    protected final InitConfig config;
    protected final Handler mainHandler;
    protected volatile boolean ready;
    private int count;

    public MySyntherizer(Context context, InitConfig config, Handler mainHandler) {
        this.config = config;
        this.mainHandler = mainHandler;
        tts = new TextToSpeech(context, this);
        tts.setOnUtteranceProgressListener(config.listener);
    }

    /** Called by TextToSpeech once its engine is bound. */
    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            LoggerProxy.d("OhhTest", "TTS init failed: " + status);
            return;
        }
        tts.setLanguage(Locale.CHINA);
        tts.setSpeechRate(param(SpeechSynthesizer.PARAM_SPEED) / 5f);
        tts.setPitch(param(SpeechSynthesizer.PARAM_PITCH) / 5f);
        ready = true;
    }

    private float param(String key) {
        try {
            return Float.parseFloat(config.params.get(key));
        } catch (RuntimeException e) {
            return 5f;
        }
    }

    public int speak(String text) {
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Math.min(1f, param(SpeechSynthesizer.PARAM_VOLUME) / 15f));
        return tts.speak(text, TextToSpeech.QUEUE_ADD, params, "ohh" + (++count));
    }

    public int stop() {
        return tts.stop();
    }

    public void release() {
        tts.shutdown();
    }
}
