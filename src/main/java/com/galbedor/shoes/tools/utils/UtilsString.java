/*
 * String helpers: null-or-empty checks, and the current time formatted with a caller-given pattern
 * in the default locale.
 */
package com.galbedor.shoes.tools.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsString {

    public static boolean isEmpty(String str) {
        // Whitespace is not trimmed, so " " counts as not empty.
        return str == null || str.length() < 1;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * The current time in the given SimpleDateFormat pattern.
     */
    public static String dateFormatString(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }
}
