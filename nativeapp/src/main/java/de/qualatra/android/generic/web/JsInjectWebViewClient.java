/*
 * Decides, for each navigation a WebView attempts, whether the app handles it natively or lets the
 * page load it, and injects asset scripts into pages once they finish loading.
 * shouldOverrideUrlLoading runs an ordered chain of checks: unbound, ignored clicks, a recent
 * external tap, the sponsored explanation link, in-page anchors, mail links, special clicks,
 * height messages, deep links and finally http links. The first check that claims the URL ends the
 * chain. The height script injected in onPageFinished reports back through that same method as a
 * custom-scheme URL, and the height it carries is applied to views and passed to a listener. One
 * Settings object holds the flags that both paths read.
 */
package de.qualatra.android.generic.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.qualatra.android.generic.DetailFragment;
import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlobalConfig;
import de.qualatra.android.generic.helpers.DeepLinkHelper;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.StringUtil;
import de.velbefen.android.generic.util.IntentUtil;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the {@link AbstractWebViewClient} and provides some further customization options.
 *
 * <br/>
 * To handle deep links, pass a {@link de.qualatra.android.generic.helpers.DeepLinkHelper} to the constructor.
 *
 */
public class JsInjectWebViewClient extends AbstractWebViewClient implements WebViewClientOpenTapExternally {

    /**
     * Used to start browser and activity intents from openLinkInBrowser and the gujopen branch;
     * only the gujopen branch checks it for null.
     */
    private final Context context;
    /**
     * Never null after construction, because the constructors that take a Settings fall back to a
     * fresh one. A passed-in instance is kept as the same object, so checkHtmlHeight(boolean) also
     * changes it for any other client holding it.
     */
    private final Settings settings;
    protected MainActivityInterface activityInterface;
    protected GA.NavigationEvent navigationEvent;
    protected GA.ExtendedNavEvent extendedNavEvent;
    protected OnWebViewHeightUpdatedInterface onWebViewHeightUpdatedInterface;
    /**
     * Weak so this client does not keep a closed fragment alive; scrollToAnchor treats a cleared
     * reference like one that was never set.
     */
    protected WeakReference<DetailFragment> detailFragment;
    /**
     * Null with the constructors that take no helper, which skips the deep-link check in
     * shouldOverrideUrlLoading.
     */
    private DeepLinkHelper deepLinkHelper;
    private String initialUrl;
    /**
     * Set by unbind() and never cleared, so from then on every navigation is swallowed.
     */
    private boolean unbound;

    /**
     * Time of the last tap; a link loaded shortly after it is opened in the external browser
     */
    private long shouldOverrideNextUrlAsExternalTapAt = 0L;
    /**
     * Window in milliseconds. Example: a tap recorded at t=1000 and a URL arriving at t=1150 gives
     * 150 < 200, so it opens externally; at t=1250 it loads normally. The initial 0 puts the last
     * tap far in the past, so no URL is diverted before the first tap.
     */
    private static final long TAP_TO_LOAD_DELAY = 200L;


    /**
     * Instantiate helper
     *
     * @param context Context used to start newActivity with generated intent
     */
    public JsInjectWebViewClient(Context context) {
        this.context = context;
        this.settings = new Settings();
    }

    /**
     * Instantiate helper
     *
     * @param context Context used to start newActivity with generated intent
     */
    public JsInjectWebViewClient(Context context, DeepLinkHelper deepLinkHelper) {
        this.context = context;
        this.deepLinkHelper = deepLinkHelper;
        this.settings = new Settings();
    }

    /**
     * Instantiate helper
     *
     * @param context Context used to start newActivity with generated intent
     */
    public JsInjectWebViewClient(Settings settings, Context context) {
        this.context = context;
        // A null argument gives default settings with every flag off.
        this.settings = (settings != null) ? settings : new Settings();
    }

    /**
     * Instantiate helper
     *
     * @param context Context used to start newActivity with generated intent
     */
    public JsInjectWebViewClient(Settings settings, Context context, DeepLinkHelper deepLinkHelper) {
        this.context = context;
        this.deepLinkHelper = deepLinkHelper;
        this.settings = (settings != null) ? settings : new Settings();
    }

