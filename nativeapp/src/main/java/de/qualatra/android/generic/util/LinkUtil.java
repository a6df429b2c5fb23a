package de.qualatra.android.generic.util;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.Staging;
import de.qualatra.android.generic.context.Staging.UrlType;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.GujSectionEntry.ArticleType;
import de.qualatra.android.generic.model.GujSectionEntry.Type;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.Detail;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.velbefen.android.generic.ui.UnderlineSpan;
import de.velbefen.android.generic.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p/>
 * Base class for parsing and resolving URLs and performing actions connected to
 * them.<br/>
 * TODO: this class could be separated into 'LinkUtil' for parsing and resolving
 * URLs and other classes for performing actions connected to these URLs (e.g.
 * 'IntentUtil' or 'TrackingUtil').
 * </p>
 * <p/>
 * This abstract class provides some methods to extract own content IDs, section
 * paths and URLs from article and section entries.<br/>
 * Furthermore some methods help resolving URLs and translate them into internal
 * actions or appendix URL-params for the mweb.
 * </p>
 */
public abstract class LinkUtil {

    protected final int resolvedHyperlinkColor;
    protected final String detailUrl;
    private String mWebCssStyledDiv = null;

    /**
     * Creates a new LinkUtil object.
     */
    public LinkUtil() {
        // Resolved once per instance: staging wins, otherwise the release detail URL is used, and
        // the dev flag is not consulted here. getContentTrackingUrl formats this value.
        this.detailUrl = AppContext.isStaging() ? Staging.getUrl(UrlType.DETAIL) : AppContext.context().getString(R.string.url_detail);
        this.resolvedHyperlinkColor = AppContext.modConfig().getHyperlinkColor();
    }

    /**
     * Returns the article URL for the delivered contentID
     *
     * @param contentId
     * @return
     */
    public final String getArticleDetailAbsoluteUrl(final String contentId) {
        // Re-resolved on every call and, unlike the field, honours the dev flag. The chosen string
        // is a format with one %s for the content id.
        final String detailUrl = AppContext.isStaging() ? Staging.getUrl(UrlType.DETAIL) : AppContext.context().getString(
                AppContext.isDev() ? R.string.url_dev_detail : R.string.url_detail);
        return String.format(detailUrl, contentId);
    }

    /**
     * @param item
     * @return
     */
    public String getMenuItemSrc(final GujMenuItem item) {
        // Never returns null: a null item, a null type or a missing source all yield "".
        String output = null;
        if (item != null && item.type != null) {
            switch (item.type) {
                // Content types are addressed by their content id; every other type uses its data
                // URL.
                case ARTICLE:
                case GALLERY:
                case VIDEO:
                case QUIZ:
                    output = item.contentId;
                    break;
                default:
                    output = item.dataUrl;
                    break;
            }
        }
        return output == null ? "" : output;
    }

    /**
     * @param entry
     * @return
     */
    public String getSectionEntrySrc(final GujSectionEntry entry) {
        // Returns "" for a null entry or when no matching source field is set.
        String output = "";
        if (entry == null) {
            return output;
        }
        // Embedded and external entries prefer linkUrl, falling back to src only when linkUrl is
        // null or empty.
        if (entry.type == Type.IFRAME || entry.articleType == ArticleType.EXTERNAL_LINK) {
            if (!TextUtils.isEmpty(entry.linkUrl)) {
                output = entry.linkUrl;
            } else if (entry.src != null) {
                output = entry.src;
            }
        } else if (entry.articleType == ArticleType.BROWSER) {
            output = entry.getLinkUrl();
        } else if (entry.contentId != null) {
            output = entry.contentId;
        }
        return output;
    }

    /**
     * A null dataUrl on either side yields false, so two items without URLs never match. Both
     * items must be non-null.
     */
    public boolean matchArticleSrc(final GujMenuItem item1, final GujMenuItem item2) {
        return item1.dataUrl != null && item2.dataUrl != null && item1.dataUrl.equalsIgnoreCase(item2.dataUrl);
    }

