// Stand-in for the ad SDK's slot manager configuration; the real SDK is not served on Maven Central.
package io.ixvalor.androidads.adslots

import android.content.Context

class AdSlotManagerConfig(val context: Context, val adUnit: String) {
    private var testMode = false

    internal val isTestMode: Boolean get() = testMode

    fun setTestMode(testMode: Boolean): AdSlotManagerConfig {
        this.testMode = testMode
        return this
    }
}