    public JsInjectWebViewClient setInitialUrl(String initialUrl) {
        this.initialUrl = initialUrl;
        return this;
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Writes through to the Settings object, so it affects the next height message and the next
     * finished page.
     */
    public void checkHtmlHeight(boolean on) {
        settings.checkHtmlHeight = on;
    }

    /**
     * Add tracking capabilities for native events.
     *
     * @param activityInterface Interface used to track the navigation
     * @param navigationEvent   Tracking event to be tracked in <code>#shouldOverrideUrlLoading()</code>
     */
    public void setTracking(MainActivityInterface activityInterface, GA.NavigationEvent navigationEvent) {
        this.activityInterface = activityInterface;
        this.navigationEvent = navigationEvent;
    }

    /**
     * Add tracking capabilities for native events.
     *
     * @param activityInterface Interface used to track the navigation
     * @param navigationEvent   Tracking event to be tracked in <code>#shouldOverrideUrlLoading()</code>
     */
    public void setTracking(MainActivityInterface activityInterface, GA.NavigationEvent navigationEvent, GA.ExtendedNavEvent extendedNavEvent) {
        setTracking(activityInterface, navigationEvent);
        this.extendedNavEvent = extendedNavEvent;
    }

    /**
     * Pass fragment to make scrollToTag functionality work. detailFragment will be stored in a weak reference to avoid memory leaks.
     */
    public void setDetailFragment(final DetailFragment detailFragment) {
        // Each call wraps a new reference, and passing null behaves like never setting a fragment.
        this.detailFragment = new WeakReference<>(detailFragment);
    }

    /**
     * The legacy callback path carries no headers, so a full-screen web view opened from it gets
     * none.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return shouldOverrideUrlLoading(view, url, null);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url, Bundle headers) {

        // Checked before everything else; returning true stops the WebView from loading the URL,
        // so an unbound client blocks all navigation.
        if (unbound) {
            Log.debug("recycling - unbound webViewClient, url: " + url);
            return true;
        }

        Log.debug("inject - shouldOverrideUrlLoading() - url: " + url + ", class:" + System.identityHashCode(this));

        // false hands a null URL back to the WebView's own handling.
        if (url == null) {
            return false;
        }

        // Placed before the external-tap check, so with ignoreClicks nothing opens anywhere.
        if (settings.ignoreClicks) {
            return true;
        }

        // The window is opened by ScrollEagerWebView on a tap. Here the view's context is used,
        // not the context field.
        if (shouldOverrideNextUrlAsTapAndOpenExternally()) {
            IntentUtil.browser(view.getContext(), url, view.getContext().getString(R.string.app_chooser_html));
            return true;
        }

        // Exact string match against the resource URL. It returns true even when neither browser
        // flag is set, in which case the link is not loaded at all.
        if (settings.affiliateLinks && url.equals(AFFILIATE_LINKS_URL_EXPLANATION)) {
            openLinkInBrowser(url, headers);
            return true;
        }

        // Any URL containing the marker, including http ones, is treated as an in-page anchor and
        // is never loaded.
        if (url.contains("tag_anchor=")) {
            scrollToAnchor(url);
            return true;
        }

        if (url.startsWith("mailto:")) {
            MailTo mt = MailTo.parse(url);
            Uri uriFromMail = Uri.parse(url.replace("mailto:", "https://google.com/"));
            IntentUtil.mail(view.getContext(), uriFromMail.getQueryParameter("subject"), uriFromMail.getQueryParameter("body"), view.getContext().getString(R.string.app_chooser_email), mt.getTo());
            return true;
        }

        if (handlePlayBuzzClick(view, url)) {
            return true;
        }

        // Messages from the injected height script arrive as gujscheme URLs whose remainder is
        // JSON. When checkHtmlHeight is off, such URLs fall through to the later checks.
        if (settings.checkHtmlHeight && url.startsWith("gujscheme:")) {

            String json = url.replace("gujscheme://", "");
            Log.debug("inject: json string: " + json + ", class:" + System.identityHashCode(this));

            try {

                JSONObject obj = new JSONObject(json);
                if (obj.has("command") && "setHeight".equals(obj.getString("command"))) {
                    if (obj.has("height")) {
                        int height = obj.getInt("height");
                        Log.debug("inject height: " + height + ", class:" + System.identityHashCode(this));

                        // The default targets are the WebView's parent and the WebView itself; the
                        // cast requires the parent to be a View.
                        View[] vs = settings.toSetUpdatedHeight == null
                                ? new View[]{((View) view.getParent()), view}
                                : settings.toSetUpdatedHeight;


                        for (View v : vs) {
                            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                            // Views without layout params are skipped; the height is assigned as
                            // given, in pixels.
                            if (layoutParams != null) {
                                Log.debug("inject (iframe - recycling) update height : " + height + ", web class:" + System.identityHashCode(view) + ", class:" + System.identityHashCode(this));
                                layoutParams.height = height;
                                v.requestLayout();
                            }
                        }

                        if (onWebViewHeightUpdatedInterface != null) {
                            Log.debug("inject report height to listener, webView class:" + System.identityHashCode(this));
                            onWebViewHeightUpdatedInterface.onWebViewHeightUpdated(height);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.error("Inject cannot parse json: " + json);
            }

            // Consumed even when parsing fails or the command is different, so a scheme URL is
            // never handed to the WebView.
            return true;
        }

        // Runs before the http branch so that links the helper recognises open natively instead of
        // in the page.
        if (deepLinkHelper != null && deepLinkHelper.deepLinkByUri(null, Uri.parse(url), true, false, true)) {
            return true;
        }

        // Matches http, https and any other scheme that begins with "http".
        if (url.startsWith("http")) {

            if (activityInterface != null) {
                activityInterface.trackNavigation(navigationEvent, true);
            }
            // Called whether or not activityInterface is set.
            AppContext.ga().navigationExtended(extendedNavEvent);


            // Browser flags take priority. Otherwise URLs ending in "gujopen" open a separate web
            // view activity, and all other URLs load in this view after fixUrl. A gujopen URL with
            // a null context falls through to return false.
            if (openLinkInBrowser(url, headers)) return true;
            else if (url.endsWith("gujopen") && this.context != null) {
                String fix = AppContext.link().fixUrl(url);
                de.qualatra.android.generic.util.IntentUtil.startGenericWebViewActivity(this.context, fix, false);
                return true;
            } else if (!url.endsWith("gujopen")) {
                view.loadUrl(AppContext.link().fixUrl(url));
                return true;
            }
        }

        // Non-http URLs that no earlier check claimed are left for the WebView to load.
        return false;
    }

    /**
     * The external browser wins when both flags are set. It returns false when neither is set,
     * which lets the caller choose another route.
     */
    private boolean openLinkInBrowser(String url, Bundle headers) {
        if (settings.openLinksInExternalBrowser) {
            IntentUtil.browser(this.context, url, AppContext.context().getString(R.string.app_chooser_html));
            return true;
        } else if (settings.openLinksInFullScreenWebView) {
            de.qualatra.android.generic.util.IntentUtil.startGenericWebViewActivity(this.context, url, false, headers);
            return true;
        }
        return false;
    }

    /**
     * WebViewClient support intertag links.
     * <br>This method extracts the tag_anchor from the url and calls {@link DetailFragment#scrollToTag(String)}.
     *
     * @param url url which should open anchor
     */
    private void scrollToAnchor(@NonNull String url) {
        DetailFragment detailFragment = this.detailFragment == null ? null : this.detailFragment.get();

        if (detailFragment != null) {
            int index = url.indexOf("tag_anchor=");

            if (index > -1) {
                // 11 is the length of "tag_anchor=". Example: in "x?tag_anchor=ab" the marker
                // starts at 2, so the anchor begins at 13.
                index += 11;

                // Requires at least two characters after the marker: with length 15, 13 < 14
                // passes, but "x?tag_anchor=a" (length 14) fails. The anchor is everything after
                // the marker, including any later parameters.
                if (index < url.length() - 1) {
                    String anchor = url.substring(index);
                    detailFragment.scrollToTag(anchor);
                }
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        Log.debug("inject onPageStarted(), url: " + url);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);

        Log.debug("inject onPageFinished(), url: " + url);

        // Scripts are injected again after every finished load because each evaluation only
        // affects the current document.
        determineHeightByJs(view, url);
    }

    private void determineHeightByJs(final WebView view, final String url) {
        // This resource flag gates all injection, whatever the Settings say.
        if (AppContext.context().getResources().getBoolean(R.bool.inject_javascript_into_webviews)) {


            // NEW FUNCTION must be added to this list:

            List<String> js = new ArrayList<>();

            if (settings.checkHtmlHeight) {
                String setIframeHeight = getAssetAsString(IFRAME_HEIGHT_SCRIPT);
                // Fills the interval placeholder with the configured update interval; a missing
                // asset stays null.
                setIframeHeight = (setIframeHeight != null) ? setIframeHeight.replace("{{ intervalMs }}", "" + GlobalConfig.htmlWidgetHeightUpdateIntervalMs) : setIframeHeight;
                js.add(setIframeHeight);
            }

            if (settings.rewriteLinks) {
                js.add(getAssetAsString("html_widget/rewriteLinks.js"));
            }

            if (settings.affiliateLinks) {
                js.add(getAffiliateLinksScript());
            }

            // Scripts are evaluated in list order (height, then link rewriting, then affiliate
            // links); each callback only logs the result.
            for (String scriptString : js) {
                callJavascript(view, scriptString, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.debug("inject onPageFinished(), url: " + url + ", callback:" + value);
                    }
                });
            }
        }
    }

