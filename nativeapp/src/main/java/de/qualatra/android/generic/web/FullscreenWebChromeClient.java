/*
 * Chrome client that shows a page's fullscreen view inside a given container and hides the toolbar
 * while it is shown. When the page leaves fullscreen, it empties and hides the container and
 * restores the toolbar.
 */
package de.qualatra.android.generic.web;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import de.qualatra.android.generic.interfaces.ToolbarHandlingInterface;

public class FullscreenWebChromeClient extends WebChromeClient {

    private ToolbarHandlingInterface toolbar;
    private ViewGroup fullscreenContainer;

    public FullscreenWebChromeClient(ToolbarHandlingInterface toolbar, ViewGroup fullscreenContainer) {
        this.toolbar = toolbar;
        this.fullscreenContainer = fullscreenContainer;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        fullscreenContainer.addView(view);
        fullscreenContainer.setVisibility(View.VISIBLE);
        toolbar.hideToolbar(true);
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        fullscreenContainer.removeAllViews();
        fullscreenContainer.setVisibility(View.GONE);
        toolbar.showToolbar(false);
        super.onHideCustomView();
    }

    /**
     * Drops both references. Both custom-view handlers use these fields, so call this only when no
     * further fullscreen callbacks are expected.
     */
    public void clear() {
        fullscreenContainer = null;
        toolbar = null;
    }
}
