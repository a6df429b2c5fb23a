/*
 * WebView client that intercepts link navigation, shows a toast when a page finishes loading
 * without a network connection, and can push a tracking opt-in or opt-out into the page. Links are
 * tried in order: mailto goes to the mail chooser, then handlePlayBuzzClick, then non-http schemes
 * go to an ACTION_VIEW intent, then AppContext.link().fixUrl. Returning false lets the WebView
 * load the URL itself.
 */
package de.qualatra.android.generic.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.velbefen.android.generic.receivers.NetworkStateReceiver;
import de.velbefen.android.generic.util.IntentUtil;
import de.velbefen.android.generic.util.Log;

/**
 * WebViewClient that also handles link clicks
 */
public abstract class AbstractLinkHandlingWebClient extends AbstractWebViewClient {

    private final static String JS_PARAM_IN =
            "In";
    private final static String JS_PARAM_OUT = "Out";
    /**
     * The %s placeholder gets In or Out, so the page's mediator module receives optIn:all or
     * optOut:all behind a requirejs check and the page reloads.
     */
    private final static String JAVASCRIPT_OPT_IN_OUT =
            " if (requirejs) { requirejs(['mediator'], function(m) { " +
                    "m.trigger('opt%s:all'); window.location.reload() }); };";

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.debug("web shouldOverrideUrlLoading: " + url);
        if (url.startsWith("mailto:")) {
            String[] recipients = new String[]{};
            // Recipients sit between the scheme colon and the first question mark, separated by
            // semicolons. mailto:a;b?subject=Hi yields two recipients, while mailto:?subject=Hi
            // yields an empty part and no recipients.
            String tmpEmail = url.split("[:?]")[1];
            if (!TextUtils.isEmpty(tmpEmail)) {
                recipients = tmpEmail.split(";");
            }
            // The scheme is swapped for an https base only so that Uri can read subject and body
            // as query parameters.
            Uri uri = Uri.parse(url.replace("mailto:", "https://google.com/"));
            IntentUtil.mail(view.getContext(), uri.getQueryParameter("subject"), uri.getQueryParameter("body"),
                    view.getContext().getString(R.string.app_chooser_email),
                    recipients);
            return true;
        }
        if (handlePlayBuzzClick(view, url)) {
            return true;
        }
        String scheme = Uri.parse(url).getScheme();
        if (!scheme.equals("http") && !scheme.equals("https")) {
            // for non-http links, url has to be passed to intent
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                ((Activity) view.getContext()).startActivity(i);
                return true;
            } catch (ActivityNotFoundException e) {
                if (scheme.equals("market")) {
                    Uri uri = Uri.parse(url);
                    view.loadUrl("https://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                    return true;
                }
            }
        }
        String urlToLoad = AppContext.link().fixUrl(url);
        if (null != urlToLoad) {
            view.loadUrl(urlToLoad);
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!NetworkStateReceiver.isConnected()) {
            onNoConnection();
        }
    }

    public void injectOptInOutScript(WebView view, boolean trackingEnabled) {
        JsInjectWebViewClient.callJavascript(view, String.format(JAVASCRIPT_OPT_IN_OUT,
                trackingEnabled ? JS_PARAM_IN : JS_PARAM_OUT), null);
    }

    private void onNoConnection() {
        Toast.makeText(AppContext.context(), R.string.err_connection, Toast.LENGTH_LONG).show();
    }

}
