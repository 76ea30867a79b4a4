/*
 * Keeps a page's settings as text in one map, so a boolean is stored as its string and parsed back
 * on read.
 */
package com.callaria.noah.core;

import java.util.HashMap;
import java.util.Locale;

/** Named settings of one Noah page (names are case-insensitive). */
public class NoahPreferences {
    private final HashMap<String, String> prefs = new HashMap<>();

    public void set(String name, String value) {
        // Keys are lowered with the English locale on write and on read, so "AppendUserAgent" and
        // "appenduseragent" name one setting.
        prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public void set(String name, boolean value) {
        set(name, String.valueOf(value));
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = prefs.get(name.toLowerCase(Locale.ENGLISH));
        // Any stored text other than "true" in any case reads as false; "yes" gives false, not the
        // default.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public String getString(String name, String defaultValue) {
        String value = prefs.get(name.toLowerCase(Locale.ENGLISH));
        return value != null ? value : defaultValue;
    }
}
