/*
 * Stand-in for Firebase Performance Monitoring (a monitoring back end). The served firebase-perf needs the current
 * firebase-config, whose FirebaseRemoteConfig class clashes with the old Remote Config API this app calls; this keeps
 * the one switch the app uses and reports nothing.
 */
package com.google.firebase.perf;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    /** Nothing is collected here, so there is nothing to switch. */
    public void setPerformanceCollectionEnabled(boolean enabled) {
    }
}
