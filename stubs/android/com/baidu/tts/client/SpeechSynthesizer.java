/*
 * Stand-in for the Baidu TTS SDK's SpeechSynthesizer (the speech engine is not available here):
 * only the parameter names and values the app puts in the params map it hands to its own TTS
 * helpers (util.InitConfig / NonBlockSyntherizer), which speak through Android's TextToSpeech.
 */
package com.baidu.tts.client;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "mix_mode_default";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";

    private SpeechSynthesizer() {
    }
}
