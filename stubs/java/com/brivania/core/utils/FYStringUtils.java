/*
 * Stand-in for the core SDK's FYStringUtils (the maker's core SDK can't be had).
 */
package com.brivania.core.utils;

import java.util.UUID;

public class FYStringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** True for text that Integer.valueOf takes: an int with an optional sign. */
    public static boolean isInteger(String str) {
        if (isEmpty(str)) {
            return false;
        }
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String clearNull(String str) {
        return str == null ? "" : str;
    }

    public static boolean isEnable(String str) {
        return "1".equals(str);
    }

    public static String getRandomUUID() {
        return UUID.randomUUID().toString();
    }
}
