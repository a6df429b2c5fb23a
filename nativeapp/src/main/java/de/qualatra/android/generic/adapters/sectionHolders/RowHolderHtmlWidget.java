/*
 * Reuses the iframe row's web-view flow but feeds it the entry's raw HTML instead of a URL. Each
 * hook that RowHolderIframe.bindData calls is overridden: the value comes from contentHtml, empty
 * content is rejected, nothing is rewritten, and wide viewport and overview mode are switched off.
 * Loading wraps the HTML in an asset template and passes the result to loadDataWithBaseURL.
 */
package de.qualatra.android.generic.adapters.sectionHolders;

import android.text.TextUtils;
import android.view.View;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.helpers.DeepLinkHelper;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.ui.view.EnhancedRecyclerView;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.util.Util;

import java.io.InputStream;

/**
 * This row holder shows the html source (contentHtml) in an iframe layout.
 */
public class RowHolderHtmlWidget extends RowHolderIframe {

    public RowHolderHtmlWidget(View rowView, DeepLinkHelper deepLinkHelper, EnhancedRecyclerView recyclerView) {
        super(rowView, deepLinkHelper, recyclerView);
    }

    /**
     * The html content is used as is.
     */
    @Override
    protected String fixEntryValue(String contentHtml) {
        return contentHtml;
    }

    @Override
    protected String getEntryValue(GujSectionEntry item) {
        return item.contentHtml;
    }

    @Override
    protected boolean entryValueRight(String contentHtml) {
        if (TextUtils.isEmpty(contentHtml)) {
            // Returning false makes the parent's bindData clear the web view and reset its loaded
            // position.
            Log.error("RowHolderHtmlWidget: html content is empty.");
            return false;
        }
        return true;
    }

    @Override
    protected void setWebViewByEntryValue(String contentHtml, GujSectionEntry item) {
        // Both settings are turned off on every bind, whereas the parent turns them on for sources
        // containing "twitter"; the item is not consulted.
        web.getSettings().setUseWideViewPort(false);
        web.getSettings().setLoadWithOverviewMode(false);
    }

    @Override
    protected void loadEntryValue(String contentHtml) {
        // A null base URL makes the WebView use about:blank as the page origin.
        web.loadDataWithBaseURL(null, matryoshkasifyHtmlContent(contentHtml), "text/html", "UTF-8", null);
    }

    /**
     * Embeds the html content into the html widget template from the assets.
     */
    public static String matryoshkasifyHtmlContent(String sectionContentHtml) {
        try {
            // The template is read from the assets on every call; nothing is cached.
            InputStream htmlStream = AppContext.context().getResources().getAssets().open("html_widget/template.html");
            byte[] htmlTemplate = Util.stream2Bytes(htmlStream);
            // String.replace substitutes every occurrence of the literal "{%s}" in the template.
            return new String(htmlTemplate, "UTF-8").replace("{%s}", sectionContentHtml);
        } catch (Exception e) {
            // Any failure while reading or decoding is logged, and the method then returns null.
            Log.error("Cannot open assets html widget template.", e);
        }
        return null;
    }
}
