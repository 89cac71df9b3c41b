package com.renbevel.erp.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Names the offline model files of a voice type ("F" female, "M" male) in the app's files, for the
 * model-file params. The device engine behind MySyntherizer brings its own voices and reads none
 * of them. An unknown voice type throws IOException.
 */
public class OfflineResource {
    private final String textFilename;
    private final String modelFilename;

    public OfflineResource(Context context, String voiceType) throws IOException {
        if (!"F".equals(voiceType) && !"M".equals(voiceType)) {
            throw new IOException("unknown voice type " + voiceType);
        }
        File dir = new File(context.getFilesDir(), "tts");
        textFilename = new File(dir, "text.dat").getAbsolutePath();
        modelFilename = new File(dir, "speech_" + voiceType.toLowerCase() + ".dat").getAbsolutePath();
    }

    public String getTextFilename() {
        return textFilename;
    }

    public String getModelFilename() {
        return modelFilename;
    }
}
