package com.renbevel.erp.util;

import android.speech.tts.UtteranceProgressListener;

import com.baidu.tts.client.TtsMode;

import java.util.Map;

/**
 * Settings for MySyntherizer: the SpeechSynthesizer parameters (speaker, volume, speed, pitch, ...)
 * and an optional listener for the spoken utterances. The speech here comes from the device's own
 * engine, which needs neither the credentials nor the mode; they are accepted as the callers pass
 * them.
 */
public class InitConfig {
    private final Map<String, String> params;
    private final UtteranceProgressListener listener;

    public InitConfig(String appId, String appKey, String secretKey, TtsMode ttsMode,
                      Map<String, String> params, UtteranceProgressListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public UtteranceProgressListener getListener() {
        return listener;
    }
}
