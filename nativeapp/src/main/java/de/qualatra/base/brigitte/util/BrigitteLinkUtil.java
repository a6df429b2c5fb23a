/*
 * Adapts the generic link handling to this site. It picks which field supplies the URL for menu
 * items, section entries, details and teasers, and falls back to an empty string or null when that
 * field is absent. It also builds tracking URLs and content types, and colours HTML links without
 * underlines. Paths are given a leading slash, and paths with no letters get a .json suffix. Links
 * inside text go to a mail app for mailto, or are rewritten from the relative prefix to the
 * desktop site URL before the base class handles them.
 */
package de.qualatra.base.brigitte.util;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;

import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.Detail;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.util.LinkUtil;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteArticleDetail;
import de.velbefen.android.generic.ui.UnderlineSpan;
import de.velbefen.android.generic.util.IntentUtil;
import de.velbefen.android.generic.util.Log;

/**
 * Util class to handle urls for different content types provided by the
 * GuJ api.
 * 
 */
public class BrigitteLinkUtil extends LinkUtil {

    @Override
    protected String getHtmlLinkCssColor(boolean isWidget) {
        // The same colour is returned whether or not the link is in a widget.
        return "#ef3631";
    }

    @Override
    public String getMenuItemSrc(GujMenuItem item) {
        return item != null && item.dataUrl != null ? item.dataUrl : "";
    }

    @Override
    public String getSectionEntrySrc(GujSectionEntry item) {
        if (item != null) {
            // IFRAME entries provide source url instead of linkUrl
            if (item.type == GujSectionEntry.Type.IFRAME) {
                // IFRAME entries supply their URL in src instead of linkUrl.
                return item.src;
            } else {
                return item.linkUrl;
            }
        }
        return null;
    }

    @Override
    public String getItemDetailSrc(ItemDetailLinkInterface item) {
        if (item != null) {
            if (item.getLinkUrl() != null) {
                return item.getLinkUrl();

            }
            // A missing linkUrl yields an empty string; the error is logged only when a content id
            // is known to identify the article.
            if (item.getContentId() != null) {
                Log.error("BrigitteLinkUtil: linkUrl is NULL! for article with id: "
                        + item.getContentId());
            }
        }
        return "";
    }

    @Override
    public String getTeaserSrc(VerticalScrollItemInterface item) {
        return item != null && item.getLinkUrl() != null ? item.getLinkUrl() : "";
    }

    @Override
    public String getUrlFromArticleContent(final ArticleDetailContent content) {
        // Unlike the other getters, content is dereferenced without a null check, so it must not
        // be null.
        return content.linkUrl;
    }

    @Override
    public String getContentTrackingUrl(DetailInterface item) {
        // detailUrl is a format string whose placeholder is filled with the link URL; null is
        // returned when the item or its link is absent.
        return item != null && item.getLinkUrl() != null ? String.format(
                detailUrl, item.getLinkUrl()) : null;
    }

    @Override
    public String getTrackingContentType(final Detail item) {
        // The subtype of a BrigitteArticleDetail takes precedence. Failing that, the first value
        // of the article type is used, and null is returned when neither exists.
        final String subtype = item instanceof BrigitteArticleDetail ? ((BrigitteArticleDetail) item).subtype
                : null;
        return subtype == null ? item.getArticleType() != null ? item
                .getArticleType().getValues()[0] : null : subtype;
    }

    @Override
    public boolean isExternal(final String url) {
        // The "http" prefix also matches "https" URLs. Relative paths and null count as internal.
        return url != null && url.startsWith("http");
    }
    
    @Override
    public Spannable fromHtml(String source) {
        // A null source is replaced by an empty string and logged, so parsing never receives null.
        if (source == null) {
            source = "";
            Log.error("LinkUtil: HTML String-to-parse is null");
        }
        return UnderlineSpan.removeUnderlines(Html.fromHtml(source),
                resolvedHyperlinkColor, 0);
    }


    @Override
    public Spannable colorLinks(CharSequence source) {
        if (source == null) {
            source = "";
            Log.error("LinkUtil: charSequence-to-color-links is null");
        }
        return UnderlineSpan.removeUnderlines(source,
                resolvedHyperlinkColor, 0);
    }

    /**
     * Removes our site url from ABSOLUTE url, so we get only the page id or the
     * URI for the page (relative).
     * 
     * @param absoluteUrl
     *            the absolute url
     * @return the relative url
     */
    public static String getLinkFromAbsoluteUrl(String absoluteUrl) {
        if (absoluteUrl.contains("http://www.brigitte.de")) {
            absoluteUrl = absoluteUrl.replace("http://www.brigitte.de", "");

        } else if (absoluteUrl.contains("https://www.brigitte.de")) {
            absoluteUrl = absoluteUrl.replace("https://www.brigitte.de", "");

        } else {
            int idx = absoluteUrl.indexOf("brigitte.de");
            if (idx > -1) {
                absoluteUrl = absoluteUrl.substring(idx
                        + "brigitte.de".length());

            }
        }
        return absoluteUrl;

    }


    @Override
    public String parseContentIdFromLink(final String link) {
        String id = super.parseContentIdFromLink(link);
        // Ensures a leading slash, e.g. "123" becomes "/123"; null passes through.
        if (id != null && id.startsWith("/") == false) {
            id = "/" + id;
        }
        return id;
    }

    @Override
    public void handleLinkInsideTextElement(final Context context, String link, final boolean isWidget) {

        // link must not be null. Every "mailto:" occurrence is stripped and the remainder is
        // handed to the mail intent.
        if (link.startsWith("mailto:")) {
            IntentUtil.mail(context, "", "", context
                            .getString(R.string.pick_mail_app),
                    link.replace("mailto:", ""));
        } else {
            final String relativeUrl = AppContext.context().getString(
                    R.string.relative_url_prefix);
            // Only a link that starts with the prefix is rewritten, but replace swaps every
            // occurrence of the prefix in it.
            if (link.startsWith(relativeUrl)) {
                link = link.replace(
                        relativeUrl,
                        AppContext.context().getString(R.string.desktop_site_url));

            }

            super.handleLinkInsideTextElement(context, link, isWidget);
        }

    }

    @Override
    public String handleUriPath(String path, GujSectionEntry.ArticleType articleType) {
        // Both null and empty paths map to the site root "/".
        if (TextUtils.isEmpty(path)) {
            return "/";
        }
        // For example, "12345" becomes "12345.json" and then "/12345.json". Because only letters
        // are rejected, "12-3" counts as a number too.
        if (isNumber(path)) {
            path += ".json";
        }

        // path is non-empty here, so charAt(0) cannot fail.
        if (path.charAt(0) != '/') {
            path = "/" + path;

        }
        return path;
    }

    // true for a non-empty path that contains no letters
    private boolean isNumber(String uriPath) {

        if (uriPath == null || uriPath.length() < 1) {
            return false;
        }

        // Any letter rejects the path; digits, punctuation and other characters are allowed.
        for (int i = 0; i < uriPath.length(); i++) {
            if (Character.isLetter(uriPath.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
