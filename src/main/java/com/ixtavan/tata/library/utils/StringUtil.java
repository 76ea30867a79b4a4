/*
 * Null and zero-length count as empty; a string of spaces does not.
 */
package com.ixtavan.tata.library.utils;

/**
 * String checks.
 */
public class StringUtil {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
