/*
 * Null, empty or whitespace-only strings, and null or empty lists, count as invalid.
 */
package com.talbefen.moveon_android.acore.util;

import java.util.List;

public class Validator {

    public static boolean isValidString(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static boolean isValidList(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
