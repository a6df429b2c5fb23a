/*
 * Turns app tracking calls into debug log lines: public methods map each call to a category,
 * action and label for event(), or to a kind, name and detail values for view(). Both helpers
 * return early while disallowed is set. disallowed is first read from the app preferences and
 * later changed through disallow(). Two pieces of state carry over between calls: the gallery
 * caption, sent only by galleryCaptionAndSend, and the canTrackNextView flag, which marks and
 * clears the next view that gets logged.
 */
package de.qualatra.android.generic.tracking;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.model.GujSection;
import de.qualatra.android.generic.model.itemDetail.Detail;
import de.qualatra.android.generic.model.itemDetail.TagItem;
import de.velbefen.android.generic.util.Log;

import java.util.List;

/**
 * Analytics tracker of the app (stand-in for the analytics back end): every event and view is
 * written to the log, nothing is sent over the network. While the user has disallowed tracking,
 * nothing is recorded.
 */
public class GA {

    /**
     * Events of the app navigation: taps on buttons and links, swipes and hardware keys.
     */
    public enum NavigationEvent {
        /**
         * The navigation methods log a constant's name() as the event action, so renaming a
         * constant changes the logged text.
         */
        BUTTON_ACTION_BAR_BACK,
        BUTTON_ACTION_BAR_LOGO,
        BUTTON_ACTION_BAR_READING_LIST,
        BUTTON_CLOSE,
        BUTTON_GALLERY_BACK,
        BUTTON_HARDKEY_BACK,
        CAPTION_TAPPED,
        CLICKED_ARTICLE,
        CLICKED_AUTHOR_PROFILE,
        CLICKED_COOKING_BOOK_BUTTON_IN_RECIPE,
        CLICKED_COOKING_BOOK_TAB,
        CLICKED_EXTERNAL_ARTICLE,
        CLICKED_EXTERNAL_BROWSER_CONTENT,
        CLICKED_HERO_TEASER,
        CLICKED_LINK_IN_ARTICLE,
        CLICKED_LINK_IN_LINKLIST,
        CLICKED_MAP_ON_DETAIL,
        CLICKED_MAP_ON_INDEX,
        CLICKED_READING_LIST_TAB,
        CLICKED_RECIPE_BUTTON_IN_IMAGE_SLIDER,
        CLICKED_RELATED,
        CLICKED_SHOPPING_DAYS_ONBOARDING,
        CLICKED_SHOPPING_INFO,
        CLICKED_SPONSOR_SECTION_IN_NAVDRAWER,
        CLICKED_SPONSOR_SECTION_ON_INDEXPAGE,
        CLICKED_SUBSECTION_ON_INDEXPAGE,
        CLICKED_TAG_IN_ARTICLE,
        CLICKED_TEXT_SLIDER_TEASER,
        ERROR_IN_ARTICLE,
        ERROR_IN_INDEXPAGE,
        GALLERY_FROM_IMAGE_SLIDER,
        GALLERY_TEASER_IN_ARTICLE,
        IFRAME_FULLSCREEN_IN_BROWSER,
        IMGUR_IN_BROWSER,
        INSET_IMAGE_CLICKED,
        MENU_DRAWER,
        MENU_TAB,
        OPEN_SETTINGS,
        PINTEREST_IN_BROWSER,
        PULL_TO_REFRESH_SECTION,
        ROTATION,
        SEARCH,
        SOCIAL_WIDGET_IN_BROWSER,
        SWIPE_DOWN,
        SWIPE_UP,
        TEASER_GALLERY_SWIPE,
        TEASER_GALLERY_TAP,
        TWITTER_IN_BROWSER,
        VIDEO_TEASER_IN_ARTICLE,
        WIDGET_NEXT,
        WIDGET_PREV
    }

    /**
     * Navigation event with the kind of action, the kind of link, the page element holding it
     * (optional) and the kind of page it happened on.
     */
    public static class ExtendedNavEvent {

        /**
         * With a single constant, every extended event currently logs TAP as its first field.
         */
        public enum Action {
            TAP
        }

        public enum LinkType {
            HERO_TEASER,
            IMAGE_SLIDER_IMAGE,
            MENU_CATEGORY,
            PLAY_VIDEO,
            SEARCH,
            SEARCH_SUGGESTION
        }

