package com.renbevel.erp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckUtil {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * Checks an 18-character resident ID number: 17 digits and a check character (a digit or X),
     * a real birth date (yyyyMMdd at positions 7-14, not in the future) and the ISO 7064 MOD 11-2
     * check character. Surrounding blanks are ignored; 15-digit numbers are not accepted.
     */
    public static boolean isLegalId(String id) {
        if (id == null) {
            return false;
        }
        id = id.trim().toUpperCase();
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date birth = format.parse(id.substring(6, 14));
            if (birth.after(new Date()) || birth.before(format.parse("18000101"))) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES.charAt(sum % 11) == id.charAt(17);
    }
}
