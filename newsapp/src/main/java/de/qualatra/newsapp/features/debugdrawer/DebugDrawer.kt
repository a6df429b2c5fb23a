/*
 * Builds a Compose debug drawer that wraps the app content and stacks developer tools in one
 * scrolling sheet. DebugDrawerWrapper owns the drawer state and hands each section a close
 * callback, which launches the suspending close in a composition-scoped coroutine. Sections read
 * and change state held on MainActivity, such as remoteConfig.baseUrl and the consent layer, and
 * fire intents, navigation or notifications from their button handlers. Each text field keeps its
 * own remembered state and recomputes its validity on every change, and that flag enables or
 * disables the button next to it. showItemListDialog turns a list dialog into a suspend call that
 * returns the tapped index, or null when the dialog is dismissed.
 */
package de.qualatra.newsapp.features.debugdrawer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.webkit.URLUtil
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.cleverpush.CleverPush
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import de.qualatra.newsapp.MainActivity
import de.qualatra.newsapp.WebViewFragmentDirections
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.log
import de.qualatra.newsapp.common.unDeeplinkUrl
import de.qualatra.newsapp.features.Config
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Wraps the app content in a modal drawer that holds the debug drawer, once the nav controller exists.
 */
@Composable
fun DebugDrawerWrapper(
    activity: MainActivity,
    navController: NavController?,
    remoteConfig: Config,
    content: @Composable () -> Unit
) {
    // The drawer starts closed. Code here only closes it, through the callback passed down to the
    // content.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // This scope is tied to the composition. drawerState.close() is a suspend call, so it has to
    // run in a coroutine launched from this scope.
    val coroutineScope = rememberCoroutineScope()
    // When navController is null, drawerContent emits nothing, so the drawer sheet stays empty
    // until the controller exists.
    ModalNavigationDrawer(
        drawerContent = {
            navController?.let {
                // Each call to the lambda launches a new coroutine that animates the drawer
                // closed.
                DebugDrawerContent(activity, it, remoteConfig) { coroutineScope.launch { drawerState.close() } }
            }
        },
        drawerState = drawerState,
        content = content
    )
}

/**
 * Debug drawer content providing developer tools and testing utilities.
 *
 * Sections included:
 * - App and device information
 * - URL override of the base URL
 * - URL navigation for deep link testing
 * - Push notification configuration and testing
 * - Image viewer
 * - Consent layer management
 * - WebView console access
 * - Forced crash
 *
 * @param activity The main activity instance for accessing remote config and the consent layer
 * @param navController Navigation controller for internal navigation testing
 * @param remoteConfig Current configuration used to validate navigation URLs
 * @param onCloseDrawer Callback to close the drawer
 */
@Composable
fun DebugDrawerContent(
    activity: MainActivity,
    navController: NavController,
    remoteConfig: Config,
    onCloseDrawer: () -> Unit
) {
    // The scroll state is remembered, so the scroll position survives recomposition while the
    // drawer is shown.
    val scrollState = rememberScrollState()

    // The sheet has a fixed width of 360dp instead of the drawer's default width.
    ModalDrawerSheet(
        modifier = Modifier
            .width(360.dp)
    ) {
        // The sections together are taller than most screens, so the column scrolls vertically
        // inside the full-height sheet.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .verticalScroll(scrollState)
                .padding(horizontal = 20.dp, vertical = 16.dp)
        ) {
            // Header with close button
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Debug Menu",
                    style = MaterialTheme.typography.headlineMedium
                )
                // The header button uses the same close callback that the navigating sections call
                // after their action.
                IconButton(onClick = onCloseDrawer) {
                    Icon(imageVector = Icons.Filled.Close, contentDescription = "Close")
                }
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

            // Sections render in call order, separated by identical dividers. Sections that move
            // the user elsewhere also receive onCloseDrawer.
            AppAndDeviceInfoSection(activity)

            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

            UrlOverrideSection(activity, navController, onCloseDrawer)

            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

            UrlNavigationSection(remoteConfig, onCloseDrawer)

            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

            PushNotificationSection()

            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

            ImageViewerSection(onCloseDrawer)

            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

            ConsentLayerSection(activity)

            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

            WebViewConsoleSection(onCloseDrawer)

            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

            CrashSection()

            // The trailing 100dp spacer adds room at the end, so the last section can be scrolled
            // clear of the sheet's bottom edge.
            Spacer(modifier = Modifier
                .height(100.dp))
        }
    }
}

