package com.renbevel.erp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class SaveImageToRaw {
    public SaveImageToRaw(Context context) {
    }

    /**
     * Returns a copy of the bitmap turned 90 degrees clockwise, so a landscape shot shows upright.
     */
    public Bitmap rotateBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
