package de.qualatra.android.generic.tracking;

import android.content.Context;

import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.util.Log;

/**
 * Reach measurement of the app (stand-in for the measurement back end): page and video views are
 * written to the log while the session is on, nothing is sent over the network. The session is on
 * while the user allows tracking.
 */
public class IOL {

    /**
     * Content type code of a view.
     */
    public enum ContentType {
        B
    }

    /**
     * Category code of a view; the value is the code sent with the view.
     */
    public enum Category {
        EXTERNAL("external");

        private final String value;

        Category(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private boolean sessionOn;

    public IOL() {
        sessionOn = AppContext.prefs() == null || AppContext.prefs().isAllowedTracking();
    }

    public void toggleSession(boolean on) {
        Log.debug("IOL - session " + (on ? "started" : "terminated"));
        sessionOn = on;
    }

    public void onActivityStart() {
        view("activity start");
    }

    public void onActivityStop() {
        view("activity stop");
    }

    /**
     * @return whether video views are measured as page views
     */
    public boolean trackVideoViewAppeared() {
        return true;
    }

    private void view(String kind, Object... values) {
        if (!sessionOn) {
            return;
        }
        StringBuilder sb = new StringBuilder("IOL - ").append(kind);
        for (Object value : values) {
            sb.append(" | ").append(value);
        }
        Log.debug(sb.toString());
    }

    public void viewAppeared(String code) {
        view("view", code);
    }

    public void viewAppeared(Context context, String topic, String channel) {
        view("view", topic, channel);
    }

    public void viewAppeared(Context context, ContentType contentType, String category) {
        view("view", contentType, category);
    }

    public void sectionViewAppeared(Context context, String topic, String channel) {
        view("section view", topic, channel);
    }

    public void videoPlay(String topic, String channel) {
        view("video play", topic, channel);
    }
}
