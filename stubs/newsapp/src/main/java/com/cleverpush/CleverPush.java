// Stand-in for the push SDK's entry point; the real SDK is not served on Maven Central.
// Plain local behaviour, no network: init keeps the listeners, reports initialization and, with
// autoRegister, subscribes with a locally generated subscription id that is kept in preferences.
package com.cleverpush;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.cleverpush.listener.InitializeListener;
import com.cleverpush.listener.NotificationOpenedListener;
import com.cleverpush.listener.NotificationReceivedListener;
import com.cleverpush.listener.SubscribedListener;

import java.util.UUID;

public class CleverPush {
    private static final String PREFS = "push_standin";
    private static final String KEY_SUBSCRIPTION_ID = "subscriptionId";

    private static CleverPush instance;

    private final Context context;
    private boolean ignoreDisabledNotificationPermission;
    private boolean autoResubscribe;
    private String channelId;
    private NotificationReceivedListener notificationReceivedListener;
    private NotificationOpenedListener notificationOpenedListener;
    private SubscribedListener subscribedListener;

    private CleverPush(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CleverPush getInstance(Context context) {
        if (instance == null) {
            instance = new CleverPush(context);
        }
        return instance;
    }

    public void setIgnoreDisabledNotificationPermission(boolean ignore) {
        this.ignoreDisabledNotificationPermission = ignore;
    }

    public void setAutoResubscribe(boolean autoResubscribe) {
        this.autoResubscribe = autoResubscribe;
    }

    public void init(String channelId,
                     NotificationReceivedListener notificationReceivedListener,
                     NotificationOpenedListener notificationOpenedListener,
                     SubscribedListener subscribedListener,
                     boolean autoRegister,
                     InitializeListener initializeListener) {
        if (channelId == null || channelId.isEmpty()) {
            if (initializeListener != null) {
                initializeListener.onInitializationFailure(new IllegalArgumentException("channel id is missing"));
            }
            return;
        }
        this.channelId = channelId;
        this.notificationReceivedListener = notificationReceivedListener;
        this.notificationOpenedListener = notificationOpenedListener;
        this.subscribedListener = subscribedListener;
        if (initializeListener != null) {
            initializeListener.onInitialized();
            initializeListener.onInitializationSuccess();
        }
        if (autoRegister) {
            subscribe();
        }
    }

    /** Test hook for what the SDK does when its notification is tapped: hands it to the opened listener. */
    public void openNotification(Notification notification) {
        if (notificationOpenedListener != null) {
            notificationOpenedListener.notificationOpened(new NotificationOpenedResult(notification));
        }
    }

    /** Returns the subscription id, or null while not subscribed. */
    public String getSubscriptionId() {
        return prefs().getString(KEY_SUBSCRIPTION_ID, null);
    }

    private void subscribe() {
        // Without the notification permission no subscription is made, unless told to ignore it.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!ignoreDisabledNotificationPermission && notificationManager != null
                && !notificationManager.areNotificationsEnabled()) {
            return;
        }
        String subscriptionId = getSubscriptionId();
        if (subscriptionId == null) {
            subscriptionId = UUID.randomUUID().toString();
            prefs().edit().putString(KEY_SUBSCRIPTION_ID, subscriptionId).apply();
        }
        if (subscribedListener != null) {
            subscribedListener.subscribed(subscriptionId);
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
