package com.renbevel.erp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    /**
     * Formats epoch milliseconds with the given pattern in the device's time zone, e.g.
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatUTC(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
