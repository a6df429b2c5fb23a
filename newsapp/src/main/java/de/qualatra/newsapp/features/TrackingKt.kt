/*
 * Adds initTracking as an AppCompatActivity extension, emitted into the JVM class TrackingKt.
 */
@file:JvmName("TrackingKt")

package de.qualatra.newsapp.features

import androidx.appcompat.app.AppCompatActivity

fun AppCompatActivity.initTracking() {
}
