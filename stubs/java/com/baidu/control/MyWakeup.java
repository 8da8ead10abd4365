// Stand-in for the Baidu speech sample's MyWakeup. Baidu listens for a wake word with an offline
// engine; this stand-in has none, so it listens through Android's SpeechRecognizer, one phrase
// after another, and reports a wake-up when a recognised phrase holds the wake word. Between
// phrases it waits a little; after a wake-up it waits while the app recognises the command.
// Android runs one recognition at a time, so MyRecognizer.start pauses it the same way (pause()).
// The "kws-file" parameter (Baidu's wake word file) is not read: the wake word is WAKE_WORD.
package com.baidu.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.wakeup.RecogWakeupListener;

import java.util.ArrayList;
import java.util.Map;

public class MyWakeup {
    public static final String WAKE_WORD = "小欧小欧";
    static final long NEXT_PHRASE_MS = 500;
    static final long AFTER_WAKEUP_MS = 10000;

    private final Context context;
    private final RecogWakeupListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpeechRecognizer recognizer;
    private static MyWakeup listening; // the started one, which a command recognition pauses

    public MyWakeup(Context context, RecogWakeupListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start(Map<String, Object> params) {
        LoggerProxy.d("OhhTest", "MyWakeup.start " + params);
        MyRecognizer.onMain(new Runnable() {
            @Override
            public void run() {
                listen();
            }
        });
    }

    private void listen() {
        stopNow();
        final SpeechRecognizer current = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer = current;
        listening = this;
        current.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (texts != null) {
                    for (String text : texts) {
                        if (text.contains(WAKE_WORD)) {
                            listener.onSuccess(WAKE_WORD);
                            listenAgain(current, AFTER_WAKEUP_MS);
                            return;
                        }
                    }
                }
                listenAgain(current, NEXT_PHRASE_MS);
            }

            @Override
            public void onError(int error) {
                listenAgain(current, NEXT_PHRASE_MS);
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        current.startListening(MyRecognizer.recognizeIntent(context));
    }

    private void listenAgain(final SpeechRecognizer current, long delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recognizer == current) {
                    current.startListening(MyRecognizer.recognizeIntent(context));
                }
            }
        }, delayMs);
    }

    /** Stops listening for the wake word while the app recognises a command, then listens again. */
    static void pause() {
        MyWakeup w = listening;
        if (w != null && w.recognizer != null) {
            w.handler.removeCallbacksAndMessages(null);
            w.recognizer.cancel();
            w.listenAgain(w.recognizer, AFTER_WAKEUP_MS);
        }
    }

    public void stop() {
        MyRecognizer.onMain(new Runnable() {
            @Override
            public void run() {
                stopNow();
            }
        });
    }

    private void stopNow() {
        if (listening == this) listening = null;
        handler.removeCallbacksAndMessages(null);
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    public void release() {
        stop();
    }
}
