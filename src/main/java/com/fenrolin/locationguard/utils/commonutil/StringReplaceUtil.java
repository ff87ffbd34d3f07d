/*
 * Overwrites part of a string with asterisks while keeping its length.
 */
package com.fenrolin.locationguard.utils.commonutil;

public class StringReplaceUtil {

    /**
     * Masks len characters from start with '*', e.g. replace("13800138000", 3, 4) gives
     * "138****8000".
     */
    public static String replace(String str, int start, int len) {
        // The end is clamped to the length, so replace("123", 2, 5) changes only the last
        // character and gives "12*".
        int end = Math.min(str.length(), start + len);
        // A zero length or a start at or past the end returns the input unchanged.
        if (start >= end) return str;
        StringBuilder sb = new StringBuilder(str);
        for (int i = start; i < end; i++) {
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }
}
