// Stand-in for the Baidu speech sample's NonBlockSyntherizer: never waits for the TTS engine.
// Texts given before Android's TextToSpeech has bound its engine are kept and spoken once it is ready.
package com.baidu.control;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class NonBlockSyntherizer extends MySyntherizer {
    private final List<String> pending = new ArrayList<String>();

    public NonBlockSyntherizer(Context context, InitConfig config, Handler mainHandler) {
        super(context, config, mainHandler);
    }

    @Override
    public void onInit(int status) {
        super.onInit(status);
        synchronized (pending) {
            if (ready) {
                for (String text : pending) {
                    super.speak(text);
                }
            }
            pending.clear();
        }
    }

    @Override
    public int speak(String text) {
        synchronized (pending) {
            if (!ready) {
                pending.add(text);
                return 0;
            }
        }
        return super.speak(text);
    }

    @Override
    public int stop() {
        synchronized (pending) {
            pending.clear();
        }
        return super.stop();
    }
}
