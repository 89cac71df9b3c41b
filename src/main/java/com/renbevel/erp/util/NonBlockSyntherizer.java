package com.renbevel.erp.util;

import android.content.Context;
import android.os.Handler;

/**
 * The synthesizer the screens create. The engine starts in the background, so creating it does
 * not block the screen. Nothing is reported through the handler; the callers pass none.
 */
public class NonBlockSyntherizer extends MySyntherizer {
    public NonBlockSyntherizer(Context context, InitConfig config, Handler mainHandler) {
        super(context, config);
    }
}