/**
 * Displays application version, build number, and device information.
 */
@Composable
private fun AppAndDeviceInfoSection(activity: MainActivity) {
    // getPackageInfo can throw when the package is not found. Any exception becomes null here, and
    // every derived field then shows "Unknown".
    val packageInfo = try {
        activity.packageManager.getPackageInfo(activity.packageName, 0)
    } catch (_: Exception) {
        null
    }

    val versionName = packageInfo?.versionName ?: "Unknown"
    // longVersionCode exists only from API 28 (P). Older devices fall back to the deprecated int
    // versionCode, so a build with code 42 shows "42" either way.
    val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        packageInfo?.longVersionCode?.toString() ?: "Unknown"
    } else {
        @Suppress("DEPRECATION")
        packageInfo?.versionCode?.toString() ?: "Unknown"
    }

    SectionTitle("App & Device Info")
    InfoRow("App Version", versionName)
    InfoRow("Build Number", versionCode)
    // These Build values are static device constants and are read on every recomposition without
    // caching.
    InfoRow("Manufacturer", Build.MANUFACTURER)
    InfoRow("Model", Build.MODEL)
    InfoRow("Android Version", Build.VERSION.RELEASE)
    InfoRow("API Level", Build.VERSION.SDK_INT.toString())
}

/**
 * Allows overriding the base URL for the WebView.
 */
@Composable
private fun UrlOverrideSection(
    activity: MainActivity,
    navController: NavController,
    onCloseDrawer: () -> Unit
) {
    SectionTitle("URL Override")

    // The initial text comes from activity.remoteConfig.baseUrl once. Because of remember, later
    // changes to the config do not refresh the field.
    var overrideUrl = remember { mutableStateOf(activity.remoteConfig.baseUrl) }
    // Validity starts as true without checking the initial base URL, so Override is enabled right
    // away.
    var isValidUrl = remember { mutableStateOf(true) }

    OutlinedTextField(
        value = overrideUrl.value,
        onValueChange = {
            overrideUrl.value = it
            isValidUrl.value = android.webkit.URLUtil.isValidUrl(it)
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Base URL") },
        isError = !isValidUrl.value,
        supportingText = if (!isValidUrl.value) {
            { Text("Invalid URL") }
        } else null,
        colors = androidx.compose.material3.OutlinedTextFieldDefaults.colors(
            cursorColor = androidx.compose.material3.MaterialTheme.colorScheme.onSurface,
            focusedBorderColor = androidx.compose.material3.MaterialTheme.colorScheme.outline,
            focusedLabelColor = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant
        )
    )

    Spacer(modifier = Modifier.height(12.dp))

    // The handler writes baseUrl first and then reads it back for the navigation argument. The
    // WebView therefore navigates to the new value, and the drawer closes afterwards.
    Button(
        onClick = {
            log(environment, "UrlOverride: overriding URL ${overrideUrl.value}")
            activity.remoteConfig.baseUrl = overrideUrl.value
            navController.navigate(
                WebViewFragmentDirections.navigateInternally(activity.remoteConfig.baseUrl)
            )
            onCloseDrawer()
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        enabled = isValidUrl.value,
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2), contentColor = Color.White)
    ) {
        Text("Override")
    }
}

/**
 * Opens an entered URL or deep link in a new MainActivity.
 */
