/*
 * Turns the system clock and interstitial slot creation into function values that callers receive
 * as injected lambdas.
 */
package de.qualatra.newsapp.di

import android.content.Context

import io.ixvalor.androidads.AdaAds
import io.ixvalor.androidads.adslots.interstitial.InterstitialConfig

fun CurrentTimeWrapper() = { System.currentTimeMillis() }

/**
 * The Boolean is passed straight through as the slot's onlyOnce flag.
 */
fun InterstitialAdWrapper(context: Context): (InterstitialConfig, Boolean) -> Unit = { interstitialConfig, onlyOnce ->
    AdaAds.adsInterface.createInterstitialAdSlot(
        context, interstitialConfig,
        onlyOnce
    )
}
