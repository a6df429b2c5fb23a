/*
 * Shows a section entry in an embedded ScrollEagerWebView, by default loading a URL derived from
 * the entry. bindData runs a fixed chain of protected hooks (getEntryValue, entryValueRight,
 * fixEntryValue, setWebViewByEntryValue, loadEntryValue), which subclasses override to change
 * where the content comes from. The holder remembers the position and orientation of its last
 * load. Rebinding the same position in the same orientation skips the reload and only restores the
 * height reported by the injected JavaScript client. Touch handling is then chosen from the source
 * text.
 */
package de.qualatra.android.generic.adapters.sectionHolders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.qualatra.android.generic.DetailFragmentViewHelperAbstract;
import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.GlideRequests;
import de.qualatra.android.generic.helpers.DeepLinkHelper;
import de.qualatra.android.generic.interfaces.InvertableLayoutInterface;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.qualatra.android.generic.web.JsInjectWebViewClient;
import de.qualatra.android.generic.web.ScrollEagerWebView;
import de.velbefen.android.generic.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;

public class RowHolderIframe extends AbstractRowHolder {

    /**
     * Found in createView, configured once by setUpWebView, and reused by every bind.
     */
    protected ScrollEagerWebView web;

    /**
     * -1 forces the next bind to load; it is the initial value and is set again after an invalid
     * entry.
     */
    private int loadedPosition = -1;

    /**
     * Orientation at the last load; a change forces a reload even at the same position.
     */
    private boolean loadedOrientationLandscape;

    /**
     * Last height reported by the web view client's callback; 0 means unknown. It is reset on
     * every fresh load and reapplied when a reload is skipped.
     */
    private int webViewHeight;

    /**
     * Held weakly so the holder does not keep the recycler view alive; get() may return null.
     */
    private WeakReference<EnhancedRecyclerView> recycler;

    /**
     * Source of the last load; being non-null on a fresh load means earlier content must be
     * cleared first.
     */
    private String entryValue;

    private final DeepLinkHelper deepLinkHelper;

    /**
     * Replaced on every fresh load, and the previous client is unbound before its successor is
     * created.
     */
    private JsInjectWebViewClient jsInjectWebViewClient;

    public RowHolderIframe(View rowView, DeepLinkHelper mDeepLinkHelper, EnhancedRecyclerView recycler) {
        super(rowView);
        this.deepLinkHelper = mDeepLinkHelper;
        this.recycler = new WeakReference<>(recycler);
    }

    protected String getEntryValue(GujSectionEntry item) {
        return AppContext.link().getSectionEntrySrc(item);
    }

    protected boolean entryValueRight(String entryValue) {
        if (TextUtils.isEmpty(entryValue)) {
            Log.error("RowHolderIframe: URL is empty.");
            return false;
        }
        return true;
    }

    protected String fixEntryValue(String entryValue) {
        final String fixedLink = AppContext.link().fixUrl(entryValue);
        // Falls back to the unmodified value when fixUrl returns null.
        if(fixedLink != null) {
            return fixedLink;
        }
        return entryValue;
    }

    protected void setWebViewByEntryValue(String entryValue, GujSectionEntry item) {
        // Twitter widgets are shown with a wide viewport and overview mode
        boolean isTwitterWidget = entryValue.contains("twitter");
        // The match is a case-sensitive substring test anywhere in the source.
        web.getSettings().setUseWideViewPort(isTwitterWidget);
        web.getSettings().setLoadWithOverviewMode(isTwitterWidget);
    }

