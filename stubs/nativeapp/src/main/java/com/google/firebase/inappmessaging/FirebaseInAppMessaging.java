// Stand-in for Firebase In-App Messaging; the library is not served on Maven Central.
// There is no messaging back end here: triggered events are only logged.
package com.google.firebase.inappmessaging;

import android.util.Log;

public class FirebaseInAppMessaging {

    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void triggerEvent(String eventName) {
        Log.d("FirebaseInAppMessaging", "event triggered: " + eventName);
    }
}
