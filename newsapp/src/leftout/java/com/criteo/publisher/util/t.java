package com.criteo.publisher.util;

public class t {

    public static boolean a(CharSequence str) {
        return (str == null || str.length() == 0);
    }

    /**
     * Returns `s` if it's not empty, `null` otherwise.
     */
    public static String a(String s) {
        // s must not be null; a null s throws NullPointerException.
        if (!s.isEmpty()) {
            return s;
        } else {
            return null;
        }
    }

}
