// Stand-in for the push SDK's "notification received" listener; the real SDK is not served on Maven Central.
package com.cleverpush.listener;

import com.cleverpush.NotificationOpenedResult;

public interface NotificationReceivedListener {
    void notificationReceived(NotificationOpenedResult result);
}
