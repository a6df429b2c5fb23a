package de.qualatra.newsapp

import androidx.test.ext.junit.runners.AndroidJUnit4
import de.qualatra.newsapp.features.AD_DELAY_MS
import de.qualatra.newsapp.features.AdsLogic
import de.qualatra.newsapp.features.AdsSetupWrapper
import de.qualatra.newsapp.features.AdsStorage
import de.qualatra.newsapp.features.shouldShowAppReviewDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf

/** The rules the start jobs decide by: review prompt thresholds, interstitial timing and pages. */
@RunWith(AndroidJUnit4::class)
class JobRulesTest {
    @get:Rule
    val rule = AppRule()

    @Test
    fun reviewPromptThresholds() {
        val now = System.currentTimeMillis()
        val day = StartJobsTest.DAY
        fun prompts(opened: Int, installedDays: Long, reviewedDays: Long? = null, version: Int = 2025111215, firstLaunch: Boolean = true): Boolean {
            val edit = Jobs.prefs("rddata").edit().clear().putInt("opti", opened)
            reviewedDays?.let { edit.putLong("rvwd", now - it * day).putInt("laapve", version) }
            edit.commit()
            shadowOf(Jobs.app.packageManager).getInternalMutablePackageInfo(Jobs.app.packageName).firstInstallTime = now - installedDays * day
            return Jobs.app.shouldShowAppReviewDialog(firstLaunch)
        }
        assertFalse(prompts(5, 30, firstLaunch = false))
        assertFalse(prompts(4, 30))
        assertFalse(prompts(5, 1))
        assertTrue(prompts(5, 2))
        assertEquals(2025111215, Jobs.prefs("rddata").getInt("laapve", 0))
        assertFalse(prompts(5, 30, reviewedDays = 30))
        assertFalse(prompts(5, 30, reviewedDays = 20, version = 2024010101))
        assertTrue(prompts(5, 30, reviewedDays = 21, version = 2024010101))
    }

    @Test
    fun interstitialEveryTenMinutesOffStartPageAndPushes() {
        var now = 5_000_000L
        val shown = mutableListOf<String>()
        val storage = object : AdsStorage {
            override var lastTimestamp = 0L
            override fun storeLastTimestamp(timestamp: Long): Boolean { lastTimestamp = timestamp; return true }
        }
        val noSetup = object : AdsSetupWrapper { override fun setup(adUnit: String) {} }
        val ads = AdsLogic(noSetup, storage, GlobalContext.get().get(), { now }, { config, _ -> shown += config.adUnit }, "unit")

        ads.displayInterstitialAdIfAvailable("http://localhost:8765/?qa=nomessage")
        ads.displayInterstitialAdIfAvailable("http://localhost:8765/a.html?utm_source=androidpush")
        assertEquals(0, shown.size)
        ads.displayInterstitialAdIfAvailable("http://localhost:8765/a.html")
        now += AD_DELAY_MS - 1
        ads.displayInterstitialAdIfAvailable("http://localhost:8765/b.html")
        assertEquals(1, shown.size)
        now += 1
        ads.displayInterstitialAdIfAvailable("http://localhost:8765/b.html")
        assertEquals(listOf("unit", "unit"), shown)
    }
}
