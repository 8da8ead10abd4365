// Stand-in for the Baidu speech sample's MessageStatusRecogListener: turns the events of Android's
// SpeechRecognizer into the status messages the app's handler reads: 6 finished (the best text
// between ” and ”, then the raw result as "原始json", or "识别错误" and the error code) and
// 10 stopped (the end of speech).
package com.baidu.recognization;

import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class MessageStatusRecogListener implements RecognitionListener {
    public static final int STATUS_FINISHED = 6;
    public static final int STATUS_STOPPED = 10;
    private final Handler handler;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    private void send(int what, String text) {
        handler.obtainMessage(what, text).sendToTarget();
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts == null || texts.isEmpty()) {
            send(STATUS_FINISHED, "识别错误，错误码：" + SpeechRecognizer.ERROR_NO_MATCH + "，没有识别结果");
            return;
        }
        // The "原始json" text is built here in this stub from Android's result lists, so it holds
        // only results_recognition and, when Android supplies them, confidence_scores, unlike
        // Baidu's listener, which passes on the recognizer's own raw JSON.
        JSONObject json = new JSONObject();
        try {
            json.put("results_recognition", new JSONArray(texts));
            float[] scores = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
            if (scores != null) {
                JSONArray array = new JSONArray();
                for (float score : scores) {
                    array.put((double) score);
                }
                json.put("confidence_scores", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(STATUS_FINISHED, "识别结束，结果是”" + texts.get(0) + "”；原始json：" + json);
    }

    @Override
    public void onError(int error) {
        send(STATUS_FINISHED, "识别错误，错误码：" + error);
    }

    @Override
    public void onEndOfSpeech() {
        send(STATUS_STOPPED, "识别停止，正在识别");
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
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
