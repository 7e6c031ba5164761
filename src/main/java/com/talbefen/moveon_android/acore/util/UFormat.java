package com.talbefen.moveon_android.acore.util;

import java.util.Locale;

/** Number, time and text formats of the screens. */
public class UFormat {

    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    /** Two decimals, for example 3.14159 gives "3.14". */
    public static String decimal(double value) {
        return format("%.2f", value);
    }

    /** Two decimals with thousands separators, for example 12345.6 gives "12,345.60". */
    public static String decimalSeperator(double value) {
        return format("%,.2f", value);
    }

    /** For example 3723000 ms gives "01:02:03". */
    public static String convertMilliSecToHMS(long millis) {
        long seconds = millis / 1000;
        return format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
