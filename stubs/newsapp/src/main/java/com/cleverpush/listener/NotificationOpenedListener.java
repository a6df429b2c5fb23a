// Stand-in for the push SDK's "notification opened" listener; the real SDK is not served on Maven Central.
package com.cleverpush.listener;

import com.cleverpush.NotificationOpenedResult;

public interface NotificationOpenedListener {
    void notificationOpened(NotificationOpenedResult result);
}
