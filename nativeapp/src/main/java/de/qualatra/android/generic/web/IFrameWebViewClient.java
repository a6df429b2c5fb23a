/*
 * JavaScript-injecting client for iframe content. When the injection is switched off in resources,
 * it still notifies a registered height listener each time a page finishes loading.
 */
package de.qualatra.android.generic.web;

import android.webkit.WebView;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.UiComponentContext;
import de.qualatra.android.generic.helpers.DeepLinkHelper;

public class IFrameWebViewClient extends JsInjectWebViewClient {

    public IFrameWebViewClient(Settings settings, UiComponentContext uiComponentContext, DeepLinkHelper deepLinkHelper) {
        super(settings, uiComponentContext, deepLinkHelper);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The height callback is skipped when no listener is registered.
        if (!AppContext.context().getResources().getBoolean(R.bool.inject_javascript_into_webviews)
                && null != onWebViewHeightUpdatedInterface) {
            // without injected javascript, report an unknown height (-1)
            onWebViewHeightUpdatedInterface.onWebViewHeightUpdated(-1);
        }
    }

}
