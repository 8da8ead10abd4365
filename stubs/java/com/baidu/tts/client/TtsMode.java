// Stand-in for the Baidu TTS SDK's TtsMode: MIX (online with offline fallback) is the mode the app uses.
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
