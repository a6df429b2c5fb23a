/*
 * Fixed thresholds for when a prompt may appear: install age, interval between prompts, launches
 * per app version.
 */
package de.qualatra.newsapp.features

import kotlin.time.Duration
import kotlin.time.Duration.Companion.days

object Logic {

    val installTimeBeforeFirstPrompt: Duration = 2.days

    val timeIntervalBetweenPrompts: Duration = 21.days

    const val launchesOfAppVersionBeforePrompt = 4

    const val onlyOncePerAppVersion = true
}