    /**
     * Same as {@link #getSectionEntrySrc(GujSectionEntry)}.
     *
     * @param entry
     * @return
     */
    public String getItemDetailSrc(final GujSectionEntry entry) {
        return getSectionEntrySrc(entry);
    }

    /**
     * Returns the content id for the linked article or an empty string if it is not defined.
     *
     * @param input
     * @return
     */
    public String getItemDetailSrc(final ItemDetailLinkInterface input) {
        // Returns "" rather than null when the input or its content id is missing.
        String output = "";
        if (input != null) {
            if (input.getContentId() != null) {
                output = input.getContentId();
            }
        }
        return output;
    }

    /**
     * @param item
     * @return
     */
    public String getTeaserSrc(final VerticalScrollItemInterface item) {
        String output = "";
        if (item != null) {
            if (item.getContentId() != null) {
                output = item.getContentId();
            }
        }
        return output;
    }

    /**
     * @param content
     * @return
     */
    public String getUrlFromArticleContent(ArticleDetailContent content) {
        // The content must be non-null.
        return content.contentId;
    }

    public String getContentTrackingUrl(DetailInterface content) {
        // Returns null when there is no content, so callers must handle a missing tracking URL.
        String output = null;
        if (content != null) {
            if (content.getContent() != null) {
                output = String.format(detailUrl, content.getContentId());
            }
        }
        return output;
    }

    public abstract String getTrackingContentType(Detail detail);

    /**
     * By default no URL counts as external. Overriding this changes isBookmarkExternal and
     * getSharingUrlFromTeaser.
     */
    public boolean isExternal(final String url) {
        return false;
    }

    /**
     * The entry must be non-null. Browser and external-link entries count as external whatever the
     * URL is.
     */
    public boolean isBookmarkExternal(final String url, final GujSectionEntry entry) {
        final boolean isInUrlNotBrowser = entry.articleType == ArticleType.BROWSER || entry.articleType == ArticleType.EXTERNAL_LINK
                || isExternal(url);
        return isInUrlNotBrowser;
    }