@Composable
private fun UrlNavigationSection(remoteConfig: Config, onCloseDrawer: () -> Unit) {
    // The composition's context is captured here so the click handler can start an activity.
    val context = LocalContext.current

    SectionTitle("Open URL Page")

    // The field starts empty and invalid, so Go stays disabled until the user types something that
    // validates.
    var navigationUrl = remember { mutableStateOf("") }
    var isValidUrl = remember { mutableStateOf(false) }

    // Validation runs on the result of unDeeplinkUrl with the config's base URL and deeplink
    // scheme, not on the raw text. A deeplink in the configured scheme can therefore enable Go
    // even though the raw text is not an http URL.
    OutlinedTextField(
        value = navigationUrl.value,
        onValueChange = {
            navigationUrl.value = it
            isValidUrl.value = URLUtil.isValidUrl(
                it.unDeeplinkUrl(remoteConfig.baseUrl, remoteConfig.deeplinkScheme)
            )
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("URL") },
        isError = navigationUrl.value.isNotEmpty() && !isValidUrl.value,
        supportingText = if (navigationUrl.value.isNotEmpty() && !isValidUrl.value) {
            { Text("Invalid URL") }
        } else null,
        colors = androidx.compose.material3.OutlinedTextFieldDefaults.colors(
            cursorColor = androidx.compose.material3.MaterialTheme.colorScheme.onSurface,
            focusedBorderColor = androidx.compose.material3.MaterialTheme.colorScheme.outline,
            focusedLabelColor = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant
        )
    )

    Spacer(modifier = Modifier.height(12.dp))

    // The raw entered text, not the converted form, is parsed into the intent data that
    // MainActivity receives.
    Button(
        onClick = {
            log(environment, "UrlNavigation: navigation URL ${navigationUrl.value}")
            val intent = Intent(context, MainActivity::class.java)
            intent.data = Uri.parse(navigationUrl.value)
            context.startActivity(intent)
            onCloseDrawer()
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        enabled = isValidUrl.value,
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2), contentColor = Color.White)
    ) {
        Text("Go")
    }
}

/**
 * Allows configuring and testing push notifications.
 */
