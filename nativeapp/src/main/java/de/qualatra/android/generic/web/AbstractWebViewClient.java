package de.qualatra.android.generic.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.util.IntentUtil;
import de.qualatra.android.generic.util.ShareUtil;
import de.velbefen.android.generic.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AbstractWebViewClient extends WebViewClient {

    /**
     * Null or empty turns off all Playbuzz share handling.
     */
    private String playbuzzSharingUrl;

    public void setPlaybuzzSharingUrl(String playbuzzSharingUrl) {
        this.playbuzzSharingUrl = playbuzzSharingUrl;
    }

    /**
     * Returns true when the click was consumed, so the caller should not load url. Returns false
     * for unmatched urls or when sharing is off. For example, "sms:123" with a MESSAGES service
     * shares playbuzzSharingUrl to that app and returns true.
     */
    boolean handlePlayBuzzClick(WebView view, String url) {
        if (!TextUtils.isEmpty(playbuzzSharingUrl)) {
            Context context = view.getContext();
            // Kept undecoded for the browser call, since only the prefix tests use the decoded
            // form.
            String rawUrl = url;
            try {
                // Decoded before the prefix checks so that encoded links still match. If decoding
                // fails, the error is logged and the raw url is used.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.error(e);
            }
            if (url.startsWith("https://www.pinterest.com")
                    || url.startsWith("https://www.facebook.com")
                    || url.startsWith("https://www.twitter.com")
                    || url.startsWith("https://plus.google.com")
                    || url.startsWith("https://www.tumblr.com")
                    || url.startsWith("https://www.reddit.com")
                    || url.startsWith("https://www.vk.com")) {
                // Social sites open the clicked url itself in the browser, not playbuzzSharingUrl.
                shareViaBrowser(context, rawUrl);
                return true;
            } else if (url.startsWith("whatsapp://")) {
                // If no WhatsApp service is found, the general share sheet still receives
                // playbuzzSharingUrl, so the click is consumed either way.
                if (!shareNatively(context, ShareUtil.DefaultApplication.WHATSAPP)) {
                    shareViaGeneralIntent(context, playbuzzSharingUrl);
                }
                return true;
            } else if (url.startsWith("sms:")) {
                if (!shareNatively(context, ShareUtil.DefaultApplication.MESSAGES)) {
                    shareViaGeneralIntent(context, playbuzzSharingUrl);
                }
                return true;
            }
        }
        return false;
    }

    private boolean shareNatively(Context context, ShareUtil.DefaultApplication defaultApp) {
        // Uses the first service whose defaultApp matches. Returns false when none matches.
        for (ShareUtil.ShareService shareService : ShareUtil.INSTANCE.getDefaultServices(999)) {
            if (shareService.defaultApp == defaultApp) {
                // The shared text is always playbuzzSharingUrl, never the clicked url, and
                // defaultApp.isEmail() is passed through.
                IntentUtil.shareDirectlyTo3rdPartyApp(context, shareService.resolveInfo, null, playbuzzSharingUrl,
                        GA.ShareSource.WEBVIEW, defaultApp.isEmail());
                return true;
            }
        }
        return false;
    }


    private void shareViaBrowser(Context context, String url) {
        de.velbefen.android.generic.util.IntentUtil.browser(context, url, null);

    }


    private void shareViaGeneralIntent(Context context, String url) {
        // Shares url with GA.ShareSource.WEBVIEW as the source, the same source that shareNatively
        // reports.
        IntentUtil.share(context, url, null, null, GA.ShareSource.WEBVIEW, null);
    }
}
