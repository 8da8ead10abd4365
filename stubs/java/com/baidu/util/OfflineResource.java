// Stand-in for the Baidu speech sample's OfflineResource: names the offline voice files of a voice
// type in the app's files folder. The app ships none and Android's TextToSpeech brings its own
// voices, so the files may be absent. (The caller catches the IOException Baidu's copy can throw.)
package com.baidu.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class OfflineResource {
    private final String textFilename;
    private final String modelFilename;

    public OfflineResource(Context context, String voiceType) throws IOException {
        textFilename = new File(context.getFilesDir(), "tts_text_" + voiceType + ".dat").getAbsolutePath();
        modelFilename = new File(context.getFilesDir(), "tts_speech_" + voiceType + ".dat").getAbsolutePath();
    }

    public String getTextFilename() {
        return textFilename;
    }

    public String getModelFilename() {
        return modelFilename;
    }
}