        public enum Element {
            MENU,
            RELATED_TEASERS,
            TAB
        }

        public enum Location {
            ARTICLE,
            IMAGE_SLIDER,
            INDEXPAGE,
            SEARCHPAGE
        }

        public final Action action;
        public final LinkType linkType;
        public final Element element;
        public final Location location;

        /**
         * Leaves element null, which toString prints as an empty field.
         */
        public ExtendedNavEvent(Action action, LinkType linkType, Location location) {
            this(action, linkType, null, location);
        }

        public ExtendedNavEvent(Action action, LinkType linkType, Element element, Location location) {
            this.action = action;
            this.linkType = linkType;
            this.element = element;
            this.location = location;
        }

        @Override
        public String toString() {
            // For example, new ExtendedNavEvent(TAP, HERO_TEASER, INDEXPAGE) gives
            // "TAP|HERO_TEASER||INDEXPAGE". The fixed four-field layout keeps positions stable
            // whether or not an element is set.
            return action + "|" + linkType + "|" + (element == null ? "" : element) + "|" + location;
        }
    }

    /**
     * Actions around the shopping card.
     */
    public enum BSCAction {
        ACTIVATE_CODE_DETAIL,
        ACTIVATE_CODE_INDEX,
        CARD_IN_FS,
        MAP_CLUSTER_CLICKED,
        MAP_FROM_DETAIL,
        MAP_FROM_INDEX,
        MAP_MARKER_CLICKED,
        ONBOARDING,
        OPEN_ESHOP,
        PURCHASE_FROM_DETAIL,
        PURCHASE_FROM_INDEX
    }

    /**
     * Where a bookmark was saved from.
     */
    public enum BookmarkSource {
        ARTICLE_ACTION_BAR,
        ARTICLE_RECIPE_BUTTON,
        PUSH,
        TEASER
    }

    /**
     * Caption state of the gallery image being looked at.
     */
    public enum GalleryCaption {
        WITHOUT_CAPTION,
        WITH_CAPTION,
        WITH_FULLSCREEN_CAPTION
    }

    /**
     * Menu items that are deep links into app functions.
     */
    public enum MenuDeepLink {
        PUSH_SETTINGS,
        RATE_APP,
        RECOMMEND_APP
    }

    /**
     * Steps of a video pre-roll.
     */
    public enum PrerollEvent {
        FINISH,
        FULLSCREEN,
        START,
        TIMEOUT
    }

    /**
     * Where a share was started from.
     */
    public enum ShareSource {
        ACTION_BAR,
        BRIGITTE_TEASER_SHARE,
        CONTEXT_MENU,
        GALLERY,
        PUSH,
        SOCIAL_BAR,
        WEBVIEW
    }

    /**
     * Kinds of screens that are no article or section; the value is the screen name.
     */
    public enum Type {
        /**
         * getValue() is passed to view() as both the kind and the name of the screen.
         */
        GALLERY("gallery"),
        MENU("menu"),
        WEB("web");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Video playback events.
     */
    public enum VideoEvent {
        END,
        PAUSE,
        PLAY,
        START
    }

    /**
     * True means the user opted out; event() and view() then write nothing.
     */
    private boolean disallowed;

    /**
     * Nothing in this class assigns a new value, so getAdvertisingId returns this initial value.
     */
    private String advertisingId = "";

    /**
     * Caption state last reported for the gallery, sent with the next gallery event.
     */
    private GalleryCaption galleryCaption;

    /**
     * Set by setCanTrackNextView, logged with (and cleared by) the next view.
     */
    private boolean canTrackNextView;

    public GA(Context context) {
        // If the preferences are not yet available, tracking starts out allowed. It becomes
        // disallowed only when stored preferences exist and report tracking as not allowed.
        this.disallowed = AppContext.prefs() != null && !AppContext.prefs().isAllowedTracking();
    }

    /**
     * The label is optional. For example, navigation(BUTTON_CLOSE, "article") logs "GA - event -
     * navigation | BUTTON_CLOSE | article", and a null label drops the last " | " part.
     */
    private void event(String category, String action, Object label) {
        if (disallowed) {
            return;
        }
        Log.debug("GA - event - " + category + " | " + action + (label == null ? "" : " | " + label));
    }

