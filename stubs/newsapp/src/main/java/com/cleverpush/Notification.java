// Stand-in for the push SDK's notification data; the real SDK is not served on Maven Central.
package com.cleverpush;

public class Notification {
    private final String title;
    private final String url;

    public Notification(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
