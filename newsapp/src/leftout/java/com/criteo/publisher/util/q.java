/*
 * Reads a String or int from the wrapped SharedPreferences. When the key holds a value of another
 * type, it hands the ClassCastException to o.a inside an IllegalStateException and returns the
 * caller's default instead of throwing.
 */
package com.criteo.publisher.util;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

public class q {

    private final SharedPreferences a;

    public q(SharedPreferences preferences) {
        this.a = preferences;
    }

    @Nullable
    public String a(String key, @Nullable String defaultValue) {
        String value;

        try {
            // A missing key is not an error here: getString simply returns defaultValue, which may
            // be null.
            value = a.getString(key, defaultValue);
        } catch (ClassCastException e) {
            o.a(new IllegalStateException("Expected a String type when reading: " + key, e));
            value = defaultValue;
        }

        return value;
    }

    public int a(String key, int defaultValue) {
        int value;

        try {
            value = a.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            o.a(new IllegalStateException("Expect an int type when reading " + key, e));
            value = defaultValue;
        }

        return value;
    }
}
