// Stand-in for a value of the old Firebase Remote Config API; see FirebaseRemoteConfig.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {

    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    /** The value as text; "" when the key has no value. */
    public String asString() {
        return value != null ? value : "";
    }

    /** The value as a number; 0 when the key has no value or is not a number. */
    long asLong() {
        try {
            return value != null ? Long.parseLong(value.trim()) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
