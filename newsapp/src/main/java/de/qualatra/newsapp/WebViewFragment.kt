/*
 * Hosts one web page in a WebView that outlives view recreation: onCreateView returns the cached
 * root, and onViewCreated builds the WebView, applies settings, sets consent and ad cookies and
 * loads the URL only on the first launch, otherwise it only asks the page to reload ads. Links the
 * page opens go through a debounced router, which decides whether the WebView loads them, a new
 * navigation destination opens, or they are handled elsewhere. The view model's state flow and a
 * JavaScript-interface event flow feed back into the fragment to run scripts, go back, share,
 * toggle pull-to-refresh and show interstitials. Back presses walk WebView history first, then the
 * navigation stack, then finish the activity.
 */
package de.qualatra.newsapp

import android.graphics.BitmapFactory
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.HttpAuthHandler
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import arrow.core.continuations.nullable

import de.qualatra.newsapp.common.ConsentLayerChanged
import de.qualatra.newsapp.common.DebouncedAction
import de.qualatra.newsapp.common.DrawerState
import de.qualatra.newsapp.common.InterstitialAdPermission
import de.qualatra.newsapp.common.UIPreviousState
import de.qualatra.newsapp.common.hideSystemUI
import de.qualatra.newsapp.common.isProdReleaseBuild
import de.qualatra.newsapp.common.javascriptInterfaceAsFlow
import de.qualatra.newsapp.common.log
import de.qualatra.newsapp.common.logError
import de.qualatra.newsapp.common.shareText
import de.qualatra.newsapp.common.showSystemUI
import de.qualatra.newsapp.features.AdsLogic
import de.qualatra.newsapp.features.Config
import de.qualatra.newsapp.features.ConsentLayer
import de.qualatra.newsapp.features.CustomTabsSetup
import de.qualatra.newsapp.features.Router
import de.qualatra.newsapp.features.RouterProcessing
import de.qualatra.newsapp.features.processUrlThroughRouter

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.androidx.scope.ScopeFragment
import org.koin.androidx.scope.scopeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

@Suppress("TooManyFunctions")
class WebViewFragment : ScopeFragment() {