    /**
     * Each detail is appended with a " | " separator through StringBuilder.append(Object), so a
     * null detail shows up as "null". With no details, only kind and name are logged, as in "GA -
     * view - reading list | bookmarks".
     */
    private void view(String kind, String name, Object... details) {
        if (disallowed) {
            return;
        }
        StringBuilder sb = new StringBuilder("GA - view - ").append(kind).append(" | ").append(name);
        for (Object detail : details) {
            sb.append(" | ").append(detail);
        }
        // The forced flag is consumed only by a view that actually gets logged. While tracking is
        // disallowed, view() returns before this point, so the flag stays set for the first view
        // logged after tracking is allowed again.
        if (canTrackNextView) {
            sb.append(" | forced");
            canTrackNextView = false;
        }
        Log.debug(sb.toString());
    }

    /**
     * Looks up the advertising id. There is no attribution SDK here, so the id stays empty.
     */
    public void getGoogleIdFromAdjust() {
        Log.debug("GA - no advertising id source, the advertising id stays empty");
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * @param disallow true when the user has opted out of tracking
     */
    public void disallow(boolean disallow, Activity activity) {
        Log.debug("GA - tracking " + (disallow ? "disallowed" : "allowed"));
        // Takes effect on the next call; nothing already logged is undone, and pending state such
        // as canTrackNextView or galleryCaption is kept.
        this.disallowed = disallow;
    }

    public void setCanTrackNextView() {
        // It stays true until the next view() call that gets past the disallowed check.
        canTrackNextView = true;
    }

    public void navigation(NavigationEvent event, String source) {
        // event must not be null, because its name() is read directly.
        event("navigation", event.name(), source);
    }

    public void navigation(NavigationEvent event, String source, String target) {
        // Source and target are joined with an arrow; a null on either side prints as "null".
        event("navigation", event.name(), source + " -> " + target);
    }

    public void navigationExtended(ExtendedNavEvent event) {
        if (event != null) {
            // The whole encoded event goes in the action slot with no label, so it logs as
            // "navigation extended | TAP|...".
            event("navigation extended", event.toString(), null);
        }
    }

    public void trackArticleView(String contentType, String contentCategory, String contentId, String trackableName,
                                 String url, String categoryId, String adZone, String specialName,
                                 Detail.Tracking tracking, List<GujSection.Head.Crumb> breadcrumbs, List<TagItem> tags) {
        // Breadcrumbs and tags are reduced to their sizes, and null lists count as 0. A null
        // tracking object adds a "null" detail in place of the static title.
        view("article", trackableName, contentType, contentCategory, contentId, url, categoryId, adZone, specialName,
             tracking == null ? null : tracking.staticTitle, breadcrumbs == null ? 0 : breadcrumbs.size(),
             tags == null ? 0 : tags.size());
    }

    public void trackSectionView(String title, String contentType, String url, String categoryId, String adZone,
                                 String specialName, List<GujSection.Head.Crumb> breadcrumbs, int page) {
        // page is logged last, after the breadcrumb count.
        view("section", title, contentType, url, categoryId, adZone, specialName,
             breadcrumbs == null ? 0 : breadcrumbs.size(), page);
    }

    public void trackView(String contentType, String contentCategory, String contentId, String name, String url) {
        // The content type becomes the view kind, so these views are grouped by that value and not
        // by a fixed kind.
        view(contentType, name, contentCategory, contentId, url);
    }

    public void trackReadingListView() {
        // Shares the "reading list" kind with trackCookBookView; the name tells bookmarks and
        // cookbook apart.
        view("reading list", "bookmarks");
    }

    public void trackCookBookView() {
        view("reading list", "cookbook");
    }

    public void search(String query, String sourceTab, boolean isPopularString) {
        // For example, search("pasta", "recipes", true) logs the label "pasta (popular)".
        event("search", sourceTab, query + (isPopularString ? " (popular)" : ""));
    }

    public void share(String target, String subject, ShareSource source) {
        // A null source yields a null action, which is printed as "null" in the log line.
        event("share", source == null ? null : source.name(), target + " | " + subject);
    }

    public void readingListAddArticle(String trackableName, BookmarkSource source, boolean isRecipe) {
        // isRecipe selects the category. A null source leaves the action as "add " with nothing
        // after it.
        event(isRecipe ? "cookbook" : "reading list", "add " + (source == null ? "" : source.name()), trackableName);
    }

    public void externalLinkInArticle(String url) {
        event("external link", "article", url);
    }

    public void video(VideoEvent event, String trackableName) {
        event("video", event.name(), trackableName);
    }

    public void preRoll(PrerollEvent event) {
        event("preroll", event.name(), null);
    }

    public void zoom(boolean zoomed) {
        event("gallery", zoomed ? "zoom in" : "zoom out", null);
    }

    public void orientation(int orientation) {
        // The raw int is logged as a number and not mapped to a name.
        event("orientation", String.valueOf(orientation), null);
    }

    public void galleryCaption(GalleryCaption caption) {
        // Only stores the state; it is logged later by galleryCaptionAndSend.
        this.galleryCaption = caption;
    }

    /**
     * Stores the caption state and sends it with a gallery view.
     *
     * @return true if the gallery view was sent
     */
    public boolean galleryCaptionAndSend(GalleryCaption caption) {
        // The caption is stored before the disallowed check, so it is kept even when nothing is
        // sent.
        galleryCaption(caption);
        // The early return gives the false result; view() would otherwise skip logging without
        // telling the caller.
        if (disallowed) {
            return false;
        }
        // Logs a line such as "gallery | gallery | WITH_CAPTION", using the stored field, which
        // was just set to caption.
        view(Type.GALLERY.getValue(), Type.GALLERY.getValue(), galleryCaption);
        return true;
    }

    public void clearGalleryTrackingInfo() {
        // After this, a later galleryCaptionAndSend reports whatever caption it is given.
        galleryCaption = null;
    }

    public void imageSliderPercentageSeen(int percentage) {
        // For example, 75 is logged with the label "75%".
        event("image slider", "seen", percentage + "%");
    }

    public void fontSizeChanged(boolean bigger, int percentage) {
        event("font size", bigger ? "bigger" : "smaller", percentage + "%");
    }

    public void colourMode(boolean inverted) {
        event("colour mode", inverted ? "inverted" : "normal", null);
    }

    public void autoPlay(boolean autoPlay) {
        event("video autoplay", String.valueOf(autoPlay), null);
    }

    public void connectionType(String connectionType) {
        event("connection", connectionType, null);
    }

    public void installReferrer(String referrer) {
        event("install", "referrer", referrer);
    }

    public void mobileUserId(String mobileUserId) {
        event("mobile user id", mobileUserId, null);
    }

    public void pushOpened(String url) {
        event("push", "opened", url);
    }

    /**
     * A deep link opened by another app.
     */
    public void appReferrer(String referrer, String url) {
        event("deeplink", "referrer " + referrer, url);
    }

    public void trackCampaignSourceDeeplink(boolean isFromPushNotification, Uri uri, String headline) {
        // String.valueOf lets a null uri be logged as "null" without failing.
        event(isFromPushNotification ? "push campaign" : "deeplink campaign", String.valueOf(uri), headline);
    }

    public void trackMenuDeepLink(MenuDeepLink menuDeepLink) {
        // menuDeepLink must not be null, because its name() is read.
        event("menu deeplink", menuDeepLink.name(), null);
    }

    public void menuUrlFirebase(String menuUrl, boolean isDefault) {
        // isDefault tells apart the fallback menu url from one delivered by remote config; both
        // share the "remote config" category.
        event("remote config", isDefault ? "default menu url" : "menu url", menuUrl);
    }

    public void remoteConfigKeysAndValues(String keysAndValues) {
        event("remote config", "values", keysAndValues);
    }

    public void trackOptOutDisplayed() {
        event("opt out", "displayed", null);
    }

    public void trackBSCAction(BSCAction action) {
        // action must not be null, because its name() is read.
        event("shopping card", action.name(), null);
    }

    public void bscSubscription(boolean subscribed) {
        // The boolean is logged as the label text "true" or "false".
        event("shopping card", "subscription", String.valueOf(subscribed));
    }

    public void bscPurchase() {
        event("shopping card", "purchase", null);
    }

    public void bscCodeActivation() {
        event("shopping card", "code activation", null);
    }

    public void widgetAdded() {
        event("widget", "added", null);
    }

    public void widgetRemoved() {
        event("widget", "removed", null);
    }
}