@Composable
private fun PushNotificationSection() {
    val context = LocalContext.current

    SectionTitle("Push Notification Test")

    // These placeholders stay on screen until Refresh replaces them. Each value lives in
    // remembered state, so an asynchronous update triggers a recomposition.
    val senderId = remember { mutableStateOf("Click refresh to load") }
    val fcmToken = remember { mutableStateOf("Click refresh to load") }
    val cleverPushId = remember { mutableStateOf("Click refresh to load") }

    // The notification inputs are not validated, and empty strings are passed on as they are.
    val notificationTitle = remember { mutableStateOf("") }
    val notificationBody = remember { mutableStateOf("") }
    val notificationLink = remember { mutableStateOf("") }

    // Refresh button for push info
    Button(
        onClick = {
            try {
                // FirebaseApp.getInstance() throws when no default app is initialised. The outer
                // catch only logs, so all three placeholders then stay unchanged.
                val firebaseOptions = FirebaseApp.getInstance().options
                senderId.value = firebaseOptions.gcmSenderId ?: "N/A"

                // The token request completes asynchronously. The listener writes into state after
                // onClick returns, and the text updates then. A failed task shows "Failed to
                // retrieve" rather than the error.
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    fcmToken.value = if (task.isSuccessful) {
                        task.result ?: "N/A"
                    } else {
                        "Failed to retrieve"
                    }
                }

                // The CleverPush lookup has its own try, so a failure there shows "Error
                // retrieving" without discarding the sender ID already set or the pending token
                // request.
                try {
                    cleverPushId.value = CleverPush.getInstance(context).getSubscriptionId() ?: "Not available"
                } catch (e: Exception) {
                    cleverPushId.value = "Error retrieving"
                }
            } catch (e: Exception) {
                log(environment, "Error loading push info: ${e.message}")
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2), contentColor = Color.White)
    ) {
        Text("Refresh")
    }

    Spacer(modifier = Modifier.height(12.dp))

    // Display push info
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(
            text = "Sender ID:",
            fontWeight = FontWeight.Medium,
            style = androidx.compose.material3.MaterialTheme.typography.labelMedium
        )
        Text(
            text = senderId.value,
            modifier = Modifier.padding(start = 8.dp, bottom = 8.dp, top = 2.dp),
            style = androidx.compose.material3.MaterialTheme.typography.bodyMedium
        )

        Text(
            text = "FCM Token:",
            fontWeight = FontWeight.Medium,
            style = androidx.compose.material3.MaterialTheme.typography.labelMedium
        )
        // Tokens longer than 60 characters are cut to their first 60 characters plus "...". A
        // 163-character token shows 63 characters, and shorter ones show in full.
        Text(
            text = if (fcmToken.value.length > 60) {
                "${fcmToken.value.take(60)}..."
            } else {
                fcmToken.value
            },
            modifier = Modifier.padding(start = 8.dp, bottom = 8.dp, top = 2.dp),
            style = androidx.compose.material3.MaterialTheme.typography.bodySmall
        )

        Text(
            text = "CleverPush ID:",
            fontWeight = FontWeight.Medium,
            style = androidx.compose.material3.MaterialTheme.typography.labelMedium
        )
        Text(
            text = cleverPushId.value,
            modifier = Modifier.padding(start = 8.dp, top = 2.dp),
            style = androidx.compose.material3.MaterialTheme.typography.bodyMedium
        )
    }

    Spacer(modifier = Modifier.height(12.dp))

    // Notification test section
    OutlinedTextField(
        value = notificationTitle.value,
        onValueChange = { notificationTitle.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Title") },
        colors = androidx.compose.material3.OutlinedTextFieldDefaults.colors(
            cursorColor = androidx.compose.material3.MaterialTheme.colorScheme.onSurface,
            focusedBorderColor = androidx.compose.material3.MaterialTheme.colorScheme.outline,
            focusedLabelColor = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant
        )
    )

    Spacer(modifier = Modifier.height(12.dp))

    OutlinedTextField(
        value = notificationBody.value,
        onValueChange = { notificationBody.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Body") },
        colors = androidx.compose.material3.OutlinedTextFieldDefaults.colors(
            cursorColor = androidx.compose.material3.MaterialTheme.colorScheme.onSurface,
            focusedBorderColor = androidx.compose.material3.MaterialTheme.colorScheme.outline,
            focusedLabelColor = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant
        )
    )

    Spacer(modifier = Modifier.height(12.dp))

    OutlinedTextField(
        value = notificationLink.value,
        onValueChange = { notificationLink.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Link") },
        colors = androidx.compose.material3.OutlinedTextFieldDefaults.colors(
            cursorColor = androidx.compose.material3.MaterialTheme.colorScheme.onSurface,
            focusedBorderColor = androidx.compose.material3.MaterialTheme.colorScheme.outline,
            focusedLabelColor = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant
        )
    )

    Spacer(modifier = Modifier.height(12.dp))

    // postNewNotification receives the current title, body and link values directly from state at
    // click time.
    Button(
        onClick = {
            log(environment, "PushNotification: showing notification")
            de.qualatra.newsapp.features.postNewNotification(
                context,
                notificationTitle.value,
                notificationBody.value,
                notificationLink.value
            )
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2), contentColor = Color.White)
    ) {
        Text("Notify")
    }
}

/**
 * Shows the photo viewer module.
 */
@Composable
private fun ImageViewerSection(onCloseDrawer: () -> Unit) {
    val context = LocalContext.current

    SectionTitle("Image Viewer")

    // The photo viewer receives the composition's context.
    PhotoViewerModule(context)
}

/**
 * Provides controls for managing the consent layer and preferences.
 */
@Composable
private fun ConsentLayerSection(activity: MainActivity) {
            // This scope is cancelled when the section leaves the composition, which also cancels
            // a running showConsentLayerItems call.
            val coroutineScope = rememberCoroutineScope()

    SectionTitle("Consent Layer")

    // forceOpenGDPR is called on the activity's consent layer directly from the click handler,
    // without a coroutine.
    Button(
        onClick = {
            log(environment, "ConsentLayer: showing consent")
                            activity.consentLayer.forceOpenGDPR()
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2), contentColor = Color.White)
    ) {
        Text("Show consent")
    }

    Spacer(modifier = Modifier.height(12.dp))

    // The default shared preferences are fetched on the click thread before the coroutine starts,
    // and that instance is handed to showConsentLayerItems.
    Button(
        onClick = {
            log(environment, "ConsentLayer: showing prefs")
                            val defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)

            coroutineScope.launch {
                // showConsentLayerItems is a suspend function, so it has to run in a coroutine rather
                // than directly in the click handler.
                showConsentLayerItems(defaultSharedPrefs, activity)
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2), contentColor = Color.White)
    ) {
        Text("Show prefs")
    }
}

