/*
 * Decides whether the web view activity keeps opening a mimic fragment, based on the URL in the
 * "extras_url" intent extra.
 */
package de.qualatra.base.brigitte;

import de.qualatra.android.generic.WebViewActivity;

public class BrigitteWebViewActivity extends WebViewActivity {

    @Override
    protected void handleMimicBehaviour() {
        // Only a pending mimic opening is re-checked; if the flag is already false, nothing
        // changes.
        if (openingMimicFragment) {
            String extrasUrl = getIntent().getStringExtra("extras_url");
            // Without a URL extra, the base behaviour decides.
            if (extrasUrl == null) {
                super.handleMimicBehaviour();
            } else if (extrasUrl.contains(getString(de.qualatra.android.generic.R.string.mobile_website_url_protocolless)) ||
                            extrasUrl.contains("www.magazine.example") ||
                            extrasUrl.contains("friends.magazine.example")) {
                // For the mobile website host or one of the two listed hosts, the mimic fragment
                // stays on and the slide-in-from-right transition is applied.
                openingMimicFragment = true;
                overridePendingTransition(de.qualatra.android.generic.R.anim.slide_in_right,
                        de.qualatra.android.generic.R.anim.slide_out_left);
            } else {
                // Any other URL turns the mimic opening off and uses the default transition.
                openingMimicFragment = false;
            }
        }
    }
}
