// Stand-in for the Baidu speech sample's MyRecognizer: recognises Mandarin through Android's
// SpeechRecognizer, whose events go to the listener. Baidu's own parameters (pid, vad,
// audio.mills, ...) have no Android counterpart and are only logged.
package com.baidu.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.util.Map;

public class MyRecognizer {
    private final Context context;
    private final SpeechRecognizer recognizer;
    private boolean used;

    public MyRecognizer(Context context, RecognitionListener listener) {
        this.context = context;
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(listener);
    }

    static Intent recognizeIntent(Context context) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        return intent;
    }

    /** SpeechRecognizer takes calls on the main thread only; the web app's bridge calls on its own. */
    static void onMain(Runnable call) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }

    public void start(Map<String, Object> params) {
        LoggerProxy.d("OhhTest", "MyRecognizer.start " + params);
        onMain(new Runnable() {
            @Override
            public void run() {
                used = true;
                MyWakeup.pause();
                recognizer.startListening(recognizeIntent(context));
            }
        });
    }

    /** Ends listening; the result still follows. */
    public void stop() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (used) {
                    recognizer.stopListening();
                }
            }
        });
    }

    /** Drops the current recognition without a result. */
    public void cancel() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (used) {
                    recognizer.cancel();
                }
            }
        });
    }

    public void release() {
        recognizer.destroy();
    }
}
