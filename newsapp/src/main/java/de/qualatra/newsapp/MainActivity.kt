/*
 * Hosts the news app's main screen: a Compose layout whose middle area embeds a fragment
 * navigation host for web-view pages, plus deep-link routing. `onCreate` sets up the splash
 * screen, system bars, permissions and injected helpers. It then starts a coroutine that may show
 * a review dialog before `launch` sets the Compose content. `MainContent` creates the
 * `NavHostFragment` once and, in a posted block, assigns the shared `navController`, sets its
 * graph and replays the activity intent through `onNewIntent`. `MainScreen` polls until
 * `navController` is assigned and only then hands it to the navigation bar view model.
 */
package de.qualatra.newsapp

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import arrow.core.Either
import de.qualatra.newsapp.common.checkPlayServices
import de.qualatra.newsapp.common.environment
import de.qualatra.newsapp.common.getInitialUrl
import de.qualatra.newsapp.common.isProdReleaseBuild
import de.qualatra.newsapp.common.log
import de.qualatra.newsapp.common.logError
import de.qualatra.newsapp.features.Config
import de.qualatra.newsapp.features.ConsentLayer
import de.qualatra.newsapp.features.CustomTabsSetup
import de.qualatra.newsapp.features.ReviewDialogLogicStorage
import de.qualatra.newsapp.features.Router
import de.qualatra.newsapp.features.RouterProcessing
import de.qualatra.newsapp.features.checkAndRequestNotificationPermission
import de.qualatra.newsapp.features.determineDeepLink
import de.qualatra.newsapp.features.evaluateAppUpdate
import de.qualatra.newsapp.features.initTracking
import de.qualatra.newsapp.features.processUrlThroughRouter
import de.qualatra.newsapp.features.setupAppCenter
import de.qualatra.newsapp.features.shouldShowOnboarding
import de.qualatra.newsapp.features.showOnboarding
import de.qualatra.newsapp.features.shouldShowAppReviewDialog
import de.qualatra.newsapp.features.showAppReviewDialog
import de.qualatra.newsapp.features.debugdrawer.DebugDrawerWrapper
import de.qualatra.newsapp.features.navbar.BottomNavigationBar
import de.qualatra.newsapp.features.navbar.NavigationBarViewModel
import de.qualatra.newsapp.features.navbar.NavigatorImpl
import de.qualatra.newsapp.features.navbar.TopBar
import de.qualatra.newsapp.ui.theme.GJNewsAppTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.scope.ScopeActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MainActivity : ScopeActivity() {

    /**
     * Assigned only in the posted block inside `MainContent`, so code that may run earlier checks
     * `isInitialized` first.
     */
    private lateinit var navController: NavController

    private val router: Router by inject()
    private val customTabsSetup: CustomTabsSetup by inject()

    /**
     * Source of the base URL, deep-link scheme, initial URL and update information read throughout
     * this activity.
     */
    val remoteConfig: Config by inject()

    val consentLayer by inject<ConsentLayer>()

    /**
     * Runs for intents delivered while the activity exists, and is also called directly once the
     * nav graph is set, so a deep link from the launch intent is handled too.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        log(environment, "App was running, got new intent...")

        val deeplinkUri = determineDeepLink(
            intent = intent,
            baseUrl = remoteConfig.baseUrl,
            deeplinkScheme = remoteConfig.deeplinkScheme
        ) ?: return

        // External handling and skipped links need no UI work; `Passthrough` and
        // `NavigateInternally` both open the deep-link URI string in a web-view destination.
        when (processUrlThroughRouter(
            url = deeplinkUri,
            router = router,
            customTabsSession = customTabsSetup.session,
        )) {

            RouterProcessing.ProcessedExternally, RouterProcessing.Skipped -> {
                // pass, no handling required in the UI
            }

            RouterProcessing.Passthrough, is RouterProcessing.NavigateInternally -> {
                // Prefers the stored controller, falls back to looking one up on the container
                // view, and otherwise logs and drops the deep link.
                val navC: NavController? = when {
                    ::navController.isInitialized -> navController
                    findViewById<View>(R.id.nav_host_container) != null -> findNavController(R.id.nav_host_container)
                    else -> {
                        logError(environment, "Error! trying to process a deeplink before the UI was set?")
                        null
                    }
                }
                if (navC != null) {
                    log(environment, "Opening intent in new WebView instance")
                    // The reset action clears the back stack to a fresh start destination with
                    // the initial URL, so the deep link is pushed onto a clean root rather than
                    // the previous history (setGraph with the same graph would keep the stack).
                    navC.navigate(
                        WebViewFragmentDirections.navigateInternallyAndReset(remoteConfig.getInitialUrl())
                    )
                    // Pushed after the reset, so going back from the deep-linked page returns to
                    // the initial URL.
                    navC.navigate(
                        WebViewFragmentDirections.navigateInternally(deeplinkUri.toString())
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before `super.onCreate`, as the splash screen library requires.
        installSplashScreen()

        // A light theme gets a transparent light status bar style with dark icons; otherwise a
        // transparent dark style with light icons is used.
        val lightTheme = resources.getBoolean(R.bool.lightTheme)
        enableEdgeToEdge(
            statusBarStyle = if (lightTheme) {
                SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
            } else {
                SystemBarStyle.dark(Color.TRANSPARENT)
            },
        )

        log(environment, "Starting app... $this")
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        // Resolved while the activity scope is open: Koin closes it before onDestroy runs.
        consentLayer
        // Observes this activity from here on, so the Custom Tabs session is bound from ON_START.
        customTabsSetup

        checkAndRequestNotificationPermission(this)
        setupAppCenter(getString(R.string.appCenterKey))
        // A null bundle means a fresh start rather than a recreation, so only fresh starts count
        // as a first launch for review tracking.
        init(savedInstanceState == null)
    }

    override fun onResume() {
        super.onResume()
        checkPlayServices()
    }

    override fun onStart() {
        super.onStart()
        log(environment, "onStart")
    }

    override fun onStop() {
        super.onStop()
        log(environment, "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the consent layer resolved in `onCreate`.
        consentLayer.destroy()
        log(environment, "onDestroy")
    }

    /**
     * Default init actions
     */
    private fun init(isFirstLaunch: Boolean) {
        // Tied to the activity lifecycle, so if the activity is destroyed before the review dialog
        // finishes, `launch` never runs and no content is set.
        lifecycleScope.launch {
            prepareLaunch(isFirstLaunch)
        }
    }

    /**
     * On every path, success or failure of the dialog, this ends in exactly one call to `launch`;
     * only the log message differs.
     */
    suspend fun prepareLaunch(isFirstLaunch: Boolean) {
        if (isFirstLaunch) {
            ReviewDialogLogicStorage(this).trackOpened()
        }
        if (!shouldShowAppReviewDialog(isFirstLaunch)) {
            log(environment, "No app review dialog shown, launching")
            launch()
            return
        }

        log(environment, "Showing app review dialog")
        val result: Either<Throwable, Unit> = showAppReviewDialog()
        result.fold(
            ifLeft = { throwable ->
                logError(
                    environment,
                    "App review dialog failed to be shown, still launching",
                    throwable
                )
            },
            ifRight = {
                log(environment, "App review dialog shown, launching")
            }
        )
        // Reached after both fold branches, so a failing review dialog never blocks the app from
        // starting.
        launch()
    }

    /**
     * Tracking is initialised before the UI is set. In the background, onboarding may be shown,
     * and the update check waits on the application's `remoteConfigReady` job so it reads the
     * update information only after that job completes.
     */
    private fun launch() {
        initTracking()
        setContent {
            GJNewsAppTheme {
                MainScreen()
            }
        }
        lifecycleScope.launch {
            if (shouldShowOnboarding(this@MainActivity)) showOnboarding(this@MainActivity)
            (application as NewsApp).remoteConfigReady.join()
            evaluateAppUpdate(remoteConfig.updateInformation)
        }
    }

    @Composable
    fun MainScreen() {
        // `remember` keeps the same view model instance across recompositions.
        val viewModel = remember { getViewModel<NavigationBarViewModel>() }

        // Non-production builds hold the controller in Compose state so the debug drawer
        // recomposes once it becomes available.
        if (!isProdReleaseBuild()) {
            var currentNavController by remember { mutableStateOf<NavController?>(null) }
            // Keyed on the controller, so it reruns when the value changes from null; the initial
            // null run does nothing.
            LaunchedEffect(currentNavController) {
                currentNavController?.let { viewModel.withNavigator(NavigatorImpl(it)) }
            }
            // Wait until the nav host has been created before exposing its controller
            LaunchedEffect(Unit) {
                // Polls every 50 ms until the posted block in `MainContent` assigns
                // `navController`; the effect is cancelled if the composable leaves the
                // composition.
                while (!::navController.isInitialized) {
                    delay(50L)
                }
                currentNavController = navController
            }

            DebugDrawerWrapper(this, currentNavController, remoteConfig) {
                MainContent(viewModel)
            }
        } else {
            // Wait until the nav host has been created before wiring up the navigator
            LaunchedEffect(Unit) {
                while (!::navController.isInitialized) {
                    delay(50L)
                }
                // Production builds wire the navigator once, directly, without a debug drawer.
                viewModel.withNavigator(NavigatorImpl(navController))
            }
            MainContent(viewModel)
        }
    }

    @Composable
    private fun MainContent(viewModel: NavigationBarViewModel) {
        Column(
            modifier = Modifier.fillMaxSize(),
        ) {
            TopBar(viewModel)
            // The container gets a fixed id so the fragment transaction below and the lookup in
            // `onNewIntent` can find it.
            AndroidView(
                factory = { context ->
                    FragmentContainerView(context).apply {
                        id = R.id.nav_host_container
                    }
                },
                modifier = Modifier.weight(1f),
                update = { view ->
                    if (!::navController.isInitialized) {
                        // Attach the nav host once, then set up its graph after the fragment is committed
                        val fragment = NavHostFragment()
                        // `commit` is asynchronous, so the fragment's controller is read later in
                        // a posted runnable rather than here.
                        supportFragmentManager.beginTransaction().replace(R.id.nav_host_container, fragment).commit()

                        view.post {
                            navController = fragment.navController
                            // The start destination receives the initial URL as its
                            // `WebViewFragmentArgs`.
                            navController.setGraph(
                                R.navigation.main,
                                WebViewFragmentArgs(remoteConfig.getInitialUrl()).toBundle(),
                            )

                            // Replays the activity's current intent. A cold start from a deep link
                            // thus navigates there once the graph exists; without a deep link,
                            // `onNewIntent` returns early.
                            onNewIntent(intent)
                        }
                    }
                },
            )
            BottomNavigationBar(viewModel)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Delegates up navigation to the nav host's back stack.
        return navController.navigateUp()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        log(environment, "onSaveInstanceState")
    }
}
