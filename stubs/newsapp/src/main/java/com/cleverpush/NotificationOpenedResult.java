// Stand-in for the push SDK's notification result passed to the listeners; the real SDK is not served on Maven Central.
package com.cleverpush;

public class NotificationOpenedResult {
    private final Notification notification;

    public NotificationOpenedResult(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }
}
