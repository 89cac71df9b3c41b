/*
 * Stand-in for the Baidu TTS SDK's LoggerProxy (the speech engine is not available here): turns
 * the engine's logcat output on or off; the stand-in only logs that setting.
 */
package com.baidu.tts.chainofresponsibility.logger;

import android.util.Log;

public class LoggerProxy {
    private LoggerProxy() {
    }

    public static void printable(boolean printable) {
        Log.i("LoggerProxy", "TTS engine logging " + (printable ? "on" : "off"));
    }
}
