// Stand-in for the Baidu speech sample's OfflineResource: names the offline voice files of a voice
// type in the app's files folder, copied there from the app's assets when the app ships them.
// Android's TextToSpeech brings its own voices, so the files may be absent.
package com.baidu.util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OfflineResource {
    private final String textFilename;
    private final String modelFilename;

    public OfflineResource(Context context, String voiceType) throws IOException {
        textFilename = copyFromAssets(context, "tts_text_" + voiceType + ".dat");
        modelFilename = copyFromAssets(context, "tts_speech_" + voiceType + ".dat");
    }

    private static String copyFromAssets(Context context, String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            InputStream in;
            try {
                in = context.getAssets().open(name);
            } catch (FileNotFoundException e) {
                return file.getAbsolutePath();
            }
            try (InputStream src = in; OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = src.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
        }
        return file.getAbsolutePath();
    }

    public String getTextFilename() {
        return textFilename;
    }

    public String getModelFilename() {
        return modelFilename;
    }
}
