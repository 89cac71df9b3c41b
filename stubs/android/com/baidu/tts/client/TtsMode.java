/*
 * Stand-in for the Baidu TTS SDK's TtsMode (the speech engine is not available here): the engine
 * mode the app's TTS helpers are configured with. MIX (online with offline fallback) is the only
 * one the app uses.
 */
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
