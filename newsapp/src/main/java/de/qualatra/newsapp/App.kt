/*
 * Builds the Koin module that wires the app's dependencies from a ready RemoteConfig and Router
 * supplied by the caller. App-wide singletons are created lazily on first request, and each get()
 * is resolved by the parameter type it fills. Ad, consent and custom-tab objects live in
 * MainActivity's scope and are rebuilt with it, while the console screen gets its own scope for
 * its view model.
 */
package de.qualatra.newsapp

import android.app.Activity
import android.content.Context

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase

import de.qualatra.newsapp.common.Bus
import de.qualatra.newsapp.common.EventBus
import de.qualatra.newsapp.common.Flavor
import de.qualatra.newsapp.di.CurrentTimeWrapper
import de.qualatra.newsapp.di.InterstitialAdWrapper
import de.qualatra.newsapp.features.AdsLogic
import de.qualatra.newsapp.features.AdsLogicStorage
import de.qualatra.newsapp.features.AdsSetupWrapper
import de.qualatra.newsapp.features.AdsStorage
import de.qualatra.newsapp.features.Config
import de.qualatra.newsapp.features.ConsentLayer
import de.qualatra.newsapp.features.CustomTabsSetup
import de.qualatra.newsapp.features.PageTitleLogic
import de.qualatra.newsapp.features.PageTitleLogicImpl
import de.qualatra.newsapp.features.RemoteConfig
import de.qualatra.newsapp.features.Router
import de.qualatra.newsapp.features.Tracking
import de.qualatra.newsapp.features.TrackingImpl
import de.qualatra.newsapp.features.debugdrawer.ConsoleScreen
import de.qualatra.newsapp.features.debugdrawer.ConsoleViewModel
import de.qualatra.newsapp.features.navbar.NavigationBarRepository
import de.qualatra.newsapp.features.navbar.NavigationBarRepositoryImpl
import de.qualatra.newsapp.features.navbar.NavigationBarViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

fun appModule(
    remoteConfig: RemoteConfig,
    router: Router
): Module {
    return module {
        // The passed RemoteConfig is registered under Config, so every get<Config>() receives that
        // one instance.
        single<Config> { remoteConfig }
        single<Router> { router }
        single { Flavor.get() }
        single<Bus> { EventBus() }
        single { CurrentTimeWrapper() }
        single<NavigationBarRepository> { NavigationBarRepositoryImpl(get(), get()) }
        // Tracking receives a function reference to Firebase Analytics' logEvent rather than the
        // analytics object itself.
        single<Tracking> { TrackingImpl(Firebase.analytics::logEvent) }
        single<PageTitleLogic> { PageTitleLogicImpl(get()) }

        // Definitions here can only be resolved inside a MainActivity scope and are dropped when
        // that scope closes.
        scope<MainActivity> {
            scoped {
                InterstitialAdWrapper(get())
            }
            scoped {
                // The registered object is whatever ConsentLayer.init returns, using the ad
                // property id read from the integer resource.
                ConsentLayer.init(get<Activity>(), get<Config>(), get<Context>().resources.getInteger(R.integer.adPropertyId))
            }
            scoped { CustomTabsSetup(get(), get()) }
            scoped<AdsStorage> { AdsLogicStorage(get()) }
            scoped { AdsSetupWrapper(get()) }
            scoped {
                // Five dependencies are injected by type, and the ad unit id comes from a string
                // resource.
                AdsLogic(
                    get(), get(), get(), get(),
                    get(), get<Context>().getString(R.string.adUnit)
                )
            }
            viewModel {
                WebViewViewModel(get())
            }
            viewModel {
                NavigationBarViewModel(get(), get(), get(), get())
            }
        }
        scope<ConsoleScreen.ConsoleActivity> {
            viewModel {
                ConsoleViewModel(get())
            }
        }
    }
}
