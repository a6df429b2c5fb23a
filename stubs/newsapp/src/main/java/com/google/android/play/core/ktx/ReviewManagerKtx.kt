// Stand-in for the Play In-App Review ktx extensions (review-ktx is not served on Maven Central);
// they await the real served review library's Task-based calls.
package com.google.android.play.core.ktx

import android.app.Activity

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

import kotlinx.coroutines.tasks.await

suspend fun ReviewManager.requestReview(): ReviewInfo = requestReviewFlow().await()

suspend fun ReviewManager.launchReview(activity: Activity, reviewInfo: ReviewInfo) {
    launchReviewFlow(activity, reviewInfo).await()
}