    public String parseContentIdFromLink(final String link) {
        // Matches a slash, the shortest run of non-whitespace, then 7 or 8 digits, any one
        // character and "html". For example, "/politik/artikel-1234567.html" yields "1234567". The
        // link must be non-null, or Pattern.matcher throws.
        final String regex = "/\\S*?([0-9]{7,8}).html";
        final Matcher matcher = Pattern.compile(regex).matcher(link);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    /**
     * Parses the HTML string and removes the underlines of the contained links, colouring them instead.
     * <p/>
     * If custom tags or custom-links are needed, {@link ParsingUtil} should be
     * considered.
     *
     * @param htmlString
     * @return
     */
    public Spannable fromHtml(final String htmlString) {
        return fromHtml(htmlString, false);
    }

    public Spannable fromHtml(final String htmlString, final boolean isEncoded) {

        final String stringToFormat;
        // A null input is logged and rendered as an empty Spannable, so callers never get null
        // back.
        if (htmlString == null) {
            Log.error("LinkUtil: HTML String-to-parse is null");
            stringToFormat = "";
        } else {
            stringToFormat = htmlString;
        }

        final Spanned sp = Html.fromHtml(stringToFormat);
        // Link underlines are replaced by the configured hyperlink colour.
        return UnderlineSpan.removeUnderlines(sp, resolvedHyperlinkColor, 0);
    }

    public Spannable colorLinks(CharSequence charSequence) {

        final CharSequence stringToFormat;
        // A null input is logged and treated as empty.
        if (charSequence == null) {
            Log.error("LinkUtil: charsequence-to-color-links is null");
            stringToFormat = "";
        } else {
            stringToFormat = charSequence;
        }

        return UnderlineSpan.removeUnderlines(stringToFormat, resolvedHyperlinkColor, 0);
    }

    /**
     * Returns true if links inside HTML-text views should be displayed as bold or false if otherwise.
     *
     * @return
     */
    protected boolean htmlLinksInBold() {
        return false;
    }

    /**
     * Returns the hex color code for links inside HTML.
     *
     * @param forHoverOrActive true if hover/active color should be returned, false otherwise
     * @return
     */
    protected abstract String getHtmlLinkCssColor(boolean forHoverOrActive);

    @NonNull
    private String getmWebCssStyledOpeningDiv() {

        // Built once per instance on first use. Later changes to the link colours or to
        // htmlLinksInBold are not picked up.
        if (mWebCssStyledDiv == null) {
            String linkColor = getHtmlLinkCssColor(false);
            String hoverColor = getHtmlLinkCssColor(true);
            // Opens a div and a style block but leaves the div open; applyMwebWidgetCssStyle
            // appends the closing tag. Link and visited share one colour, and hover and active
            // share the other.
            mWebCssStyledDiv = "<div>" +
                    "<style>" +
                    String.format(" a { text-decoration: none; font-weight: %s;}" +
                            " a:link { color: %s; }" +
                            " a:visited { color: %s; }" +
                            " a:hover { color: %s; }" +
                            " a:active { color: %s; }",
                            htmlLinksInBold() ? "bold" : "normal", linkColor, linkColor, hoverColor, hoverColor) +
                    " html, body, table, tr, td, ul, li { margin: 0; padding: 0; font: 400 15px 'sternMetric bold', Helvetica, Arial, Sans-serif; }" +
                    " body { padding: 0 10px 25px 10px; color: #151515; }" +
                    " table { padding: 0 0 10px 0; overflow: hidden; width: 100%; border-collapse: collapse; }" +
                    " tr td { padding: 10px 5px; }" +
                    " tr:first-child td { padding-top: 10px; }" +
                    " tr:nth-child(odd) { background-color: #f2f2f2; }" +
                    " ul { padding: 0 0 10px 20px; overflow: hidden; }" +
                    " li { margin-left: 20px; margin-top: 15px; }" +
                    " ul li:first-child { margin-top: 10px; }" +
                    "</style>";
        }
        return mWebCssStyledDiv;
    }

    /**
     * Adds some custom CSS wrapped inside a div to the html code.
     *
     * @param rawHtml
     * @return
     */
    public final String applyMwebWidgetCssStyle(final String rawHtml) {
        // A null rawHtml is concatenated as the text "null".
        return this.getmWebCssStyledOpeningDiv() + rawHtml + "</div>";
    }

    /**
     * Per default links inside text elements are opened in the generic web view activity.<br/>
     * Optionally this method can be overwritten to handle links differently.
     *
     * @param context
     * @param url
     * @param isInternal
     */
    public void handleLinkInsideTextElement(final Context context, final String url, final boolean isInternal) {
        IntentUtil.startGenericWebViewActivity(context, url, isInternal);
    }

    /**
     * Some teasers deliver a desktop site link that should be directly used as sharing link. If this is the case, this method can be overwritten
     * and the simple <i>link</i> is returned.<br/>
     * The default implementation will create a link consisting of the desktop site domain and the <i>link</i> parameter of the teaser.
     *
     * @param context
     * @param teaser
     * @return
     */
    public String getSharingUrlFromTeaser(final Context context, final GujSectionEntry teaser) {
        // Browser and external links are shared unchanged. Anything else is treated as a path and
        // prefixed with the desktop site domain.
        if (teaser.articleType == ArticleType.BROWSER || isExternal(teaser.linkUrl)) {
            return teaser.linkUrl;
        } else {
            return context.getString(R.string.desktop_site_url) + teaser.linkUrl;
        }
    }

    /**
     * Returns the base url from which sections will be requested for the current flavour.
     *
     * @return
     */
    public static String getSectionBaseUrl() {
        final Context context = AppContext.context();
        // Staging takes precedence over the dev flag.
        return AppContext.isStaging() ? Staging.getUrl(UrlType.FEED) : context.getString(AppContext.isDev() ? R.string.url_dev_section
                : R.string.url_section);
    }

    public String fixUrl(final String rawUrl) {
        String url = rawUrl;
        // Skipped when the marker is already present, so the parameter is never appended twice.
        // rawUrl must be non-null.
        if (!url.contains("has_appbrowser=1")) {
            final String stDomain = "https?:\\/\\/.?[^\\/]*(news-site\\.example|people-site\\.example|m\\.lifestyle-site\\.example)+";
            final Matcher matcher = Pattern.compile(stDomain).matcher(url);
            if (matcher.find()) {
                // Uri.Builder adds "&" instead of "?" when a query already exists.
                final Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                uriBuilder.appendQueryParameter("has_appbrowser", "1");
                url = uriBuilder.toString();
                Log.debug("web change url: " + url);
            }
        }
        return url;
    }

    public String fixScheme(final String rawUrl) {
        return rawUrl;
    }

    /**
     * Allows subclasses to adapt the hierarchical URI-path of a link. The default implementation returns the path unchanged.
     *
     * @param path         - the raw link for the hierarchical URI-path
     * @param defaultType  - the found default {@link ArticleType} matching the section-enumeration
     * @return
     */
    public String handleUriPath(final String path, final ArticleType defaultType) {
        return path;
    }

    /**
     * Default type-resolution for links: links starting with "http" become external links, links ending with "/" become
     * categories and all other links become standard articles.
     *
     * @param linkUrl
     * @return - null in case the passed link is empty, a GujSectionEntry including the defined link and matching
     * {@link de.qualatra.android.generic.model.GujSectionEntry.ArticleType} otherwise.
     */
    public GujSectionEntry recognizeLink(final String linkUrl) {
        GujSectionEntry redirectEntry = null;

        // A null or empty link yields null.
        if (TextUtils.isEmpty(linkUrl)) {
            return redirectEntry;
        }

        // The http check runs first, so an absolute URL ending in "/" stays external rather than
        // becoming a category. For example, "/sport/" becomes a category and "12345" becomes a
        // standard article.
        if (linkUrl.startsWith("http")) {
            redirectEntry = new GujSectionEntry(ArticleType.EXTERNAL_LINK);
            redirectEntry.linkUrl = linkUrl;
        } else if (linkUrl.endsWith("/")) {
            redirectEntry = new GujSectionEntry(ArticleType.CATEGORY);
            redirectEntry.linkUrl = linkUrl;
        } else {
            redirectEntry = new GujSectionEntry(ArticleType.STANDARD);
            // The raw link is stored as both content id and link URL.
            redirectEntry.contentId = linkUrl;
            redirectEntry.linkUrl = linkUrl;
        }

        return redirectEntry;
    }

    public GujSectionEntry recognizeLinkV2(final String linkUrl) {
        GujSectionEntry redirectEntry = null;

        // Empty input falls through and returns null. The order is: absolute URL, then a
        // recognisable content id, then a leading slash. Any other link also yields null, unlike
        // recognizeLink.
        if (TextUtils.isEmpty(linkUrl)) {
        } else if (linkUrl.startsWith("http")) {
            redirectEntry = new GujSectionEntry(ArticleType.EXTERNAL_LINK);
            redirectEntry.linkUrl = linkUrl;
        } else if (!TextUtils.isEmpty(parseContentIdFromLink(linkUrl))) {
            redirectEntry = new GujSectionEntry(ArticleType.STANDARD);
            // The whole link is stored as the content id, not the digits parsed from it.
            redirectEntry.contentId = linkUrl;
            redirectEntry.linkUrl = linkUrl;
        } else if (linkUrl.startsWith("/")) {
            redirectEntry = new GujSectionEntry(ArticleType.CATEGORY);
            redirectEntry.linkUrl = linkUrl;
        }

        return redirectEntry;
    }

    public interface ItemDetailLinkInterface {
        ArticleType getArticleType();

        String getLinkUrl();

        String getContentId();
    }
}
