/*
 * Composable debug form for opening the photo viewer with a URL typed by hand. The typed text
 * lives in remembered state. A derived flag re-runs URLUtil.isValidUrl on that text and drives
 * three things: the field's error styling, its "Invalid URL" helper text and whether the button is
 * enabled. Clicking the button passes the current text and a fixed label to PhotoViewer.open with
 * the given Context.
 */
package de.qualatra.newsapp.features.debugdrawer

import android.content.Context
import android.webkit.URLUtil
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.qualatra.newsapp.features.PhotoViewer

/**
 * Pre-filled value with an https scheme, so it passes URLUtil.isValidUrl and the button starts
 * enabled.
 */
private const val DEFAULT_URL = "https://images.example/sample/photo.jpg"

@Composable
fun PhotoViewerModule(context: Context) {
    // remember keeps the typed text across recompositions but not across configuration changes.
    val photoUrl = remember { mutableStateOf(DEFAULT_URL) }
    // Re-evaluated only when photoUrl changes. For example, "images.example/photo.jpg" has no
    // scheme, so it fails the check and the flag becomes true.
    val isInvalidUrl = remember { derivedStateOf { !URLUtil.isValidUrl(photoUrl.value) } }

    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        OutlinedTextField(
            value = photoUrl.value,
            onValueChange = { photoUrl.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Photo URL") },
            supportingText = if (isInvalidUrl.value) {
                { Text("Invalid URL") }
            } else {
                // Passing null leaves no supporting-text line under a valid URL.
                null
            },
            isError = isInvalidUrl.value,
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                cursorColor = MaterialTheme.colorScheme.onSurface,
                focusedBorderColor = MaterialTheme.colorScheme.outline,
                focusedLabelColor = MaterialTheme.colorScheme.onSurfaceVariant
            )
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The click handler reads photoUrl.value when it runs, so the most recently typed text is
        // what gets opened.
        Button(
            onClick = { PhotoViewer.open(context, PhotoViewer.Params(photoUrl.value, "@Development Testing")) },
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            enabled = isInvalidUrl.value.not(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1976D2), contentColor = Color.White)
        ) {
            Text("Open photo viewer")
        }
    }
}
