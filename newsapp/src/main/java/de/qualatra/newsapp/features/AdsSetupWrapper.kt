/*
 * Defines a one-method setup interface whose companion builds a context-bound implementation that
 * configures the ad library for the given ad unit.
 */
package de.qualatra.newsapp.features

import android.content.Context

import de.qualatra.newsapp.common.isProdReleaseBuild

import io.ixvalor.androidads.AdaAds
import io.ixvalor.androidads.adslots.AdSlotManagerConfig

interface AdsSetupWrapper{
    fun setup(adUnit: String)

    companion object {
        operator fun invoke(context: Context) = object : AdsSetupWrapper {
            override fun setup(adUnit: String) {
                // Test mode is on for every build except a production release.
                AdaAds.adsInterface.setup(
                    AdSlotManagerConfig(context, adUnit)
                        .setTestMode(!isProdReleaseBuild())
                )
            }
        }

    }
}
