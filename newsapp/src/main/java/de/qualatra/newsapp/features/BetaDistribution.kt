/*
 * Starts App Center's in-app update distribution for an activity's application, for beta builds
 * only; other builds return before anything is set up. A listener that only logs release checks is
 * registered before the SDK is started with the given key.
 */
package de.qualatra.newsapp.features

import android.app.Activity

import androidx.appcompat.app.AppCompatActivity

import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.distribute.Distribute
import com.microsoft.appcenter.distribute.DistributeListener
import com.microsoft.appcenter.distribute.ReleaseDetails

import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.isBetaBuild
import de.qualatra.newsapp.common.log

fun AppCompatActivity.setupAppCenter(appCenterKey: String) {
    if (isBetaBuild().not()) return

    Distribute.setEnabledForDebuggableBuild(true)
    Distribute.setListener(object : DistributeListener {
        override fun onNoReleaseAvailable(activity: Activity?) {
            log(environment, "No release available")
        }

        override fun onReleaseAvailable(activity: Activity?, releaseDetails: ReleaseDetails?): Boolean {
            log(environment, "New release available!")
            // False leaves the update prompt to the SDK's default handling.
            return false
        }
    })
    log(environment, "Starting Appcenter distribute")
    AppCenter.start(application, appCenterKey, Distribute::class.java)
}
