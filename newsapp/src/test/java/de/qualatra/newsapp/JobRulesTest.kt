/*
 * Checks shouldShowAppReviewDialog against its inputs: open count, install age, last review time
 * and the version stored with it, and first launch. The local prompts helper rewrites the rddata
 * preferences and the install time for each case and then asks the rule.
 */
package de.qualatra.newsapp

import androidx.test.ext.junit.runners.AndroidJUnit4
import de.qualatra.newsapp.features.shouldShowAppReviewDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The rules the start jobs decide by: review prompt thresholds. */
@RunWith(AndroidJUnit4::class)
class JobRulesTest {
    @get:Rule
    val rule = AppRule()

    @Test
    fun reviewPromptThresholds() {
        val now = System.currentTimeMillis()
        val day = StartJobsTest.DAY
        fun prompts(opened: Int, installedDays: Long, reviewedDays: Long? = null, version: Int = 2025111215, firstLaunch: Boolean = true): Boolean {
            // Cleared each time so that values from one case never carry into the next.
            val edit = Jobs.prefs("rddata").edit().clear().putInt("opti", opened)
            // Review time and version are stored together, and only when reviewedDays is given.
            reviewedDays?.let { edit.putLong("rvwd", now - it * day).putInt("laapve", version) }
            edit.commit()
            shadowOf(Jobs.app.packageManager).getInternalMutablePackageInfo(Jobs.app.packageName).firstInstallTime = now - installedDays * day
            return Jobs.app.shouldShowAppReviewDialog(firstLaunch)
        }
        // Not a first launch, 4 opens or 1 day since install each blocks the prompt; 5 opens with
        // 2 days shows it and stores the current version. After a review, the same version blocks
        // it; an older version blocks it at 20 days and allows it at 21.
        assertFalse(prompts(5, 30, firstLaunch = false))
        assertFalse(prompts(4, 30))
        assertFalse(prompts(5, 1))
        assertTrue(prompts(5, 2))
        assertEquals(2025111215, Jobs.prefs("rddata").getInt("laapve", 0))
        assertFalse(prompts(5, 30, reviewedDays = 30))
        assertFalse(prompts(5, 30, reviewedDays = 20, version = 2024010101))
        assertTrue(prompts(5, 30, reviewedDays = 21, version = 2024010101))
    }
}
