/*
 * Keeps one onboarding flag in a private preferences file and passes every other SharedPreferences
 * call through to that file.
 */
package de.qualatra.newsapp.features

import android.content.Context
import android.content.SharedPreferences

internal class FirstLaunchLogicStorage private constructor(prefs: SharedPreferences) :
    SharedPreferences by prefs {

    companion object {

        private const val NAME = "onboardingdata"

        private const val FIELD_ONBOARDED = "onboarded_navigationbar"

        /**
         * Lets callers write FirstLaunchLogicStorage(context) even though the constructor is
         * private.
         */
        operator fun invoke(context: Context) =
            FirstLaunchLogicStorage(context.getSharedPreferences(NAME, Context.MODE_PRIVATE))
    }

    fun isFirstLaunchWithNavigationBar() = getBoolean(FIELD_ONBOARDED, false)

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    fun storeFirstLaunchWithNavigationBar(onboarded: Boolean) =
        edit().putBoolean(FIELD_ONBOARDED, onboarded).commit()
}
