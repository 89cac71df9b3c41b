package com.renbevel.erp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session values (access_token, refresh_token, expires_in, appModel) kept in the "share_data"
 * preferences file. Okhttp3.getToken reads them back.
 */
public class SPUtils {
    public static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }
}