    /**
     * Reads the whole asset and decodes it as UTF-8; returns null and logs on IOException.
     */
    private String getAssetAsString(String filepath) {
        try {
            InputStream setIframeHeightStream = AppContext.context().getAssets().open(filepath);
            byte[] streamBytes = Util.stream2Bytes(setIframeHeightStream);
            return new String(streamBytes, "UTF-8");
        } catch (IOException e) {
            Log.error("Cannot get string from asset file: " + filepath, e);
            return null;
        }
    }

    /**
     * ####### AFFILIATE LINKS #######
     */
    private static final String AFFILIATE_LINKS_SCRIPT = "html_widget/affiliateLinks.js";
    /**
     * Initialized when the class loads, so the application context must already be available
     * before this class is first used.
     */
    private static final String AFFILIATE_LINKS_URL_EXPLANATION = AppContext.context().getString(R.string.url_sponsored_explanation);
    private static final String AFFILIATE_LINKS_URL_PLACEHOLDER = "AFFILIATE_LINKS_URL";
    /**
     * Static cache shared by all instances and filled once with the placeholder replaced. If the
     * asset fails to load it stays null and is tried again on the next call.
     */
    private static String affiliateLinksScript = null;

    private String getAffiliateLinksScript() {

        if (affiliateLinksScript == null) {
            affiliateLinksScript = getAssetAsString(AFFILIATE_LINKS_SCRIPT);
            if (affiliateLinksScript != null) {
                affiliateLinksScript = StringUtil.replace(affiliateLinksScript, AFFILIATE_LINKS_URL_PLACEHOLDER, AFFILIATE_LINKS_URL_EXPLANATION);
            }
        }

        return affiliateLinksScript;
    }