    /**
     * Keeps the inflated root after the first creation so a recreated view reuses the same
     * hierarchy, including the WebView with its page and history; cleared only in onDestroy.
     */
    private var cachedView: View? = null
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var webView: WebView
    /**
     * Stays true until onCreateView hands back the cached view; it gates every one-time setup step
     * in onViewCreated.
     */
    private var initialLaunch = true
    private lateinit var progressBar: ProgressBar
    private val remoteConfig: Config by inject()
    private val router: Router by inject()
    private val customTabsSetup: CustomTabsSetup by inject()
    internal val consentLayer: ConsentLayer by inject()
    internal val ads: AdsLogic by inject()
    internal val webViewViewModel: WebViewViewModel by viewModel()
    /**
     * Enabled from construction and registered in onCreate with the fragment as lifecycle owner,
     * so the dispatcher only routes back presses to it while the fragment is started.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            when {
                webView.canGoBack() -> {
                    webView.goBack()
                    log { "${this@WebViewFragment} handleOnBackPressed | back" }
                }

                // navigateUp returns false when there is nothing to pop, which falls through to
                // finishing the activity.
                findNavController().navigateUp() -> {
                    log { "${this@WebViewFragment} handleOnBackPressed | popped" }
                }

                else -> {
                    activity?.finish()
                    log { "${this@WebViewFragment} handleOnBackPressed | finish" }
                }
            }
        }
    }
    private val args: WebViewFragmentArgs by navArgs()
    /**
     * Read from the navigation arguments on each access rather than stored.
     */
    private val url: String
        get() = args.url

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log { "$this CREATED for url $url" }
        activity?.onBackPressedDispatcher?.addCallback(this, onBackCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // check if view was recreated and return cached version
        cachedView?.let {
            log { "$this VIEW CACHED, initialLaunch: false" }
            // Returning the cached view makes onViewCreated take the non-initial branches and look
            // up the existing WebView instead of creating one.
            initialLaunch = false
            return it
        }
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.webview_screen, container, false).also {
            log { "$this VIEW CREATED, initialLaunch: true" }
            cachedView = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.progressBar)
        swipeToRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).apply {
            // wire refresher to web view
            setOnRefreshListener {
                webView.reload()
                // The refresh spinner is cleared at once rather than when loading ends; load
                // progress is shown by progressBar through onProgressChanged instead.
                swipeToRefresh.isRefreshing = false
            }
        }
        if (initialLaunch) {
            // initialise webView
            webView = WebView(requireContext()).apply {
                // Created in code and added to the SwipeRefreshLayout with a fixed id, so the
                // relaunch branch can find the same instance in the cached hierarchy by that id.
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                id = R.id.webview_id
            }
            swipeToRefresh.addView(webView)
        } else {
            // grab existing webview
            webView = view.findViewById(R.id.webview_id)
        }

        // link fragment to activity koin scope
        scopeActivity?.scope?.let { scope.linkTo(it) }

        // Both clients are reassigned on every view creation, replacing the ones set on the
        // previous view.
        setupWebViewClient(webView)
        setupWebChromeClient(webView)
        setupConsentLayer(webView, initialLaunch)
        // setupAds suspends, so it runs in the view lifecycle scope and is cancelled if the view
        // is destroyed before it finishes.
        viewLifecycleOwner.lifecycleScope.launch {
            setupAds(webView, initialLaunch, remoteConfig.baseUrl)
        }
        if (initialLaunch) {
            setupWebViewSettings(webView)
        }
        // Remote content debugging is on for every build except the production release.
        WebView.setWebContentsDebuggingEnabled(!isProdReleaseBuild())
        setupJavascriptInterfaceControl()
        webViewViewModel.onCreate()
        // Collection is tied to the view lifecycle, so processViewState stops running once the
        // view is destroyed.
        webViewViewModel.viewState
            .onEach(::processViewState)
            .launchIn(viewLifecycleOwner.lifecycleScope)
        if (initialLaunch) {
            log { "$this loading $url first launch" }
            // add auth id to url before loading
            val urlWithAuthId = consentLayer.appendAuthIdToUrl(url)
            webView.loadUrl(urlWithAuthId)
        } else {
            log { "$this relaunch, only reloading ads!" }
            // ask the page to reload its ads and tracking
            webView.evaluateJavascript(
                "window.GujEventObserver.dispatch('app:adreload-pi');"
            ) { result ->
                log { "$this Ad/Tracking-Reload: $result" }
            }
        }
    }

    /**
     * One state can carry several actions; each non-null one is applied in order: script, then
     * back, then share, and the script result is passed back to the view model.
     */
    private fun processViewState(viewState: WebViewViewModel.ViewState) {
        viewState.evaluateJavascript?.let { js ->
            webView.evaluateJavascript(js) { result ->
                webViewViewModel.onJavascriptEvaluated(result)
            }
        }
        viewState.onBack()?.let {
            onBackCallback.handleOnBackPressed()
        }
        viewState.onShare()?.let {
            // Shares the URL from the fragment arguments, not the WebView's current URL.
            context?.let { ctx -> ctx.shareText(url) }
        }
    }


    private fun setupJavascriptInterfaceControl() {
        // Collected in the fragment's lifecycleScope, not the view's, so this collector keeps
        // running until the fragment itself is destroyed.
        lifecycleScope.launch {
            webView.javascriptInterfaceAsFlow().onEach { event ->
                log { "JavascriptInterface event: $event" }
                // While the drawer is open pull-to-refresh is disabled so drawer swipes cannot
                // trigger a reload; an interstitial is only requested when the event allows it,
                // for the page currently loaded.
                when (event) {
                    is ConsentLayerChanged -> consentLayer.resume()
                    is DrawerState ->
                        swipeToRefresh.isEnabled = !event.open

                    is InterstitialAdPermission ->
                        if (event.allowed) {
                            ads.displayInterstitialAdIfAvailable(webView.url)
                        }
                }
            }.collect()

        }
    }

    /**
     * Applied only on the first launch because the settings stay on the reused WebView.
     */
    private fun setupWebViewSettings(webView: WebView) {
        webView.settings.apply {
            setDomStorageEnabled(true)
            setJavaScriptEnabled(true)
            setMediaPlaybackRequiresUserGesture(false)
            // File and content URI access are turned off while DOM storage, JavaScript and media
            // autoplay are enabled.
            allowFileAccess = false
            allowContentAccess = false
            loadWithOverviewMode = true
            useWideViewPort = true
            // Appends the configured user agent token and a fixed suffix to the WebView's default
            // user agent; the field read here is the same instance passed in as webView.
            userAgentString =
                this@WebViewFragment.webView.settings.userAgentString + " " + remoteConfig.userAgent +
                        "/8.12.1"
        }
    }

    private fun setupWebChromeClient(webView: WebView) {

        val webChromeClient = object : WebChromeClient() {
            // Fullscreen state shared by onShowCustomView and onHideCustomView: the view laid over
            // the decor view, the callback to notify on dismissal, and the system UI state to
            // restore.
            private var customView: View? = null
            private var customViewCallback: CustomViewCallback? = null
            private var originalSystemUiState: UIPreviousState? = null

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // ERROR-level messages are also logged as a WebException carrying message and line
                // number; every message goes to the view model, and returning true marks it
                // handled so the WebView does not log it as well.
                consoleMessage.messageLevel()?.let { messageLevel ->
                    if (messageLevel == ConsoleMessage.MessageLevel.ERROR) {
                        logError(
                            WebException(
                                consoleMessage.message() + " " + consoleMessage.lineNumber()
                            )
                        ) { "WebView error message! -> " }
                    }
                }
                webViewViewModel.onConsoleMessage(consoleMessage.message(), consoleMessage.messageLevel())
                return true
            }

            // for video playing
            override fun getDefaultVideoPoster(): Bitmap? {
                // A poster bitmap is only supplied while a fullscreen view is showing; otherwise
                // null lets the WebView use its default.
                return if (customView == null) {
                    null
                } else BitmapFactory.decodeResource(webView.resources, R.drawable.big_buck_bunny)
            }

            // Undoes onShowCustomView in order: remove the overlay, restore the saved system UI,
            // then tell the WebView through the callback that fullscreen has ended.
            override fun onHideCustomView() {
                (requireActivity().window.decorView as FrameLayout).removeView(customView)
                customView = null
                originalSystemUiState?.let { requireActivity().showSystemUI(it) }
                customViewCallback?.onCustomViewHidden()
                customViewCallback = null
            }

            override fun onShowCustomView(
                view: View, callback: CustomViewCallback
            ) {
                // A show request while one is already active closes the current fullscreen view
                // instead of replacing it; the new view and callback are not kept.
                if (customView != null) {
                    onHideCustomView()
                    return
                }
                customView = view
                customViewCallback = callback
                (requireActivity().window.decorView as FrameLayout).addView(
                    customView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                )
                // hideSystemUI returns the prior state, kept so onHideCustomView can restore it.
                originalSystemUiState = requireActivity().hideSystemUI()
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The bar is only visible strictly between 0 and 100: progress 42 shows 42, while
                // 0 or 100 hides it and resets it to 0.
                if (newProgress in 1..99) {
                    progressBar.visibility = View.VISIBLE
                    progressBar.progress = newProgress
                } else {
                    progressBar.visibility = View.INVISIBLE
                    progressBar.progress = 0
                }
            }

            override fun onPermissionRequest(request: PermissionRequest?) {
                // grant requests that include protected media (DRM) playback
                request?.resources?.forEach { permissionString ->
                    if ("android.webkit.resource.PROTECTED_MEDIA_ID" == permissionString) {
                        // Only protected media is granted; any other resources listed alongside
                        // it are not.
                        request.grant(arrayOf(permissionString))
                        return
                    }
                }
                // Reached when the request is null or does not list protected media, leaving the
                // request to the default handling.
                super.onPermissionRequest(request)
            }
        }

        webView.webChromeClient = webChromeClient

    }

    private fun setupWebViewClient(webView: WebView) {
        webView.webViewClient = object : WebViewClient() {
            // Called with the URL string as key it yields the navigation handler or null; a null
            // result makes shouldOverrideUrlLoading return false.
            val debouncedUrlNavigationHandler =
                DebouncedAction<(Uri, Boolean, String?) -> Boolean> {
                    this@WebViewFragment::internallyHandleUrlNavigation
                }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                nullable.eager {
                    webView.context.bind()
                    val uri = request.url.bind()
                    val isRedirect = request.isRedirect
                    log { "${this@WebViewFragment} shouldOverrideUrlLoading for $uri is redirect: $isRedirect" }
                    debouncedUrlNavigationHandler(uri.toString())
                        ?.invoke(uri, isRedirect, view.originalUrl)
                } ?: false

            // The view model is notified first, then the consent layer acts on the finished page.
            override fun onPageFinished(view: WebView, url: String?) {
                webViewViewModel.onPageFinished()
                consentLayer.handlePageFinished(view)
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView,
                handler: HttpAuthHandler,
                host: String,
                realm: String
            ) {
                // The dialog suspends, so it runs in a coroutine; the handler always gets either
                // proceed with the pair's two values or cancel when the dialog yields null.
                lifecycleScope.launch {
                    val urlAndPw = showAuthenticationDialog(requireContext())

                    if (urlAndPw != null) {
                        handler.proceed(urlAndPw.first, urlAndPw.second)
                    } else {
                        handler.cancel()
                    }
                }
            }
        }
    }

    /**
     * The consent cookie is only set once, for the newly created WebView.
     */
    private fun setupConsentLayer(webView: WebView, initialLaunch: Boolean) {
        if (initialLaunch) {
            consentLayer.setupCookie(webView)
        }
    }

    /**
     * Evaluates to Unit in both branches; on the first launch registration runs before the ad
     * cookie is set.
     */
    private suspend fun setupAds(webView: WebView, initialLaunch: Boolean, baseUrl: String) =
        if (initialLaunch) {
            ads.finishRegistration(
                webView = webView,
                baseUrl = baseUrl,
                context = webView.context,
            )
            ads.setupCookie(
                webView = webView,
                context = webView.context,
            )
        } else Unit

    override fun onStart() {
        super.onStart()
        log { "$this onStart" }
    }

    override fun onResume() {
        super.onResume()
        log { "$this onResume" }
        // The WebView is resumed and paused together with the fragment.
        webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        log { "$this onPause" }
        webView.onPause()
    }

    override fun onStop() {
        super.onStop()
        log { "$this onStop" }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        log { "$this onSaveInstanceState" }
        // Guarded because state can be saved before onViewCreated has assigned webView.
        if (::webView.isInitialized) {
            webView.saveState(outState)
        }
    }

    /**
     * Returns true when the WebView must not load the URL itself: NavigateInternally opens a new
     * destination, ProcessedExternally and Skipped are consumed, and only Passthrough returns
     * false. A fragment that is detached or being removed also returns true, so no load happens.
     */
    internal fun internallyHandleUrlNavigation(
        url: Uri,
        isRedirect: Boolean,
        fromUrl: String? = null
    ): Boolean = if (isAdded && !isRemoving) {
        requireContext().processUrlThroughRouter(
            url,
            fromUrl,
            router,
            customTabsSetup.session,
            isRedirect
        )
            .let { result ->
                when (result) {
                    is RouterProcessing.NavigateInternally -> {
                        openInNewScreen(url.toString())
                        true
                    }

                    RouterProcessing.Passthrough -> false
                    RouterProcessing.ProcessedExternally -> true
                    RouterProcessing.Skipped -> true
                }
            }
    } else {
        logError { "internallyHandleUrlNavigation fragment not added or is removing: $isAdded $isRemoving" }
        true
    }

    private fun openInNewScreen(url: String) {
        // Pushes the navigateInternally destination for the URL with default navigation options,
        // leaving this fragment on the back stack.
        findNavController().navigate(
            WebViewFragmentDirections.navigateInternally(url), NavOptions.Builder().build()
        )
    }

    override fun onDestroyView() {
        // The view model is notified on each view destruction, pairing with the onCreate call made
        // in onViewCreated.
        webViewViewModel.onDestroy()
        super.onDestroyView()
        log { "$this VIEW DESTROYED!" }
    }

    override fun onDestroy() {
        // The callback, cached view and WebView are released only when the fragment itself is
        // destroyed, because they outlive individual view lifecycles; the guard covers a fragment
        // whose view was never created.
        onBackCallback.remove()
        cachedView = null
        if (::webView.isInitialized) {
            webView.destroy()
        }
        super.onDestroy()
        log { "$this DESTROYED!" }
    }
}
