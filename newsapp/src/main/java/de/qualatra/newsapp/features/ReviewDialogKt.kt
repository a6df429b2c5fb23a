package de.qualatra.newsapp.features

import android.app.Activity
import android.content.Context
import arrow.core.Either
import arrow.core.computations.either
import com.google.android.play.core.ktx.launchReview
import com.google.android.play.core.ktx.requestReview
import com.google.android.play.core.review.ReviewManagerFactory
import de.qualatra.newsapp.BuildConfig
import de.qualatra.newsapp.common.isProdReleaseBuild

/**
 * A lightweight heuristic to not ask for app review too often, and
 *  only if the opened times are at a certain number.
 */
fun Context.shouldShowAppReviewDialog(
    firstLaunch: Boolean
): Boolean {
    // Only consider showing the dialog on the first launch.
    if (!firstLaunch)
        // Returns before any storage read, so later launches do not touch preferences here.
        return false

    // Only prompt in production release builds
    if (!isProdReleaseBuild())
        return false

    // firstInstallTime is in epoch milliseconds, the same unit as System.currentTimeMillis().
    fun appInstallTime(context: Context): Long {
        with(context) {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            return packageInfo.firstInstallTime
        }
    }

    val storage = ReviewDialogLogicStorage(this)

    // Don't prompt if:
    // - For the first time, when the app has not been installed long enough and  not opened enough times.
    // - The second time or later, when the app version is unchanged since the last prompt, or the `timeIntervalBetweenPrompts` has not passed yet.
    val showAppReview = when (val lastReviewTimestamp = storage.lastReviewTimestamp) {
        // The first prompt needs both the minimum install age and more than 4 opens, which means
        // at least 5.
        null -> System.currentTimeMillis() - appInstallTime(this) >= Logic.installTimeBeforeFirstPrompt.inWholeMilliseconds &&
                storage.openedTimes > 4
        else ->
            storage.lastAppVersion != BuildConfig.VERSION_CODE &&
            System.currentTimeMillis() - lastReviewTimestamp >= Logic.timeIntervalBetweenPrompts.inWholeMilliseconds
    }

    // Recording a timestamp sends the next call into the else branch.
    if (showAppReview) {
        // The prompt was shown, remember when and on which app version
        storage.setReviewed(System.currentTimeMillis(), BuildConfig.VERSION_CODE)
    }

    return showAppReview
}

/**
 * Failures are returned as Left instead of thrown. If requestReview fails, bind stops the block,
 * so launchReview is skipped.
 */
suspend fun Activity.showAppReviewDialog() = either<Throwable, Unit> {
    val manager = ReviewManagerFactory.create(this@showAppReviewDialog)
    val reviewInfo = Either.catch { manager.requestReview() }.bind()
    Either.catch { manager.launchReview(this@showAppReviewDialog, reviewInfo) }.bind()
}