/**
 * Opens the WebView console.
 */
@Composable
private fun WebViewConsoleSection(onCloseDrawer: () -> Unit) {
    val context = LocalContext.current

    SectionTitle("WebView Console")

    // The console is opened before the drawer is asked to close.
    Button(
        onClick = {
            ConsoleScreen.open(context)
            onCloseDrawer()
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2), contentColor = Color.White)
    ) {
        Text("Open")
    }
}

/**
 * Button that deliberately crashes the app.
 */
@Composable
private fun CrashSection() {
    SectionTitle("Force Crash")

    // The exception is thrown from the click handler on the main thread and is not caught here, so
    // it propagates out of the handler. The log line runs first, so the log records the crash
    // request.
    Button(
        onClick = {
            log(environment, "CrashMe: crashing!")
            throw CrashMeException()
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
    ) {
        Text("Crash")
    }
}

/**
 * Section title composable for consistent header styling.
 */
@Composable
private fun SectionTitle(title: String) {
    // Every section header shares this style and the 12dp gap below it.
    Text(
        text = title,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(bottom = 12.dp)
    )
}

/**
 * Info row composable for displaying key-value pairs.
 */
@Composable
private fun InfoRow(label: String, value: String) {
    // Weights split the row 40/60 between label and value. On a 320dp row, the label gets 128dp
    // and the value 192dp, and long values wrap inside their share.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = "$label: ",
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(0.4f)
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.weight(0.6f)
        )
    }
}

/**
 * Suspends until the user taps an item or dismisses the dialog. It returns the tapped item's index
 * in items, or null on dismissal, and it dismisses the dialog if the calling coroutine is
 * cancelled. context must be able to show a dialog.
 */
internal suspend fun showItemListDialog(context: Context, items: Array<String>): Int? {
    // suspendCancellableCoroutine bridges the callback-based dialog to a suspend result and allows
    // cancellation to be handled.
    return suspendCancellableCoroutine { continuation ->
        log(environment, "showPrefsContents called with ${items.size} entries")
        // The dialog is cancelable, so back presses or taps outside end in the dismiss listener
        // rather than the item callback.
        val alertDialog = MaterialAlertDialogBuilder(context)
            .setCancelable(true)
            .setItems(items) { _,  which ->
                continuation.resume(which)
            }
            .setOnDismissListener {
                // Tapping an item resumes the coroutine and then closes the dialog, which also
                // fires this listener. The isCompleted check keeps that second path from resuming
                // again, and it skips resuming after a cancellation.
                if (!continuation.isCompleted) {
                    continuation.resume(null)
                }
            }
            .show()

        // If the waiting coroutine is cancelled, the dialog is dismissed so it does not stay on
        // screen with no one awaiting its result.
        continuation.invokeOnCancellation {
            alertDialog.dismiss()
        }
    }
}
