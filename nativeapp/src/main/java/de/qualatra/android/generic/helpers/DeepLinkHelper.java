/*
 * Resolves an activity's intent into in-app navigation. hasDeepLink first handles a widget-style
 * content-id extra; otherwise it takes a uri from the intent data or a "url"/"URL" extra.
 * deepLinkByUri then dispatches on the uri host to bookmarks, sections, privacy, settings, search,
 * app sharing, or an article type found by parseUriIntoTeaser. With showArticle false these paths
 * only answer whether a link is handled. With it true they call MainActivityInterface, and when
 * tracking they report to analytics and then clear the intent's uri and url extras so the link
 * runs once. Subclasses override protected hooks for bookmarks and named sections.
 */
package de.qualatra.android.generic.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.bookmarks.BookmarkDao;
import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.MainActivityOpenInterface;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.navigation.mainNavigationTabs.TabsFragmentPagerAdapter;
import de.velbefen.android.generic.util.IntentUtil;
import de.velbefen.android.generic.util.Log;

public class DeepLinkHelper {

    /**
     * Shared by the instance methods; deepLinkByUri and onDeepLinkProcessed read and change it, so
     * the first constructor or setIntent must set it before either runs.
     */
    protected Intent intent;

    protected final MainActivityInterface activityInterface;
    protected DeepLinkHelperListener deepLinkHelperListener;

    public DeepLinkHelper(MainActivityInterface activityInterface, Intent intent, DeepLinkHelperListener deepLinkHelperListener){
        setIntent(intent);
        this.activityInterface = activityInterface;
        this.deepLinkHelperListener = deepLinkHelperListener;
    }

    /**
     * Leaves intent and listener unset; hasDeepLink returns false until setIntent supplies an
     * intent.
     */
    public DeepLinkHelper(MainActivityInterface activityInterface){
        this.activityInterface = activityInterface;
    }

