/*
 * Sets up push delivery through CleverPush and posts local notifications, both leading back into
 * MainActivity with a URL as the intent data. initPushNotifications first registers the default
 * channel and then starts CleverPush with listeners that log received notifications and
 * subscription ids and route opened notifications to handleNotificationOpened. The permission
 * helpers check POST_NOTIFICATIONS on API 33+ and request it, directly or after a rationale
 * dialog. postNewNotification builds a notification on the same channel whose tap reopens
 * MainActivity with the given URL.
 */
package de.qualatra.newsapp.features

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri

import com.cleverpush.CleverPush
import com.cleverpush.NotificationOpenedResult
import com.cleverpush.listener.InitializeListener
import com.cleverpush.listener.NotificationOpenedListener
import com.cleverpush.listener.NotificationReceivedListener

import de.qualatra.newsapp.MainActivity
import de.qualatra.newsapp.R
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log

import org.koin.core.annotation.KoinInternalApi
import org.koin.java.KoinJavaComponent

/**
 * Shared by createNotificationChannel and postNewNotification; on API 26+ a notification posted to
 * a channel id that was never registered is not shown, so both must use this value.
 */
private const val DEFAULT_CHANNEL_ID = "de.qualatra.newsapp"
/**
 * Every postNewNotification call uses this one id, so a new local notification replaces the
 * previous one instead of stacking.
 */
private const val DEFAULT_NOTIFICATION_ID = 250521

@OptIn(KoinInternalApi::class)
fun Context.initPushNotifications() {
    // The channel is registered before CleverPush starts, so it already exists when a notification
    // arrives; repeating this on every call only updates the channel's name and description.
    createNotificationChannel()

    val cleverPushInstance = CleverPush.getInstance(this)
    cleverPushInstance.setIgnoreDisabledNotificationPermission(true)
    cleverPushInstance.init(
        getString(R.string.cleverPushChannelId),
        NotificationReceivedListener { result ->
            log(environment, "CleverPush notification received: ${result.notification.title}")
        },
        NotificationOpenedListener { result ->
            val router = KoinJavaComponent.getKoin().scopeRegistry.rootScope.get<Router>()
            // this is the Context receiver of initPushNotifications, because the listener lambda
            // has no receiver of its own.
            handleNotificationOpened(this,  result, router)
        },
        { subscriptionId ->
            log(environment, "CleverPush Subscription ID: $subscriptionId")
        },
        true,
        object : InitializeListener {
            override fun onInitialized() {
                log(environment, "CleverPush InitializeListener's default method Initialized")
            }

            override fun onInitializationSuccess() {
                super.onInitializationSuccess()
                log(environment, "CleverPush Initialization Successful")
            }

            override fun onInitializationFailure(throwable: Throwable) {
                super.onInitializationFailure(throwable)
                log(environment, "CleverPush Initialization Failed: ${throwable.message}")
            }
        }
    )
    cleverPushInstance.setAutoResubscribe(true)
}

/**
 * Turns an opened CleverPush notification into a MainActivity launch: a null or empty URL ends
 * with a log line, otherwise the URL becomes the intent data. NEW_TASK is needed because context
 * may not be an Activity, and CLEAR_TOP reuses an existing MainActivity and drops activities above
 * it. Any exception from building or starting the intent is logged rather than thrown back into
 * the listener.
 */
private fun handleNotificationOpened(context: Context, result: NotificationOpenedResult, router: Router) {

    log(environment, "CleverPush notification opened: ${result.notification.title} ${result.notification.url}")

    val url = result.notification.url
    if (url.isNullOrEmpty()) {
        log(environment, "Notification has no URL - nothing to process")
        return
    }

    // Forward the URL to MainActivity
    try {
        val uri = url.toUri()
        val intent = Intent(context, MainActivity::class.java).apply {
            data = uri
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        context.startActivity(intent)
        log(environment, "Started activity to handle notification URL: $url")
        return
    } catch (e: Exception) {
        log(environment, "Error processing notification URL: ${e.message}")
        return
    }
}

/**
 * Creates the notification channel for newer Android versions as required by Android API level 26+
 */
private fun Context.createNotificationChannel() {
    // Create the notification channel, but only on API 26+
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val name = getString(R.string.push_channel_default_name)
        val descriptionText = getString(R.string.push_channel_default_desc)
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        val channel = NotificationChannel(DEFAULT_CHANNEL_ID, name, importance).apply {
            description = descriptionText
        }

        // Register the channel with the system
        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Re-registering an existing id does not change its importance; Android only lets the name
        // and description be updated.
        notificationManager.createNotificationChannel(channel)
    }
}