    /**
     * Static so other code can run scripts on any WebView; evaluateJavascript runs asynchronously
     * and delivers its result to the callback.
     */
    public static void callJavascript(WebView webView, String script, @Nullable ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    private static final String IFRAME_HEIGHT_SCRIPT = "html_widget/setIframeHeight.js";


    public void setOnWebViewHeightUpdatedInterface(OnWebViewHeightUpdatedInterface onWebViewHeightUpdatedInterface) {
        this.onWebViewHeightUpdatedInterface = onWebViewHeightUpdatedInterface;
    }

    /**
     * Fluent builder read by the client. Every flag starts off, and apart from affiliateLinks the
     * methods can only switch a flag on.
     */
    public static class Settings {

        /**
         * Null means the height goes to the WebView's parent and the WebView itself.
         */
        private View[] toSetUpdatedHeight;
        private boolean checkHtmlHeight;
        private boolean affiliateLinks;
        private boolean rewriteLinks;
        private boolean openLinksInExternalBrowser;
        private boolean openLinksInFullScreenWebView;
        private boolean ignoreClicks;

        public Settings checkHtmlHeight() {
            this.checkHtmlHeight = true;
            return this;
        }

        /**
         * The array is stored as given and used on every height message.
         */
        public Settings checkHtmlHeight(View[] toSetUpdatedHeight) {
            this.checkHtmlHeight = true;
            this.toSetUpdatedHeight = toSetUpdatedHeight;
            return this;
        }

        /**
         * The only setter that can also switch its flag off.
         */
        public Settings affiliateLinks(boolean open) {
            this.affiliateLinks = open;
            return this;
        }

        public Settings rewriteLinks() {
            this.rewriteLinks = true;
            return this;
        }

        public Settings openLinksInExternalBrowser() {
            this.openLinksInExternalBrowser = true;
            return this;
        }

        public Settings openLinksInFullScreenWebView() {
            this.openLinksInFullScreenWebView = true;
            return this;
        }

        public Settings ignoreClicks() {
            this.ignoreClicks = true;
            return this;
        }
    }

    @Override
    public void shouldOverrideNextUrlAndOpenExternally() {
        // Only stores a timestamp. Nothing resets it after use, so every URL that arrives within
        // the window opens externally.
        shouldOverrideNextUrlAsExternalTapAt = System.currentTimeMillis();
    }

    private boolean shouldOverrideNextUrlAsTapAndOpenExternally() {
        return (System.currentTimeMillis() - shouldOverrideNextUrlAsExternalTapAt < TAP_TO_LOAD_DELAY);
    }

    public void unbind() {
        unbound = true;
    }

    /**
     * Receives the raw height from the page after the target views' layout params have been
     * updated.
     */
    public interface OnWebViewHeightUpdatedInterface {
        void onWebViewHeightUpdated(int height);
    }
}