    @Override
    public void bindData(Activity activity, GlideRequests requestManager, List<GujSectionEntry> item, SectionAdapter.RowHelper helper, final SectionAdapter.OnSectionItemClickListener clickListener, int position) {
        // True only when a fresh load replaces earlier content; it triggers requestLayout at the
        // end.
        boolean reloadExpanded = false;
        GujSectionEntry entry = item.get(0);

        // Sizing runs before validation, so an invalid entry still resizes the view.
        setDimensions(web, entry);

        // If the Url or html content (section) is not valid, clear the web view.
        String src = getEntryValue(entry);
        // An empty source leaves without touching the touch handling or the remembered
        // orientation.
        if(!entryValueRight(src)) {
            clearWebView();
            Log.error("Url or Html is not valid, clear web view, url: " + src);
            // An invalid entry resets loadedPosition, so a later valid bind at
            // the same position still loads.
            loadedPosition = -1;
            return;
        }

        src = fixEntryValue(src);
        setWebViewByEntryValue(src, entry);

        // Set on every bind, whether or not the content is reloaded.
        web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Example: bound at position 3 in portrait, then rebound at 3 in portrait, the reload is
        // skipped; rebound at 3 after rotating, it reloads.
        if (loadedPosition != position || loadedOrientationLandscape != AppContext.isLandscape()) {
            if(jsInjectWebViewClient != null) {
                jsInjectWebViewClient.unbind();
            }
            jsInjectWebViewClient = new JsInjectWebViewClient(activity, deepLinkHelper);
            jsInjectWebViewClient.getSettings().rewriteLinks();
            // The callback only stores the height; it is applied on a later bind that skips the
            // reload.
            jsInjectWebViewClient.setOnWebViewHeightUpdatedInterface(new JsInjectWebViewClient.OnWebViewHeightUpdatedInterface() {
                @Override
                public void onWebViewHeightUpdated(int newHeight) {
                    webViewHeight = newHeight;
                }
            });
            web.setWebViewClient(jsInjectWebViewClient);
            // Inject js to measure the html height only when the entry has no height.
            if(entry.height != 0) {
                Log.debug("iframe - not inject js - class: " + System.identityHashCode(web));
                jsInjectWebViewClient.checkHtmlHeight(false);
            }
            else {
                Log.debug("iframe - inject js - class: " + System.identityHashCode(web));
                jsInjectWebViewClient.getSettings().checkHtmlHeight();
            }
            // Cleared so a height measured for the previous content is not restored for the new
            // one.
            webViewHeight = 0;

            reloadExpanded = entryValue != null;
            if (reloadExpanded) {
                clearWebView();
            }
            loadEntryValue(src);
            // Substring match; the full source is handed to the client as the sharing URL.
            if(src.contains("playbuzz")) {
                jsInjectWebViewClient.setPlaybuzzSharingUrl(src);
            }
            entryValue = src;
        } else {
            // Same content already loaded: restore the measured height
            if (webViewHeight != 0) {
                // A null LayoutParams leaves the height unchanged.
                ViewGroup.LayoutParams layoutParams = web.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = webViewHeight;
                }
            }
        }
        // Updated on both branches, so the next bind compares against this one.
        loadedPosition = position;
        loadedOrientationLandscape = AppContext.isLandscape();
        boolean tracdelight = src.contains("tracdelight");
        web.setIsTracdelight(tracdelight);
        if (tracdelight) {
            web.setOnTouchListener(null);
            // The activity must implement MainActivityInterface, otherwise this cast throws
            // ClassCastException.
            web.setLockableViewPager(((MainActivityInterface)activity).getViewPager())
                    .setEnhancedRecyclerView(recycler.get());
        } else if (src.startsWith("http")) {
            Log.debug("iframe - http: "+src+" - class: " + System.identityHashCode(web));
            if (!DetailFragmentViewHelperAbstract.webViewSpecialHandlingForVideoStreamServices(src, web, activity)) {
                web.setOnTouchListener(null);
            }
        } else {
            web.setOnTouchListener(null);
        }
        // Applied on every bind for every kind of source.
        web.setIsOnlyConfirmedTapAllowed(true);
        Log.debug("iframe ------------------------------------------------------------");
        if (reloadExpanded) {
            web.requestLayout();
        }
    }

    private void clearWebView() {
        web.clearView();
        // Loading about:blank drops the previous page before new content or on an invalid entry.
        web.loadUrl("about:blank");
        web.destroyDrawingCache();
    }

    protected void loadEntryValue(String src) {
        web.loadUrl(src);
    }

    protected void setDimensions(WebView web, GujSectionEntry item) {
        // With a positive height, the width fills the parent and the height comes from
        // getIframeHeight. Otherwise the width is the entry's or the viewport's, and the height is
        // two thirds after integer division: 1000 gives 333 * 2 = 666.
        if (item.height > 0) {
            int height = item.getIframeHeight(viewPortWidth);
            web.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            web.getLayoutParams().height = height;
        } else {
            int width = item.width != 0 ? item.width : viewPortWidth;
            web.getLayoutParams().width = width;
            web.getLayoutParams().height = width / 3 * 2;
        }
        web.requestLayout();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setUpWebView(WebView web) {
        // JavaScript, database and DOM storage are enabled, caching is off and the vertical
        // scrollbar is hidden; this is set once per holder.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDatabaseEnabled(true);
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        web.getSettings().setDomStorageEnabled(true);
        web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        web.setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void createView(ViewGroup rowView) {
        // The layout must contain a ScrollEagerWebView with id web, or the cast fails.
        web = (ScrollEagerWebView) root.findViewById(R.id.web);
        setUpWebView(web);
    }

    @Override
    protected void refreshState() {
        if (root != null && root instanceof InvertableLayoutInterface) {
            boolean isInvertedColoursMode = AppContext.isInInvertedColoursMode();
            ((InvertableLayoutInterface) root).invertColours(isInvertedColoursMode);
        }
    }

    public static int getLayoutResId() {
        return R.layout.list_section_iframe;
    }

}
