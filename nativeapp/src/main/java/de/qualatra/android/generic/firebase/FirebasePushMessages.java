/*
 * Sets up push delivery when constructed. It subscribes to a messaging topic named after the
 * package and, on Android 8.0 and later, registers a default notification channel whose id is the
 * package name plus "_default_channel". FirebaseMessageHandlingService asks
 * getPushMessageChannelId for each message's channel.
 */
package de.qualatra.android.generic.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;

public class FirebasePushMessages {

    private final String DEFAULT_CHANNEL_ID;

    public FirebasePushMessages() {
        // whoever wants to receive messages from the server has to subscribe
        FirebaseMessaging.getInstance().subscribeToTopic(AppContext.context().getPackageName());

        // Must be assigned before createAndRegisterDefaultChannel, which reads it.
        DEFAULT_CHANNEL_ID = AppContext.context().getPackageName() + "_default_channel";

        createAndRegisterDefaultChannel();
    }

    private String getDefaultChannelId() {
        return DEFAULT_CHANNEL_ID;
    }

    private void createAndRegisterDefaultChannel() {
        // Channels exist only from API 26; on older versions notifications are posted without one
        // and the builder ignores the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = AppContext.context().getString(R.string.push_channel_default_name);
            String channelDescription = AppContext.context().getString(R.string.push_channel_default_desc);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel =
                            new NotificationChannel(DEFAULT_CHANNEL_ID,
                            channelName,
                            importance);

            channel.setDescription(channelDescription);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = (NotificationManager) AppContext.context().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Ignores the message and returns the default channel; it is protected so a subclass can route
     * messages to other channels.
     */
    protected String getPushMessageChannelId(RemoteMessage message) {
        return getDefaultChannelId();
    }

}