    public boolean hasDeepLink(Activity context, boolean showArticle) {
        if (intent == null) {
            return false;
        }

        // Content-id extras take priority over any uri, and the method returns true for them
        // whether or not showArticle is set.
        if (intent.hasExtra("extras_content_id")) {
            GujSectionEntry stage = new GujSectionEntry();

            stage.contentId = intent.getStringExtra("extras_content_id");
            stage.linkUrl = intent.getStringExtra("extras_link_url");

            String articleType = intent.getStringExtra("extras_article_type");

            // An absent type string leaves the entry's default type in place, as does a string
            // that getArticleType maps to null.
            GujSectionEntry.ArticleType type = articleType == null ? null : GujSectionEntry.getArticleType(articleType);

            if (type != null) {
                stage.articleType = type;
            }

            if (showArticle) {
                // remove the content id so it isn't opened again
                intent.removeExtra("extras_content_id");

                deepLinkHelperListener.onOpenWidgetItem(stage);
            }
            
            return true;
        } else {
            //checks if the message is from firebase
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("google.message_id")) {
                intent.putExtra("extras_is_from_push_notification", true);
            }

            // Always tracked, and articles open with push origin because fromDefault is false.
            return deepLinkByUri(context, getUri(intent), showArticle, true, false);
        }
    }

    /**
     * @param track Whether the deep link open should be tracked.
     * @param fromDefault True if the article is opened from the default flow, false if opened from a push.
     */
    public boolean deepLinkByUri(@Nullable Activity context, Uri uri, boolean showArticle, boolean track, boolean fromDefault) {
        // Read from the intent, so a push flag set by hasDeepLink or by the notification intent is
        // seen here.
        boolean isFromPushNotification = intent.getBooleanExtra("extras_is_from_push_notification", false);

        String path;

        // A push without a usable uri is still counted as opened, with a null url, before the
        // method gives up.
        if (uri == null) {
            if (isFromPushNotification && showArticle && track) {
                AppContext.ga().pushOpened(null);
            }
            return false;
        }

        Log.debug("received custom intent with host: " + uri.getHost() + ", path: " + uri.getPath());

        if (showArticle && track) {
            // deep link opened, so disable the Advert redirection
            AdvertUtil.advertClicked = false;

            // track deep ref if provided
            String referringPackageName = intent.getStringExtra("android.intent.extra.REFERRER_NAME");
            // A referrer extra takes precedence: a push that also carries one is reported only as
            // a referral, not as a push open.
            if (referringPackageName != null) {
                deepLinkHelperListener.onTrackAppReferrer(referringPackageName, uri.toString());
            } else {
                // still track the push opens if there is no referrer
                if (isFromPushNotification) {
                    AppContext.ga().pushOpened(uri.toString());
                }
            }
        }

        String host = uri.getHost();

        String mtUserId = null;

        // getQueryParameter throws on opaque uris such as "mailto:x", so the user id is simply
        // skipped for them.
        try {
            mtUserId = uri.getQueryParameter("mtuid");
        } catch (UnsupportedOperationException exception) {
            // opaque uris have no query parameters
        }

        if (!TextUtils.isEmpty(mtUserId)) {
            AppContext.ga().mobileUserId(mtUserId);
        }

        // Named hosts are matched before article types; for each of them, showArticle false turns
        // the branch into a no-op that still returns true.
        if ("reading_list".equals(host)) {
            path = uri.getPath();

            // For latest_article the method returns false when no bookmark exists, even with
            // showArticle false, and then skips the processed step.
            if (path != null && path.contains("latest_article")) {
                String media = BookmarkDao.findLatestRemoteId();
                if (media != null) {
                    if (showArticle) {
                        // Opens as a push-origin article whatever fromDefault says.
                        activityInterface.showArticle(new ArticleOpener.Builder()
                                    .setOpenedFrom(MainActivityOpenInterface.ArticleSelectedFrom.PUSH)
                                    .build(media));
                    }
                } else {
                    return false;
                }
            } else {
                if(showArticle) {
                    handleBookmarkSection(uri);
                }
            }
        } else if ("brigitte_shopping_card_201709".equals(host)) {
            if(showArticle) {
                GujMenuItem section = new GujMenuItem();
                section.type = GujMenuItem.Type.BSC;

                section.dataUrl = AppContext.context().getString(R.string.bsc_menu_item_data_url);

                showSection(uri, section);
            }
        } else if ("other".equals(host)) {
            if(showArticle) {
                // The module config decides what the "other" host does, and it may receive a null
                // activity.
                AppContext.modConfig().handleDeeplinkedOtherHost(context, uri);
            }
        } else if ("privacy".equals(host)) {
            if(showArticle) {
                activityInterface.openMenuItemByType(GujMenuItem.Type.PRIVACY);
            }
        } else if ("system_app_settings".equals(host)) {
            if (showArticle) {
                IntentUtil.showSystemApplicationSettings(context);
            }
        } else if ("shareapp".equals(host)) {
            if (showArticle) {
                de.qualatra.android.generic.util.IntentUtil.recommendApp(context);
            }
        } else if ("search".equals(host)) {
            if (showArticle) {
                activityInterface.showFragment(false, false, null, null, TabsFragmentPagerAdapter.NavigationFragment.SEARCH, true, null);
            }
        } else {
            // Any other host must map to an article type and yield a non-empty path from
            // AppContext.link(); otherwise the link counts as unhandled.
            GujSectionEntry.ArticleType articleType = parseUriIntoTeaser(uri);

            if (articleType == null) {
                // no type found, dont handle url
                return false;
            }

            path = AppContext.link().handleUriPath(uri.getPath(), articleType);

            if (path == null || path.isEmpty()) {
                Log.debug("deepLink - path is null");
                // path cant be empty
                return false;
            }

            Log.debug("deepLink - article type is " + articleType);

            if (showArticle) {
                if (articleType == GujSectionEntry.ArticleType.CATEGORY) {
                    GujMenuItem section = new GujMenuItem();
                    section.type = GujMenuItem.Type.CATEGORY;
                    section.dataUrl = path;

                    showSection(uri, section);
                } else if (articleType == GujSectionEntry.ArticleType.EXTERNAL_LINK) {
                    // For external links the path becomes the tail of the desktop site URL built
                    // in getSectionEntry.
                    GujSectionEntry entry = getSectionEntry(articleType, path);

                    Log.debug("deepLink - open external article, url: " + entry.linkUrl);

                    showExternalArticle(entry);
                } else {
                    GujSectionEntry entry = getSectionEntry(articleType, path);

                    Log.debug("deepLink - open article detail, id: " + entry.contentId);

                    showArticle(entry, fromDefault);
                }
            }
        }

        // Reached only for handled links; the early returns above leave the intent's uri and
        // extras in place.
        if(showArticle && track) {
            onDeepLinkProcessed(isFromPushNotification, uri);
        }

        return true;
    }

    /**
     * Notifies the listener and tracks the campaign, using the push headline extra, before the
     * data uri and the url extras are cleared.
     */
    protected final void onDeepLinkProcessed(boolean isFromPushNotification, Uri uri) {
        deepLinkHelperListener.onDeepLinkProcessed(isFromPushNotification);

        String headline = intent.getStringExtra("extras_push_headline");
        AppContext.ga().trackCampaignSourceDeeplink(isFromPushNotification, uri, headline);

        // clear the data so the deep link isn't handled again
        intent.setData(null);
        // With the data and both url keys removed, a later getUri returns null, so hasDeepLink no
        // longer finds this link.
        intent.removeExtra("url");
        intent.removeExtra("URL");
    }

    /**
     * The origin and both flags follow fromDefault: a push open passes PUSH with true, true, and a
     * default open passes DEFAULT with false, false.
     */
    protected void showArticle(GujSectionEntry entry, boolean fromDefault) {
        activityInterface.showArticle(new ArticleOpener.Builder()
                .setOpenedFrom(fromDefault ? MainActivityOpenInterface.ArticleSelectedFrom.DEFAULT : MainActivityOpenInterface.ArticleSelectedFrom.PUSH)
                .build(
                    entry.getSource(),
                    entry.articleType,
                    !fromDefault,
                    !fromDefault,
                    null)
        );
    }

    /**
     * Static so the push service can build entries too. The path doubles as content id, and only
     * EXTERNAL_LINK gets a linkUrl: path "a/b" gives desktop_site_url followed by "/a/b".
     */
    public static GujSectionEntry getSectionEntry(GujSectionEntry.ArticleType articleType, String path) {
        GujSectionEntry entry = new GujSectionEntry();
        entry.articleType = articleType;
        entry.contentId = path;

        if (articleType == GujSectionEntry.ArticleType.EXTERNAL_LINK) {
            entry.linkUrl = AppContext.context().getString(R.string.desktop_site_url) + "/" + path;
        }

        return entry;
    }

    /**
     * The default ignores the uri and opens the bookmark list; a subclass can read the uri to
     * choose what to show.
     */
    protected void handleBookmarkSection(@NonNull Uri uri) {
        activityInterface.showBookmarksFragment(null, null);
    }

    /**
     * Empty by default, so a section uri with a name parameter shows nothing unless a subclass
     * overrides this.
     */
    protected void showSectionByName(@NonNull Uri uri, @NonNull GujMenuItem section, @NonNull String name) {
        // do sth. in app modules
    }

    private void showSection(@NonNull Uri uri, @NonNull GujMenuItem section) {
        // A name query parameter routes to the hook; without one the section opens directly
        // through the activity.
        String name = uri.getQueryParameter("name");
        if (name != null) {
            showSectionByName(uri, section, name);
        } else {
            activityInterface.showSection(section.getSource(), section, true, null, null);
        }
    }

    private void showExternalArticle(GujSectionEntry entry) {
        activityInterface.showExternalArticle(entry);
    }

    /**
     * Replaces the intent that hasDeepLink, deepLinkByUri and onDeepLinkProcessed read.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Parses a {@link Uri} and tries to find out the type of it via {@link GujSectionEntry.ArticleType}.
     *
     * @param uri is the {@link Uri} to parse. Can be null.
     * @return Returns null if nothing can be found, {@link GujSectionEntry.ArticleType} otherwise.
     */
    public static GujSectionEntry.ArticleType parseUriIntoTeaser(Uri uri) {
        if (uri != null) {
            String host = uri.getHost();

            // Hosts map one to one except "image_gallery" and "gallery", which both give
            // PHOTO_SHOW; the comparison is case-sensitive.
            if ("article".equals(host)) {
                return GujSectionEntry.ArticleType.STANDARD;
            } else if ("image_gallery".equals(host) || "gallery".equals(host)) {
                return GujSectionEntry.ArticleType.PHOTO_SHOW;
            } else if ("video".equals(host)) {
                return GujSectionEntry.ArticleType.VIDEO;
            } else if ("external".equals(host)) {
                return GujSectionEntry.ArticleType.EXTERNAL_LINK;
            }else if("quiz".equals(host)){
                return GujSectionEntry.ArticleType.QUIZ;
            } else if ("index".equals(host)) {
                return GujSectionEntry.ArticleType.CATEGORY;
            } else if ("recipe".equals(host)) {
                return GujSectionEntry.ArticleType.RECIPE;
            } else {
                Log.debug("DeepLinkHelper: not correct type");

                return null;
            }

        }

        return null;
    }

    private static Uri getUri(Intent intent) {
        // The intent's data uri wins; the url extras are read only when it is null, and an empty
        // url gives no uri.
        Uri uri = intent.getData();

        if (uri == null) {
            String url = getUrl(intent);

            if (!TextUtils.isEmpty(url)) {
                // push messages can contain urls
                uri = Uri.parse(url);
            }
        }

        return uri;
    }

    private static String getUrl(Intent intent) {
        // A present "url" key is returned even if its value is null or empty, so "URL" is then not
        // consulted.
        if (intent.hasExtra("url")) {
            return intent.getStringExtra("url");
        }

        if (intent.hasExtra("URL")) {
            return intent.getStringExtra("URL");
        }

        return null;
    }

    /**
     * Callbacks to the hosting screen: a widget content-id entry to open, an app referrer to
     * track, and the end of each tracked, handled deep link.
     */
    public interface DeepLinkHelperListener {
        void onOpenWidgetItem(GujSectionEntry entry);

        void onTrackAppReferrer(String refferer, String url);

        void onDeepLinkProcessed(boolean isFromPushNotification);
    }

}
