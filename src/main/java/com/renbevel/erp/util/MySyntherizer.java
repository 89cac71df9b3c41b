/*
 * Wraps the device's TextToSpeech engine. The constructor converts the config's volume, speed and
 * pitch and starts the engine, which switches to Chinese once it reports ready. speak queues each
 * text behind earlier ones under a fresh utterance id, and release stops and shuts the engine
 * down.
 */
package com.renbevel.erp.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Speaks Chinese text with the device's TextToSpeech engine. Volume, speed and pitch come from
 * the InitConfig params on the 0-15 scale (speed and pitch 5 = normal, volume 15 = full).
 * speak returns 0 when the text was queued.
 */
public class MySyntherizer {
    private static final String TAG = "MySyntherizer";
    protected final TextToSpeech tts;
    private final float volume;
    private int utterance;

    public MySyntherizer(Context context, InitConfig config) {
        Map<String, String> params = config.getParams();
        // The volume is scaled to the engine's 0..1 range: "9" gives 9 / 15 = 0.6, and an absent
        // key gives 1.0.
        volume = value(params, SpeechSynthesizer.PARAM_VOLUME, 15) / 15f;
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS) {
                    Log.e(TAG, "speech engine not available: " + status);
                    return;
                }
                // The language can only be set after the engine has reported success; rate and
                // pitch below are set on the new instance right away.
                tts.setLanguage(Locale.CHINA);
            }
        });
        // Dividing by 5 maps "5" to the normal rate 1.0 and "10" to 2.0; pitch follows the same
        // scale.
        tts.setSpeechRate(value(params, SpeechSynthesizer.PARAM_SPEED, 5) / 5f);
        tts.setPitch(value(params, SpeechSynthesizer.PARAM_PITCH, 5) / 5f);
        if (config.getListener() != null) {
            tts.setOnUtteranceProgressListener(config.getListener());
        }
    }

    private static float value(Map<String, String> params, String key, int normal) {
        String value = params == null ? null : params.get(key);
        // A null map or missing key gives the normal value; a non-numeric value throws
        // NumberFormatException out of the constructor.
        return value == null ? normal : Float.parseFloat(value);
    }

    public int speak(String text) {
        HashMap<String, String> speakParams = new HashMap<>();
        speakParams.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volume));
        speakParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(++utterance));
        // QUEUE_ADD appends instead of cutting off the current speech.
        return tts.speak(text, TextToSpeech.QUEUE_ADD, speakParams) == TextToSpeech.SUCCESS ? 0 : -1;
    }

    public void release() {
        tts.stop();
        tts.shutdown();
    }
}