/**
 * Checks if the app has notification permission (for Android 13+)
 */
fun Context.hasNotificationPermission(): Boolean {
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions always report
    // true.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    } else {
        // Permission is automatically granted on versions below Android 13
        true
    }
}

/**
 * Checks for notification permission and requests it if necessary.
 * Works with AppCompatActivity to use Activity Result API
 */
fun checkAndRequestNotificationPermission(activity: AppCompatActivity) {
    // For Android 13+ (API level 33+)
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        return // Permission not needed for older versions
    }

    // registerForActivityResult below throws if the activity has already reached STARTED, so this
    // function must be called early, for example from onCreate. Each call without permission
    // registers a new launcher.
    if (activity.hasNotificationPermission()) {
        log(environment, "Notification permission already granted")
    } else {
        // Permission has not been granted, so request it
        val requestPermissionLauncher = activity.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                log(environment, "Notification permission granted")
            } else {
                log(environment, "Notification permission denied")
            }
        }

        // True when the user has denied the permission before but has not chosen to stop being
        // asked.
        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            // Show a dialog explaining why the permission is needed
            showNotificationPermissionRationale(activity, requestPermissionLauncher)
        } else {
            // No explanation needed, we can request the permission directly
            log(environment, "Requesting notification permission")
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}

/**
 * Shows an educational UI explaining why notification permission is needed
 */
private fun showNotificationPermissionRationale(
    activity: AppCompatActivity,
    permissionLauncher: androidx.activity.result.ActivityResultLauncher<String>
) {
    // Only the positive button launches the request; the negative button just closes the dialog,
    // so the permission stays missing until checkAndRequestNotificationPermission runs again.
    AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.app_name))
        .setMessage("Um Neuigkeiten und Updates zu erhalten, benötigen wir die Erlaubnis, Ihnen Benachrichtigungen zu senden.")
        .setPositiveButton("Erlauben") { _, _ ->
            // Request the permission
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        .setNegativeButton("Später") { dialog, _ ->
            // User declined
            dialog.dismiss()
        }
        .create()
        .show()
}


/**
 * Returns without posting when the permission is missing, so callers get no signal beyond the log
 * line. A null title or body gives a notification without that text.
 */
fun postNewNotification(context: Context, title: String?, body: String?, dataUrl: String) {
    // Check for notification permission before posting
    if (!context.hasNotificationPermission()) {
        log(environment, "Notification permission not granted. Cannot show notification.")
        return
    }

    // Create an intent for launching MainActivity when notification is clicked
    // Configure the intent with the URL data
    val intent = Intent(context, MainActivity::class.java).apply {
        data = dataUrl.toUri()
    }
    // PendingIntents are matched by request code and intent, including the data URI, so the same
    // URL reuses and updates one PendingIntent. FLAG_IMMUTABLE satisfies the explicit mutability
    // flag that API 31+ requires.
    val pendingIntent = PendingIntent.getActivity(
        context,
        0,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    // Now let's build and display the notification
    val builder = NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_gjn_notification)
        .setContentTitle(title)
        .setContentText(body)
        .setAutoCancel(true) // Dismiss notification when clicked
        .setContentIntent(pendingIntent)
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)

    val notificationManager = NotificationManagerCompat.from(context)
    // Reusing DEFAULT_NOTIFICATION_ID replaces any notification still shown from an earlier call.
    notificationManager.notify(DEFAULT_NOTIFICATION_ID, builder.build())
}
