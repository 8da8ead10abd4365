// Stand-in for the Baidu speech sample's InitConfig: the TTS settings handed to the synthesizer.
package com.baidu.control;

import com.baidu.listener.UiMessageListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

public class InitConfig {
    final String appId;
    final String appKey;
    final String secretKey;
    final TtsMode ttsMode;
    final Map<String, String> params;
    final UiMessageListener listener;

    public InitConfig(String appId, String appKey, String secretKey, TtsMode ttsMode,
                      Map<String, String> params, UiMessageListener listener) {
        this.appId = appId;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.ttsMode = ttsMode;
        this.params = params;
        this.listener = listener;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
