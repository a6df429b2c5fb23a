/*
 * Shows one web page or HTML snippet in a WebView, set up from intent extras. onCreate reads the
 * extras, sets up the WebView with a fullscreen chrome client and an inner link-handling client,
 * then calls loadWebViewContents, which chooses between loading HTML data and loading a URL based
 * on the flags. The inner client keeps the progress bar, back/forward icons, currentUrl and
 * isCompletelyLoaded up to date, and a connectivity receiver reads that last flag to retry pages
 * that did not finish. onStop blanks the page and sets reloadOnRestore so onStart loads the
 * content again, and navigation and close events are sent to the tracking helpers.
 */
package de.qualatra.android.generic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.tracking.IOL;
import de.qualatra.android.generic.util.IntentUtil;
import de.qualatra.android.generic.util.WebUtil;
import de.qualatra.android.generic.web.AbstractLinkHandlingWebClient;
import de.qualatra.android.generic.web.FullscreenWebChromeClient;
import de.velbefen.android.generic.util.Log;

public class WebViewActivity extends ActionBarIconOverlayActivity
        implements DownloadListener {

    /**
     * Key of a nested Bundle in the intent; loadExtras reads the disable-taps and forced-data
     * flags from it, not from the top-level extras.
     */
    public static final String EXTRAS_EXTRAS = "EXTRAS_EXTRAS";
    public static final String EXTRAS_DISABLE_TAPS = "EXTRAS_DISABLE_TAPS";
    public static final String INTENT_EXTRAS_OPENING_MIMIC_FRAGMENT = "openingMimicFragment";

    /**
     * Set to null in onDestroy; loadWebViewContents, onStop and the connectivity receiver check
     * for that before using it.
     */
    protected WebView web;
    /**
     * Starts as the extra URL and then follows each page the client reports, so onShare shares the
     * page actually shown.
     */
    protected String currentUrl;
    /**
     * Holds either a URL or, when content is loaded as data, the HTML markup itself; it keeps the
     * original value for every reload.
     */
    private String url;
    protected String baseUrl;
    private boolean isLandscape;
    protected boolean loadContentAsData;
    protected boolean forcedLoadContentAsData;
    protected boolean isTwitter;
    protected boolean isDesktopSite;
    protected boolean isPrivacy;
    protected boolean isImprint;
    /**
     * False from onPageStarted until onPageFinished; the connectivity receiver reloads only while
     * it is false.
     */
    protected boolean isCompletelyLoaded;
    protected UiComponentContext uiComponentContext;
    private ExtendedWebViewClient extendedWebViewClient;
    protected boolean useWideViewPort;
    private View progressBar;
    protected boolean openingMimicFragment;

    private boolean backEnabled;
    private boolean forwardEnabled;

    private boolean disableActions;
    private boolean disableTaps;

    private FullscreenWebChromeClient fullScreenWebChromeClient;

    /**
     * Set in onStop after the page is blanked and never cleared, so every onStart after the first
     * stop loads the content again.
     */
    private boolean reloadOnRestore;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(final Bundle savedInstanceState) {
        // The resource flag is only the default; handleMimicBehaviour can turn it off per intent
        // before super.onCreate runs.
        openingMimicFragment = getResources().getBoolean(R.bool.webview_opening_mimic_fragment);
        handleMimicBehaviour();
        super.onCreate(savedInstanceState);

        // Must run before the WebView setup below, which reads useWideViewPort, isPrivacy and
        // disableTaps.
        loadExtras();

        isLandscape = AppContext.isLandscape();
        setContentView(R.layout.activity_webview);
        progressBar = findViewById(R.id.progress_bar);

        AppContext.iol().onActivityStart();

        initializeActionBarOnlyBackButton(false, null);
        setActionBarTitle(getString(R.string.default_section_name));

        findViewById(R.id.controls).setVisibility(View.GONE);

        uiComponentContext = new UiComponentContext(this);
        // On a connectivity broadcast, only a page that has not finished loading is reloaded, and
        // only while the WebView still exists.
        uiComponentContext.addConnectionReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (!isCompletelyLoaded && null != web) {
                    web.reload();
                }
            }
        });
        uiComponentContext.onCreate();

        web = (WebView) findViewById(R.id.web);
        web.setDownloadListener(this);


        // Both clients are kept in fields: onDestroy clears the chrome client and the privacy
        // checkbox injects script through the link-handling client.
        web.setWebChromeClient(fullScreenWebChromeClient = new FullscreenWebChromeClient(this, (ViewGroup) findViewById(R.id.web_fullscreen_container)));
        web.setWebViewClient(extendedWebViewClient = new ExtendedWebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDatabaseEnabled(true);
        web.getSettings().setLoadsImagesAutomatically(true);
        web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // LOAD_NO_CACHE makes each load fetch from the network rather than the HTTP cache.
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        web.getSettings().setDomStorageEnabled(true);

        web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        web.getSettings().setBuiltInZoomControls(true);
        // useWideViewPort defaults to true when the extra is absent, so most callers get overview
        // mode.
        if (useWideViewPort) {
            web.getSettings().setUseWideViewPort(true);
            web.getSettings().setLoadWithOverviewMode(true);
        }

        /* pinch zoom stays enabled, the on-screen zoom controls are hidden */
        web.getSettings().setDisplayZoomControls(false);

        if (this.isPrivacy) {
            createTrackingCheckbox();
        }
        loadWebViewContents();
        // View tracking is skipped when the intent says its extras were already tracked.
        if (!getIntent().getBooleanExtra("extras_already_tracked", false)) {
            trackOnCreate();
        }

        // The listener consumes every touch event, so the page gets no taps, scrolling or zoom
        // gestures.
        if (disableTaps) {
            web.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    private void toggleProgressBar(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void handleMimicBehaviour() {
        if (openingMimicFragment) {
            // The extra defaults to true, so the slide animation runs whenever the resource flag
            // is on, unless the intent sets the extra to false.
            openingMimicFragment = getIntent().getBooleanExtra(INTENT_EXTRAS_OPENING_MIMIC_FRAGMENT, true);
            if (openingMimicFragment) {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    protected void handleMimicBehaviourOnExit() {
        if (openingMimicFragment) {
            // Reverse slide, run from finish after super.finish so it applies to the closing
            // transition.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        uiComponentContext.onActivityStart();

        if (reloadOnRestore) {
            loadWebViewContents();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiComponentContext.onActivityResume();
        AppContext.modConfig().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiComponentContext.onActivityPause();
        AppContext.modConfig().onPause(this);
    }

    @Override
    protected void onStop() {
        AppContext.iol().onActivityStop();
        uiComponentContext.onActivityStop();
        
        // The blank page replaces the content while the screen is hidden; reloadOnRestore makes
        // onStart load it again.
        if (null != web) {
            web.loadUrl("about:blank");
            reloadOnRestore = true;
        }
        
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (null != web) {
            web.setDownloadListener(null);
            web.destroy();
            web = null;
        }

        // Assigned in onCreate, so it is non-null whenever onDestroy runs after a completed
        // onCreate.
        fullScreenWebChromeClient.clear();
        super.onDestroy();
        uiComponentContext.onDestroy();
        uiComponentContext.unbind();
    }

    @Override
    public void finish() {
        super.finish();
        handleMimicBehaviourOnExit();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar home button first walks WebView history; only when onHistoryBack
            // returns false does the screen close with tracking.
            if (!onHistoryBack(null))
                handleBackButton(GA.NavigationEvent.BUTTON_ACTION_BAR_BACK);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Tracking happens after finish, with the close-button event.
     */
    public void onClose(final View v) {
        finish();
        onFinish(GA.NavigationEvent.BUTTON_CLOSE);
    }

    public void onShare(final View v) {
        // Share and reload do nothing while disableActions is set.
        if (!disableActions) {
            IntentUtil.share(this, currentUrl, null, null, GA.ShareSource.WEBVIEW, null);
        }
    }

    public void onReload(final View v) {
        if (!disableActions) {
            loadWebViewContents();
        }
    }

    /**
     * Returns true when it handled navigation inside the WebView and false when the caller should
     * close the screen instead.
     */
    public boolean onHistoryBack(@Nullable View v) {
        if (web.canGoBack()) {
            WebBackForwardList webList = web.copyBackForwardList();
            if (webList != null) {
                // With exactly two entries and a base URL not containing "twitter" or "facebook",
                // it goes back and also reloads the original content, so the first entry shows the
                // data or URL this screen was opened with.
                if (webList.getSize() == 2 && baseUrl != null && !baseUrl.contains("twitter") && !baseUrl.contains("facebook")) {
                    web.goBack();
                    loadWebViewContents();
                    return true;
                }
            }
            if (baseUrl == null && previousAndCurrentHistoryItemPathsEqual(webList)) {
                if (webList.getCurrentIndex() <= 1) {
                    return false;
                }
                web.goBackOrForward(-2);
            } else {
                web.goBack();
            }
            return true;
        }
        return false;
    }

    private boolean previousAndCurrentHistoryItemPathsEqual(WebBackForwardList webBackForwardList) {
        if (webBackForwardList != null) {
            int currentIndex = webBackForwardList.getCurrentIndex();
            if (currentIndex > 0) {
                WebHistoryItem currentItem = webBackForwardList.getItemAtIndex(currentIndex);
                WebHistoryItem previousItem = webBackForwardList.getItemAtIndex(currentIndex - 1);
                if (currentItem != null && previousItem != null) {
                    String currentItemPath = currentItem.getUrl()
                            .replaceFirst("https:", "")
                            .replaceFirst("http:", "")
                            .replaceFirst("//www.", "")
                            .replaceFirst("//m.", "");
                    String previousItemPath = previousItem.getUrl()
                            .replaceFirst("https:", "")
                            .replaceFirst("http:", "")
                            .replaceFirst("//www.", "")
                            .replaceFirst("//m.", "");
                    return currentItemPath.equals(previousItemPath);
                }
            }
        }

        return false;
    }

    public void onHistoryForward(final View v) {
        if (web.canGoForward()) {
            web.goForward();
        }
    }

    /**
     * Only tracks the close; callers do the finishing themselves.
     */
    private void onFinish(final GA.NavigationEvent event) {
        trackClose(event);
    }

    @Override
    public void onBackPressed() {
        handleBackButton(GA.NavigationEvent.BUTTON_HARDKEY_BACK);
    }

    /**
     * Tracks first, then defers to the superclass back handling.
     */
    private void handleBackButton(final GA.NavigationEvent event) {
        onFinish(event);
        super.onBackPressed();
    }

    /**
     * Top-level extras are read first; the nested EXTRAS_EXTRAS bundle then adds its flags, and
     * defaults stay false when it is absent.
     */
    private void loadExtras() {
        loadExtras(getIntent().getExtras());

        Bundle b = getIntent().getBundleExtra(EXTRAS_EXTRAS);
        if (null != b) {
            disableTaps = b.getBoolean(EXTRAS_DISABLE_TAPS, false);

            forcedLoadContentAsData = b.getBoolean("extras_forced_web_load_as_data", false);
        }
    }

    private void loadExtras(final Bundle extras) {
        this.isImprint = extras.getBoolean("extras_is_imprint", false);
        this.isPrivacy = extras.getBoolean("extras_is_data_privacy", false);
        this.isDesktopSite = extras.getBoolean("extras_is_application_website", false);
        this.isTwitter = extras.getBoolean("extras_is_twitter", false);
        this.useWideViewPort = extras.getBoolean("extras_use_wide_viewport", true);
        // url and currentUrl start equal; url stays fixed for reloads while currentUrl follows
        // navigation.
        this.currentUrl = this.url = extras.getString("extras_url");
        this.baseUrl = extras.getString("extras_web_base_url");
        this.loadContentAsData = extras.getBoolean("extras_web_load_as_data", false);

        extendLoadExtras();
    }

    /**
     * Subclass hook, run after the base extras are read and before the WebView is created.
     */
    protected void extendLoadExtras() {
    }

    /**
     * The branches are checked in order: Twitter, then loadContentAsData, then
     * forcedLoadContentAsData, and a plain URL load otherwise.
     */
    protected void loadWebViewContents() {
        if (null == web) {
            return;
        }

        if (isTwitter) {
            // url holds the markup here; the fixed base URL lets relative links and scripts in it
            // resolve against that host.
            web.loadDataWithBaseURL("https://mobile.twitter.com", url, "text/html", "UTF-8", null);
        } else if (loadContentAsData) {
            if (!TextUtils.isEmpty(baseUrl)) {
                web.loadDataWithBaseURL(baseUrl, url, "text/html", "UTF-8", null);
            } else {
                // With no base URL, the markup is base64-encoded so characters such as '#' or '%'
                // are not read as URL syntax by loadData.
                web.loadData(Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                        "text/html; charset=UTF-8", "base64");
            }
        } else if (forcedLoadContentAsData) {
            // Unlike the branch above, this runs even when baseUrl is null or empty, passing it
            // straight to loadDataWithBaseURL.
            web.loadDataWithBaseURL(baseUrl, url, "text/html", "UTF-8", null);
        } else {
            loadUrlAndCheckForReferrer(url);
        }
    }

    protected void loadUrlAndCheckForReferrer(final String url) {
        if (null != web && null != url) {
            Log.debug("open WebView with url: " + url);
            // The link helper's rewritten URL is used when it returns one; a null result falls
            // back to the unchanged URL.
            String referrerUrl = fixUrl(url);
            if (referrerUrl != null) {
                web.loadUrl(referrerUrl);
            } else {
                web.loadUrl(url);
            }
        }
    }

    protected String fixUrl(String urlToFix) {
        return AppContext.link().fixUrl(urlToFix);
    }

    protected void trackOnCreate() {
        AppContext.ga().trackView(GA.Type.WEB.getValue(), GA.Type.WEB.getValue(), null,
                url, url);

        // The IOL view event is sent only for pages that are neither the app website nor the
        // privacy page.
        if (!isDesktopSite && !isPrivacy) {
            AppContext.iol().viewAppeared(this, IOL.ContentType.B, IOL.Category.EXTERNAL.getValue());
        }
    }

    protected void trackClose(GA.NavigationEvent event) {
        AppContext.ga().navigation(event, url);
    }

    /**
     * Toggling the privacy checkbox injects an opt-in or opt-out script into the current page
     * through the link-handling client.
     */
    private WebUtil.OnTrackingCheckBoxClickedListener onTrackingCheckboxClickedListener = new WebUtil.OnTrackingCheckBoxClickedListener() {
        @Override
        public void onTrackingCheckboxClicked(boolean checked) {
            extendedWebViewClient.injectOptInOutScript(web, checked);
        }
    };

    private void createTrackingCheckbox() {
        WebUtil.createTrackingCheckbox((ViewGroup) findViewById(R.id.toolbar_privacy), this,
                onTrackingCheckboxClickedListener);
    }

    private void toggleControls() {
        if (null != web) {
            toggleBack();
            toggleForward();
        }
    }

    /**
     * backEnabled records the icon's current state, so the image is swapped only when canGoBack
     * changes.
     */
    private void toggleBack() {
        if (web.canGoBack() && !backEnabled) {
            ((ImageView) findViewById(R.id.web_browser_back)).setImageResource(R.drawable.ic_web_back_enabled);
            backEnabled = true;
        } else if (!web.canGoBack() && backEnabled) {
            ((ImageView) findViewById(R.id.web_browser_back)).setImageResource(R.drawable.ic_web_back_disabled);
            backEnabled = false;
        }
    }

    /**
     * Same state caching as toggleBack, for the forward icon.
     */
    private void toggleForward() {
        if (web.canGoForward() && !forwardEnabled) {
            ((ImageView) findViewById(R.id.web_browser_forward)).setImageResource(R.drawable.ic_web_forward_enabled);
            forwardEnabled = true;
        } else if (!web.canGoForward() && forwardEnabled) {
            ((ImageView) findViewById(R.id.web_browser_forward)).setImageResource(R.drawable.ic_web_forward_disabled);
            forwardEnabled = false;
        }
    }

    private class ExtendedWebViewClient extends AbstractLinkHandlingWebClient {

        @Override
        public void onPageStarted(final WebView view, final String url,
                final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            toggleProgressBar(true);
            // Marks the page as unfinished so a connectivity change during loading triggers a
            // reload.
            isCompletelyLoaded = false;
            toggleControls();

            // Updated here as well as in onPageFinished, so redirects and followed links are
            // reflected before the page completes.
            currentUrl = url;
            Log.debug("web onPageStarted: " + url);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            toggleProgressBar(false);
            isCompletelyLoaded = true;
            toggleControls();
            
            currentUrl = url;
            Log.debug("web onPageFinished: " + url);
        }

    }

    protected void disableActions() {
        disableActions = true;
    }

    protected void enableActions() {
        disableActions = false;
    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real flip between landscape and other orientations calls applyOrientationChange;
        // other configuration changes leave isLandscape untouched.
        if (isLandscape != (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            isLandscape = !isLandscape;
            applyOrientationChange();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Downloads are not handled in the WebView; the URL is handed to
        // IntentUtil.downloadFileWithNativeBrowser.
        IntentUtil.downloadFileWithNativeBrowser(this, url);
    }

}
