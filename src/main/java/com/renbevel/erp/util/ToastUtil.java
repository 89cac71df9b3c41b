package com.renbevel.erp.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One Toast is reused, so quick successive messages replace each other instead of queuing up.
 */
public class ToastUtil {
    private static Toast toast;

    public static void showToast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
