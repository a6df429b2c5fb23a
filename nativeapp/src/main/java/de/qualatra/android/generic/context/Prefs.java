/*
 * Keeps the app's persistent settings and counters in one SharedPreferences file, and turns raw
 * stored values into defaults, enums and URLs for the rest of the app. Construction first derives
 * the in-memory rate-prompt flag from the stored rating state, version and time. It then zeroes
 * the session count if the stored monthly reset point has passed, so the rate methods rely on the
 * constructor having run. Read articles flow through onArticleRead into a stored count that
 * canShowRateAppDialog compares with its threshold, and onRateDialogResult restarts that cycle.
 * Staging URL reads chain from a stored override to a live default: MENU may use a time-limited
 * stored menu URL, and DETAIL is built from the FEED URL plus a configured suffix. String lists
 * are kept as JSON array text, while string sets use the file's own set support.
 */
package de.qualatra.android.generic.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.Staging.UrlType;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Wraps one private SharedPreferences file holding settings, staging overrides, widget sizes,
 * purchase flags and rate-app bookkeeping. Every getter reads afresh and every setter commits with
 * apply(). Written values are visible to later reads at once, while the disk write happens in the
 * background. Renaming any key string below orphans values already stored under the old name.
 */
public class Prefs {

    /**
     * Sixty days in milliseconds: 2 * 30 * 24 * 3600 * 1000 = 5,184,000,000. The int partial
     * product 5,184,000 fits. The trailing long literal makes the last multiplication long, which
     * is needed because the result exceeds the int maximum of about 2.147 billion.
     */
    private static final long          RATE_CAN_SHOW_AGAIN_INTERVAL = 2 * 30
                                                                       * 24
                                                                       * 3600
                                                                       * 1000l;
                                                                       /**
                                                                        * Opens the preferences file on every access. Some
                                                                        * getters use AppContext.context() for resources
                                                                        * instead.
                                                                        */
                                                                       private Context             context;
                                                                       /**
                                                                        * Name of the single preferences file. Every key
                                                                        * below lives in it, and getAll() and
                                                                        * logAllKeyValuePairs() expose all of them.
                                                                        */
                                                                       private static final String SHARED_PREFS                                    = "STERN_PREFS";
                                                                       /**
                                                                        * Boolean written by setAllowedTracking and read by
                                                                        * isAllowedTracking.
                                                                        */
                                                                       private static final String PREF_ALLOW_TRACKING                             = "pref_allow_tracking";
                                                                       /**
                                                                        * Boolean that isFirstLaunch both reads and writes;
                                                                        * no other method here touches it.
                                                                        */
                                                                       private static final String PREF_FIRST_LAUNCH                               = "pref_first_launch";
                                                                       /**
                                                                        * Boolean shared by the three magazine-code methods;
                                                                        * hasValidMagazineCode reads it with a false
                                                                        * default.
                                                                        */
                                                                       private static final String PREF_HAS_VALID_MAGAZINE_CODE                    = "PREF_HAS_VALID_MAGAZINE_CODE";
                                                                       /**
                                                                        * Holds a string set of purchased product ids, not a
                                                                        * boolean; the purchase methods read it with
                                                                        * getStringSet and write it with putStringSet.
                                                                        */
                                                                       private static final String PREF_IS_IN_APP_PURCHASE_PURCHASED              = "PREF_IS_IN_APP_PURCHASE_PURCHASED";
                                                                       /**
                                                                        * Holds the step from 0 to 4 that setTextSize
                                                                        * checks; the percentage derived from it is not
                                                                        * stored in the file.
                                                                        */
                                                                       private static final String PREF_TEXT_SIZE                                  = "pref_detail_text_size";
                                                                       /**
                                                                        * Boolean for the inverted colour mode; only the two
                                                                        * protected colour-mode methods use it.
                                                                        */
                                                                       private static final String PREF_INVERTED_COLOURS_MODE                      = "pref_colour_mode";
                                                                       /**
                                                                        * Holds a PushState code as an int;
                                                                        * getPushNotificationsState maps it back to the
                                                                        * enum.
                                                                        */
                                                                       private static final String PREF_PUSH_STATE                                 = "pref_push_status";
                                                                       /**
                                                                        * One string managed by getRecentShares and
                                                                        * setRecentShares; this class never parses it.
                                                                        */
                                                                       private static final String PREF_RECENTLY_USED_SHARING_SERVICES             = "pre_recently_used_sharing_services";
                                                                       /**
                                                                        * Holds the popular search strings as JSON array
                                                                        * text, written by putStringList and read by
                                                                        * getStringList.
                                                                        */
                                                                       private static final String PREF_SEARCH_MOST_POPULAR_STRINGS                = "PREF_SEARCH_MOST_POPULAR_STRINGS";
                                                                       /**
                                                                        * Prefix only. The widget id is appended to make one
                                                                        * key per widget, so widget 42 uses
                                                                        * "pref_widget_height_42". The value stored there is
                                                                        * the cell count handled by the widget methods.
                                                                        */
                                                                       private static final String PREF_WIDGET_HEIGHT                              = "pref_widget_height_";
                                                                       /**
                                                                        * Int read by getWidgetDefaultHeight; a single fixed
                                                                        * key, unlike the per-widget height keys.
                                                                        */
                                                                       private static final String PREF_WIDGET_DEFAULT_HEIGHT                      = "pref_widget_default_height";
                                                                       /**
                                                                        * Int used by the teaser-count methods; one value
                                                                        * for all widgets, not one per widget id.
                                                                        */
                                                                       private static final String PREF_WIDGET_TEASER_COUNT                        = "pref_widget_teaser_count";
                                                                       /**
                                                                        * Boolean that only setUserLearnedDrawer writes, and
                                                                        * only as true. Its key text has no pref_ prefix,
                                                                        * and values stay under exactly this text.
                                                                        */
                                                                       private static final String PREF_USER_LEARNED_DRAWER                        = "navigation_drawer_learned";
                                                                       /**
                                                                        * Int read and written only through getGIF and
                                                                        * setGIF.
                                                                        */
                                                                       private static final String PREF_GIF                                        = "pref_gallery_interstitial_frequency";
                                                                       /**
                                                                        * Boolean behind getAutoPlay and setAutoPlay; those
                                                                        * methods, not the key text, define its meaning.
                                                                        */
                                                                       private static final String PREF_AUTOLOOP                                   = "pref_autoloop";
                                                                       /**
                                                                        * String read by getInstallReferrer with a null
                                                                        * default.
                                                                        */
                                                                       private static final String PREF_INSTALL_REFERRER                           = "pref_install_referrer";
                                                                       /**
                                                                        * Long epoch milliseconds written by setCacheCleared
                                                                        * and compared by isItTimeToClearCache.
                                                                        */
                                                                       private static final String PREF_LAST_CACHE_CLEARANCE                       = "pref_last_cache_clearance";
                                                                       /**
                                                                        * Boolean behind canReadingListSaveLocally and
                                                                        * setReadingListSaveLocally.
                                                                        */
                                                                       private static final String PREF_READING_LIST_SAVE_LOCALLY                  = "pref_reading_list_save_locally";
                                                                       /**
                                                                        * Boolean whose default comes from a resource flag
                                                                        * rather than a constant; see
                                                                        * getUseCustomActionBarIcons.
                                                                        */
                                                                       private static final String PREF_USE_CUSTOM_ACTIONBAR_ICONS                 = "pref_use_custom_actionbar_icons";
                                                                       /**
                                                                        * Boolean behind setAdsUseTestIds and
                                                                        * getAdsUseTestIds.
                                                                        */
                                                                       private static final String PREF_ADS_USE_TEST_IDS                           = "pref_ads_use_test_ids";
                                                                       /**
                                                                        * Boolean behind setAdsShowInterstitials and
                                                                        * getAdsShowInterstitials.
                                                                        */
                                                                       private static final String PREF_ADS_SHOW_INTERSTITIALS                     = "pref_ads_show_interstitials";
                                                                       /**
                                                                        * String set whose entries have the form url#value,
                                                                        * built by addStagingArticleHistory.
                                                                        */
                                                                       private static final String PREF_STAGING_ARTICLE_HISTORY                    = "pref_staging_article_history";
                                                                       /**
                                                                        * Format pattern whose %s is replaced by the
                                                                        * lowercase UrlType.getName(), giving for example
                                                                        * "pref_staging_feed_url_option_selected".
                                                                        */
                                                                       private static final String PREF_STAGING_URL_OPTION_SELECTED                = "pref_staging_%s_url_option_selected";
                                                                       /**
                                                                        * Suffixed with "_" and the uppercase
                                                                        * UrlType.name(), for example
                                                                        * "pref_staging_custom_url_FEED". The case differs
                                                                        * from the patterned keys.
                                                                        */
                                                                       private static final String PREF_STAGING_CUSTOM_URL                         = "pref_staging_custom_url";
                                                                       /**
                                                                        * Format pattern filled with UrlType.getName(), for
                                                                        * example "pref_staging_menu_url".
                                                                        */
                                                                       private static final String PREF_STAGING_URL                                = "pref_staging_%s_url";
                                                                       /**
                                                                        * String holding the last staging article URL; null
                                                                        * until set.
                                                                        */
                                                                       private static final String PREF_STAGING_ARTICLE_URL                        = "pref_staging_article_url";
                                                                       /**
                                                                        * Int index stored by setStagingLastArticleType and
                                                                        * returned by getStagingLastArticleTypeIndex.
                                                                        */
                                                                       private static final String PREF_STAGING_ARTICLE_TYPE                       = "pref_staging_article_type";
                                                                       /**
                                                                        * Boolean behind the on-demand detail loading
                                                                        * methods, read with a true default.
                                                                        */
                                                                       private static final String PREF_LOAD_DETAIL_ON_DEMAND                      = "pref_load_detail_on_demand";
                                                                       /**
                                                                        * Boolean behind the out-of-memory toast methods,
                                                                        * read with a false default.
                                                                        */
                                                                       private static final String PREF_SHOW_TOAST_ON_IMAGE_OOM_RISK               = "pref_show_toast_on_image_oom_risk";
                                                                       /**
                                                                        * Boolean behind the iframe height methods, read
                                                                        * with a false default.
                                                                        */
                                                                       private static final String PREF_IFRAME_ALWAYS_USE_JS_FOR_HEIGHT            = "pref_iframe_always_get_height_by_js";
                                                                       /**
                                                                        * String menu URL written together with its expiry
                                                                        * by setFirebaseMenuUrl. getFirebaseMenuUrl returns
                                                                        * it only before that expiry passes.
                                                                        */
                                                                       private static final String PREF_FIREBASE_URL_MENU                          = "pref_firebase_url_menu";
                                                                       /**
                                                                        * Holds an absolute expiry time in epoch
                                                                        * milliseconds, not a duration; 0 means there is no
                                                                        * valid menu URL.
                                                                        */
                                                                       private static final String PREF_FIREBASE_URL_MENU_VALIDITY                 = "pref_firebase_url_menu_validity";
                                                                       /**
                                                                        * Absolute epoch-millisecond time after which the
                                                                        * session count is reset; 0 when never set.
                                                                        */
                                                                       private static final String PREF_FIREBASE_NEXT_RESET_ON                     = "pref_firebase_next_reset_on";
                                                                       /**
                                                                        * Int session counter. The constructor zeroes it
                                                                        * once the point stored under the next-reset key has
                                                                        * passed.
                                                                        */
                                                                       private static final String PREF_FIREBASE_SESSION_COUNT                     = "pref_firebase_session_count";
                                                                       /**
                                                                        * Epoch milliseconds of the last rate dialog result;
                                                                        * 0 when never recorded.
                                                                        */
                                                                       private static final String PREF_RATE_LAST_TIME_MILLES_CALLED               = "pref_rate_last_time_millis_called";
                                                                       /**
                                                                        * Int app version code recorded with each rate
                                                                        * result; checkIgnoreRateAppEvents compares it with
                                                                        * the running version.
                                                                        */
                                                                       private static final String PREF_RATE_LAST_APP_VERSION                      = "pref_rate_last_app_version";
                                                                       /**
                                                                        * Holds the int code of UserRateState, not a
                                                                        * boolean, whatever the key text suggests.
                                                                        */
                                                                       private static final String PREF_RATE_HAS_USER_RATED                        = "pref_rate_last_result";
                                                                       /**
                                                                        * Int count that canShowRateAppDialog compares with
                                                                        * 15. Only incrementArticlesRead raises it, and
                                                                        * setAppRated zeroes it.
                                                                        */
                                                                       private static final String PREF_RATE_ARTICLES_READ                         = "pref_rate_articles_read";

                                                                       /**
                                                                        * In memory only, never persisted. The constructor
                                                                        * derives it from stored state, and setAppRated and
                                                                        * debugResetRateApp change it directly.
                                                                        */
                                                                       private boolean             ignoreRateAppEvents;

                                                                       /**
                                                                        * Construction reads the stored rate state and may
                                                                        * write the session reset, so it touches the
                                                                        * preferences file at once. Every accessor goes
                                                                        * through ctx.
                                                                        */
                                                                       public Prefs(Context ctx) {
                                                                           // Stored before the checks below, because both of
                                                                           // them read the file through getPrefs(), which uses
                                                                           // this field.
                                                                           context = ctx;
                                                                           // Must run before any rate-app call on this
                                                                           // instance, because onArticleRead and
                                                                           // canShowRateAppDialog consult the flag it sets.
                                                                           checkIgnoreRateAppEvents();
                                                                           // Zeroes the session count once the stored reset
                                                                           // point has passed. On the very first construction
                                                                           // the point is 0, so the count is zeroed and the
                                                                           // first reset is scheduled.
                                                                           checkFirebaseSessionCountReset();
                                                                       }

                                                                       /**
                                                                        * Decides whether the rate prompt is suppressed for
                                                                        * this instance. RATED in the current or a newer
                                                                        * stored version suppresses it and returns. RATED
                                                                        * has no break or return otherwise, so a rating from
                                                                        * an older version falls through to the DECLINED
                                                                        * time check. NOT_YET_SHOWN goes straight to default
                                                                        * and clears the flag.
                                                                        */
                                                                       private void checkIgnoreRateAppEvents() {
                                                                           // getUserRateState decodes the stored int through
                                                                           // parseState, so an unrecognised code takes the
                                                                           // NOT_YET_SHOWN path.
                                                                           switch (getUserRateState()) {
                                                                               // Example: a rating recorded in version code 40
                                                                               // while the app is still 40 suppresses the prompt.
                                                                               // After an update to 41 the test below fails and
                                                                               // control passes into the DECLINED case.
                                                                               case RATED: {
                                                                                   // Version codes compare as ints. An app update
                                                                                   // raises getAppVersionCode() above the stored code,
                                                                                   // so a rating made in an older version no longer
                                                                                   // suppresses the prompt on its own.
                                                                                   if (getAppRatedInVersion() >= AppContext
                                                                                   .getAppVersionCode()) {
                                                                                       // Set only on this instance; other Prefs objects
                                                                                       // compute their own flag in their constructors.
                                                                                       ignoreRateAppEvents = true;
                                                                                       // Returning here skips the final assignment to false
                                                                                       // below.
                                                                                       return;
                                                                                   }
                                                                               }
                                                                               // Example: rated in version 40, app now at 41,
                                                                               // result 30 days ago. RATED falls through to here,
                                                                               // 33 days is below 60, so the prompt stays
                                                                               // suppressed.
                                                                               case DECLINED: {
                                                                                   // Three days in milliseconds: 3 * 24 * 3600 * 1000 =
                                                                                   // 259,200,000.
                                                                                   long threeDays = 3 * 24 * 3600 * 1000l;
                                                                                   // 0 when no result was stored. The condition below
                                                                                   // is then false, since now plus three days lies far
                                                                                   // beyond 0 plus 60 days.
                                                                                   long appRatedAt = getAppRatedAt();
                                                                                   // True while fewer than 57 days, the 60-day interval
                                                                                   // minus three days, have passed since the last
                                                                                   // result. A result 50 days ago keeps the prompt
                                                                                   // suppressed. After 58 days the flag is cleared
                                                                                   // here, but ignoreRateAppEvents() still returns true
                                                                                   // until day 60 because of its own full-interval
                                                                                   // check.
                                                                                   if (System.currentTimeMillis()
                                                                                           + threeDays < appRatedAt
                                                                                           +
                                                                                           RATE_CAN_SHOW_AGAIN_INTERVAL) {
                                                                                       ignoreRateAppEvents = true;
                                                                                       return;
                                                                                   }
                                                                               }
                                                                               // Reached for NOT_YET_SHOWN, and by fall-through
                                                                               // when neither suppression condition above holds.
                                                                               default: {
                                                                               }
                                                                           }
                                                                           // Only reached when no case returned early.
                                                                           ignoreRateAppEvents = false;
                                                                       }

                                                                       /**
                                                                        * Opens the file in private mode on every call. The
                                                                        * framework returns the same cached instance for a
                                                                        * given name within a process, so repeated calls do
                                                                        * not reload it. Protected, so subclasses in other
                                                                        * packages can reach the same file.
                                                                        */
                                                                       protected SharedPreferences getPrefs() {
                                                                           // MODE_PRIVATE restricts the file to this app's own
                                                                           // processes.
                                                                           return context.getSharedPreferences(
                                                                           SHARED_PREFS, Context.MODE_PRIVATE);
                                                                       }

                                                                       public boolean isAllowedTracking() {
                                                                           // Tracking is allowed until the user turns it off; a
                                                                           // missing key reads as true.
                                                                           return getPrefs().getBoolean(
                                                                           PREF_ALLOW_TRACKING, true);
                                                                       }

                                                                       /**
                                                                        * Stores the choice as given; isAllowedTracking sees
                                                                        * it on the next read.
                                                                        */
                                                                       public void setAllowedTracking(
                                                                       boolean allowed) {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putBoolean(PREF_ALLOW_TRACKING,
                                                                           allowed)
                                                                           .apply();
                                                                       }

                                                                       public boolean isFirstLaunch() {
                                                                           // Consumes the flag. The first call ever returns
                                                                           // true and writes false, so every later call returns
                                                                           // false, in this process or after a restart. Keep
                                                                           // the result of one call rather than asking twice.
                                                                           if (getPrefs().getBoolean(
                                                                           PREF_FIRST_LAUNCH, true)) {
                                                                               // apply() updates the in-memory map at once, so a
                                                                               // second call in the same process sees false even
                                                                               // before the disk write finishes.
                                                                               getPrefs()
                                                                               .edit()
                                                                               .putBoolean(
                                                                               PREF_FIRST_LAUNCH,
                                                                               false).apply();
                                                                               return true;
                                                                           }
                                                                           return false;
                                                                       }

                                                                       /**
                                                                        * Returns the gallery interstitial frequency.
                                                                        */
                                                                       public int getGIF() {
                                                                           // Defaults to 5 when never set. setGIF stores any
                                                                           // int without a range check.
                                                                           return getPrefs().getInt(PREF_GIF,
                                                                           5);
                                                                       }

                                                                       public void setGIF(
                                                                       int frequ) {
                                                                           getPrefs().edit()
                                                                           .putInt(PREF_GIF, frequ)
                                                                           .apply();
                                                                       }

                                                                       public int getTextSize() {
                                                                           // Stored as a step from 0 to 4; 2, the normal size,
                                                                           // is the default.
                                                                           return getPrefs().getInt(
                                                                           PREF_TEXT_SIZE, 2);
                                                                       }

                                                                       /**
                                                                        * Interval 0 to 4, 2 is normal, 0 smallest, 4 biggest
                                                                        * 
                                                                        * @param size
                                                                        */
                                                                       public void setTextSize(int size) {
                                                                           // Values outside 0 to 4 are logged and ignored. The
                                                                           // stored size and AppContext.textSizeInPercents stay
                                                                           // unchanged.
                                                                           if (size >= 0 && size <= 4) {

                                                                               // Must be read before the new size is written.
                                                                               // Otherwise the comparison sees the new value and
                                                                               // always reports false.
                                                                               boolean fontChangedToBigger = size > getTextSize();

                                                                               // Analytics receives the percentage of the new step,
                                                                               // so step 3 reports 110. It is called even when the
                                                                               // step does not change, and then reports false as
                                                                               // the direction.
                                                                               AppContext.ga().fontSizeChanged(
                                                                               fontChangedToBigger,
                                                                               getTextSizeInPercents(size));

                                                                               getPrefs().edit()
                                                                               .putInt(PREF_TEXT_SIZE, size)
                                                                               .apply();
                                                                               // Keeps the in-memory percentage in step with the
                                                                               // stored value, since readers of
                                                                               // AppContext.textSizeInPercents do not consult the
                                                                               // preferences.
                                                                               AppContext.textSizeInPercents = getTextSizeInPercents(size);

                                                                           }
                                                                           else {
                                                                               // Only logs here, with no analytics call, so
                                                                               // fontSizeChanged only ever receives steps 0 to 4.
                                                                               Log.error("Preferences - invalid text size: "
                                                                               + size);
                                                                           }
                                                                       }

                                                                       /**
                                                                        * Percentage for the currently stored step; the
                                                                        * default step 2 gives 100.
                                                                        */
                                                                       protected int getTextSizeInPercents() {
                                                                           // Reads the file each time, so the result reflects a
                                                                           // setTextSize call made just before.
                                                                           return getTextSizeInPercents(getTextSize());
                                                                       }

                                                                       /**
                                                                        * Maps a step to a percentage where 100 means 1.0
                                                                        * scale: 0 gives 80, 1 gives 90, 2 gives 100, 3
                                                                        * gives 110. Step 4 gives 120 on phones and 130
                                                                        * otherwise. Any other value gives 100.
                                                                        */
                                                                       private int getTextSizeInPercents(
                                                                       int stepped) {
                                                                           // Example: a stored 7, which setTextSize never
                                                                           // writes, still maps to 100 through the default
                                                                           // branch.
                                                                           switch (stepped) {
                                                                               case 0: {
                                                                                   // smaller
                                                                                   return 80;
                                                                               }
                                                                               case 1: {
                                                                                   // small
                                                                                   return 90;
                                                                               }
                                                                               case 3: {
                                                                                   // big
                                                                                   return 110;
                                                                               }
                                                                               // The largest step depends on the device class, so
                                                                               // the same stored step means a different scale on
                                                                               // phone and tablet.
                                                                               case 4: {
                                                                                   // bigger
                                                                                   return AppContext
                                                                                   .isPhone() ? 120
                                                                                   : 130;
                                                                               }
                                                                               // Step 2 and every unexpected value both end here.
                                                                               case 2:
                                                                               default: {
                                                                                   // normal
                                                                                   // size, return default size (100% ==
                                                                                   // 1.0f scale)
                                                                                   return 100;
                                                                               }
                                                                           }
                                                                       }

                                                                       protected boolean isInInvertedColourMode() {
                                                                           // Inverted colours are off until set.
                                                                           return getPrefs().getBoolean(
                                                                           PREF_INVERTED_COLOURS_MODE,
                                                                           false);
                                                                       }

                                                                       /**
                                                                        * Protected like its getter, so only subclasses and
                                                                        * code in the same package change the mode.
                                                                        */
                                                                       protected void setInvertedColourMode(
                                                                       boolean useIt) {
                                                                           boolean currentMode = isInInvertedColourMode();
                                                                           // Writes only when the mode actually changes, so
                                                                           // setting the current value costs no disk write.
                                                                           if (currentMode != useIt) {
                                                                               getPrefs()
                                                                               .edit()
                                                                               .putBoolean(
                                                                               PREF_INVERTED_COLOURS_MODE,
                                                                               useIt)
                                                                               .apply();
                                                                           }
                                                                       }

                                                                       public boolean canReadingListSaveLocally() {
                                                                           // Defaults to true, so the reading list saves
                                                                           // locally unless disabled.
                                                                           return getPrefs().getBoolean(
                                                                           PREF_READING_LIST_SAVE_LOCALLY,
                                                                           true);
                                                                       }

                                                                       /**
                                                                        * Stores the flag as given;
                                                                        * canReadingListSaveLocally returns it from then on
                                                                        * instead of its default.
                                                                        */
                                                                       public void setReadingListSaveLocally(
                                                                       boolean canSave) {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putBoolean(
                                                                           PREF_READING_LIST_SAVE_LOCALLY,
                                                                           canSave)
                                                                           .apply();
                                                                       }

                                                                       /**
                                                                        * The default argument is evaluated on every call,
                                                                        * even when an override is stored. So for DETAIL the
                                                                        * FEED URL is always resolved, and for MENU the
                                                                        * stored menu URL and its expiry are always read.
                                                                        */
                                                                       public String getStagingUrl(
                                                                       UrlType type) {
                                                                           // Reads the stored override for this type and falls
                                                                           // back to the live default. For DETAIL that fallback
                                                                           // is whatever FEED URL is currently in use.
                                                                           String url = getPrefs().getString(
                                                                           getKeyCurrentlyUsedStagingUrl(type),
                                                                           getDefaultLiveUrl(type));
                                                                           // The item detail suffix is appended on every read.
                                                                           // This applies to a stored DETAIL override as well
                                                                           // as to the FEED-derived default. With feed URL "F"
                                                                           // and suffix "S" the result is "FS". A stored DETAIL
                                                                           // value must therefore not already contain the
                                                                           // suffix, or it appears twice.
                                                                           if (type == UrlType.DETAIL) {
                                                                               // The suffix comes from AppContext.modConfig() at
                                                                               // call time, so it is never written to the file
                                                                               // along with a DETAIL override.
                                                                               return url
                                                                               + AppContext
                                                                               .modConfig()
                                                                               .getItemDetailUrlSuffix();
                                                                           }
                                                                           // Every type other than DETAIL returns the override
                                                                           // or default unchanged, which may be null.
                                                                           return url;
                                                                       }

                                                                       /**
                                                                        * Returns standard url for this mod config and
                                                                        * UrlType.
                                                                        * 
                                                                        * @param type
                                                                        * @return
                                                                        */
                                                                       public String getDefaultLiveUrl(
                                                                       UrlType type) {
                                                                           // MENU prefers an unexpired menu URL stored by
                                                                           // setFirebaseMenuUrl. It falls back to the resource
                                                                           // URL when that is null or empty.
                                                                           switch (type) {
                                                                               case MENU: {
                                                                                   String firebaseMenuUrl = getFirebaseMenuUrl();
                                                                                   // The MENU resource is read through the stored
                                                                                   // context field, while the FEED resource below goes
                                                                                   // through AppContext.context().
                                                                                   return TextUtils
                                                                                   .isEmpty(firebaseMenuUrl) ? context
                                                                                   .getString(R.string.url_menu)
                                                                                   : firebaseMenuUrl;
                                                                               }
                                                                               // FEED has no stored-URL alternative; its live
                                                                               // default is always this resource string.
                                                                               case FEED: {
                                                                                   return AppContext
                                                                                   .context()
                                                                                   .getString(R.string.url_section);
                                                                               }
                                                                               case DETAIL: {
                                                                                   // Goes through getStagingUrl, so a FEED override
                                                                                   // also moves the DETAIL default. This recurses only
                                                                                   // one level, because FEED is not DETAIL and its
                                                                                   // default comes from a resource.
                                                                                   return getStagingUrl(UrlType.FEED);
                                                                               }
                                                                               // BRANDING has no live default and returns null
                                                                               // here. getStagingUrl(BRANDING) then yields null
                                                                               // too, unless an override is stored.
                                                                               default: {
                                                                                   return null;
                                                                               }
                                                                           }
                                                                       }

                                                                       /**
                                                                        * Writes only the override for the given type. The
                                                                        * selected option index and the custom URL are
                                                                        * separate keys and stay as they are.
                                                                        */
                                                                       public void setStagingUrl(UrlType type,
                                                                       String url) {
                                                                           // A null DETAIL removes the key, so the next
                                                                           // getStagingUrl(DETAIL) derives from FEED again.
                                                                           if (type == UrlType.DETAIL
                                                                           && url == null) {
                                                                               // detail URL will be derivated from FEED
                                                                               // url
                                                                               getPrefs()
                                                                               .edit()
                                                                               .remove(
                                                                               getKeyCurrentlyUsedStagingUrl(type))
                                                                               .apply();
                                                                           }
                                                                           else {
                                                                               // For the other types a null url is passed to
                                                                               // putString, which SharedPreferences treats as
                                                                               // removing the key. The live default then applies
                                                                               // again.
                                                                               getPrefs()
                                                                               .edit()
                                                                               .putString(
                                                                               getKeyCurrentlyUsedStagingUrl(type),
                                                                               url)
                                                                               .apply();
                                                                           }
                                                                       }

                                                                       private String getKeyCurrentlyUsedStagingUrl(
                                                                       UrlType type) {
                                                                           // The key uses the lowercase getName(), so FEED
                                                                           // gives "pref_staging_feed_url".
                                                                           return String.format(
                                                                           PREF_STAGING_URL,
                                                                           type.getName());
                                                                       }

                                                                       public int getStagingOptionSelected(
                                                                       UrlType type) {
                                                                           // Index of the chosen staging option for this type,
                                                                           // or 0 when none was chosen; its meaning is left to
                                                                           // callers.
                                                                           return getPrefs().getInt(
                                                                           getKeyStagingOptionSelected(type),
                                                                           0);
                                                                       }
                                                                       
                                                                       /**
                                                                        * Returns every stored entry of the file, all keys
                                                                        * of this class included.
                                                                        */
                                                                       public Map<String,?> getAll() {
                                                                           return getPrefs().getAll();
                                                                       }

                                                                       /**
                                                                        * Stores any index; nothing here checks it against
                                                                        * the options the caller offers.
                                                                        */
                                                                       public void setStagingOptionSelected(
                                                                       UrlType type, int index) {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putInt(
                                                                           getKeyStagingOptionSelected(type),
                                                                           index)
                                                                           .apply();
                                                                       }

                                                                       /**
                                                                        * Same approach as getKeyCurrentlyUsedStagingUrl but
                                                                        * with the option-selected pattern, so each type has
                                                                        * its own index key.
                                                                        */
                                                                       private String getKeyStagingOptionSelected(
                                                                       UrlType type) {
                                                                           return String.format(
                                                                           PREF_STAGING_URL_OPTION_SELECTED,
                                                                           type.getName());
                                                                       }

                                                                       /**
                                                                        * The experimental default is looked up in the
                                                                        * resources on every call, even when a custom URL is
                                                                        * stored.
                                                                        */
                                                                       public String getStagingCustomUrl(
                                                                       UrlType type) {
                                                                           // Falls back to the experimental default for the
                                                                           // type when no custom URL has been saved.
                                                                           return getPrefs().getString(
                                                                           getKeyStagingCustomUrl(type),
                                                                           getDefaultExperimentalUrl(type));
                                                                       }

                                                                       protected String getDefaultExperimentalUrl(
                                                                       UrlType type) {
                                                                           // MENU has its own experimental URL. DETAIL and
                                                                           // every other type, BRANDING and FEED included,
                                                                           // share the section URL.
                                                                           Context ctx = AppContext
                                                                           .context();
                                                                           switch (type) {
                                                                               case MENU:
                                                                                   return ctx
                                                                                   .getString(R.string.url_dev_menu_experimental);
                                                                               // Returns the same resource as the default branch.
                                                                               // Unlike getStagingUrl, no item detail suffix is
                                                                               // added to custom or experimental URLs.
                                                                               case DETAIL:
                                                                                   return ctx
                                                                                   .getString(R.string.url_dev_section_experimental);
                                                                               default:
                                                                                   return ctx
                                                                                   .getString(R.string.url_dev_section_experimental);
                                                                           }
                                                                       }

                                                                       /**
                                                                        * A null url removes the key, after which
                                                                        * getStagingCustomUrl falls back to the experimental
                                                                        * default again.
                                                                        */
                                                                       public void setStagingCustomUrl(
                                                                       UrlType type, String url) {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putString(
                                                                           getKeyStagingCustomUrl(type),
                                                                           url)
                                                                           .apply();
                                                                       }

                                                                       private String getKeyStagingCustomUrl(
                                                                       UrlType type) {
                                                                           // Uses name(), the uppercase constant, unlike the
                                                                           // other staging keys. MENU gives
                                                                           // "pref_staging_custom_url_MENU". Switching to
                                                                           // getName() would lose custom URLs already saved.
                                                                           return PREF_STAGING_CUSTOM_URL
                                                                           + "_" + type.name();
                                                                       }

                                                                       /**
                                                                        * @return selected index of ArticleType
                                                                        */
                                                                       public int getStagingLastArticleTypeIndex() {
                                                                           // Index into the article types, or 0 when never set.
                                                                           // Nothing here checks it against the number of
                                                                           // types.
                                                                           return getPrefs().getInt(
                                                                           PREF_STAGING_ARTICLE_TYPE, 0);
                                                                       }

                                                                       /**
                                                                        * Stores the index that
                                                                        * getStagingLastArticleTypeIndex returns later; the
                                                                        * two method names differ, but the key is the same.
                                                                        */
                                                                       public void setStagingLastArticleType(
                                                                       int index) {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putInt(PREF_STAGING_ARTICLE_TYPE,
                                                                           index)
                                                                           .apply();
                                                                       }

                                                                       public String getStagingLastArticleUrl() {
                                                                           // null until a URL has been saved.
                                                                           return getPrefs().getString(
                                                                           PREF_STAGING_ARTICLE_URL, null);
                                                                       }

                                                                       /**
                                                                        * A null url removes the key, which restores the
                                                                        * getter's null default.
                                                                        */
                                                                       public void setStagingLastArticleUrl(
                                                                       String url) {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putString(
                                                                           PREF_STAGING_ARTICLE_URL,
                                                                           url).apply();
                                                                       }

                                                                       public boolean getUseCustomActionBarIcons() {
                                                                           // The stored choice wins. Until the user sets one,
                                                                           // the resource flag use_custom_actionbar_icons
                                                                           // decides, so the default can differ between builds.
                                                                           return getPrefs()
                                                                           .getBoolean(
                                                                           PREF_USE_CUSTOM_ACTIONBAR_ICONS,
                                                                           AppContext
                                                                           .context()
                                                                           .getResources()
                                                                           .getBoolean(
                                                                           R.bool.use_custom_actionbar_icons));
                                                                       }

                                                                       /**
                                                                        * Once called, the stored value overrides the
                                                                        * resource flag for good; nothing here removes the
                                                                        * key to bring back the resource default.
                                                                        */
                                                                       public void setUseCustomActionBarIcons(
                                                                       boolean use) {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putBoolean(
                                                                           PREF_USE_CUSTOM_ACTIONBAR_ICONS,
                                                                           use).apply();
                                                                       }

                                                                       public boolean getShowToastOnImageNotLoadedDueToOOMRisk() {
                                                                           // Off by default.
                                                                           return getPrefs().getBoolean(
                                                                           PREF_SHOW_TOAST_ON_IMAGE_OOM_RISK,
                                                                           false);
                                                                       }

                                                                       public void setShowToastOnImageNotLoadedDueToOOMRisk(
                                                                       boolean use) {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putBoolean(
                                                                           PREF_SHOW_TOAST_ON_IMAGE_OOM_RISK,
                                                                           use).apply();
                                                                       }

                                                                       public int getWidgetDefaultHeight() {
                                                                           // 0 when never set; setWidgetDefaultHeight stores
                                                                           // its argument unchanged.
                                                                           return getPrefs().getInt(
                                                                           PREF_WIDGET_DEFAULT_HEIGHT, 0);
                                                                       }

                                                                       public void setWidgetDefaultHeight(
                                                                       int count) {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putInt(
                                                                           PREF_WIDGET_DEFAULT_HEIGHT,
                                                                           count).apply();
                                                                       }

                                                                       public int getWidgetCellCount(
                                                                       int widgetId) {
                                                                           // 0 when no count has been stored for this widget
                                                                           // id.
                                                                           return getPrefs().getInt(
                                                                           getCellCountKey(widgetId), 0);
                                                                       }

                                                                       /**
                                                                        * Each widget id has its own key, so setting one
                                                                        * widget leaves the others and the default height
                                                                        * untouched.
                                                                        */
                                                                       public void setWidgetCellCount(
                                                                       int widgetId, int count) {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putInt(
                                                                           getCellCountKey(widgetId),
                                                                           count).apply();
                                                                       }

                                                                       public void removeWidgetCellCount(
                                                                       int widgetId) {
                                                                           // Drops the per-widget key, so a later read for this
                                                                           // id returns 0 again.
                                                                           getPrefs()
                                                                           .edit()
                                                                           .remove(getCellCountKey(widgetId))
                                                                           .apply();
                                                                       }

                                                                       private String getCellCountKey(
                                                                       int widgetId) {
                                                                           // One key per widget id; 17 gives
                                                                           // "pref_widget_height_17".
                                                                           return PREF_WIDGET_HEIGHT
                                                                           + widgetId;
                                                                       }

                                                                       public int getWidgetTeaserCount() {
                                                                           // Five teasers by default.
                                                                           return getPrefs().getInt(
                                                                           PREF_WIDGET_TEASER_COUNT, 5);
                                                                       }

                                                                       /**
                                                                        * Writes the one shared teaser key; there is no
                                                                        * per-widget variant in this class.
                                                                        */
                                                                       public void setWidgetTeaserCount(
                                                                       int count) {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putInt(
                                                                           PREF_WIDGET_TEASER_COUNT,
                                                                           count).apply();
                                                                       }

                                                                       public boolean hasUserLearnedDrawer() {
                                                                           // False until setUserLearnedDrawer is called.
                                                                           // Nothing in this class sets it back to false.
                                                                           return getPrefs().getBoolean(
                                                                           PREF_USER_LEARNED_DRAWER, false);
                                                                       }

                                                                       /**
                                                                        * Takes no argument, so it can only record that the
                                                                        * drawer was learned.
                                                                        */
                                                                       public void setUserLearnedDrawer() {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putBoolean(
                                                                           PREF_USER_LEARNED_DRAWER,
                                                                           true).apply();
                                                                       }

                                                                       /**
                                                                        * Stores the list as one JSON array string, so
                                                                        * ["a","b"] is saved as that text. A null or empty
                                                                        * list removes the key instead, and getStringList
                                                                        * then returns an empty list.
                                                                        */
                                                                       private void putStringList(
                                                                       String prefKey, List<String> keys) {
                                                                           // Example: an empty list removes the key rather than
                                                                           // storing []. A later getStringList then returns an
                                                                           // empty list through its missing-key path, not
                                                                           // through JSON parsing.
                                                                           if (keys == null
                                                                           || keys.size() == 0) {
                                                                               getPrefs().edit()
                                                                               .remove(prefKey)
                                                                               .apply();
                                                                               return;
                                                                           }
                                                                           // The JSONArray keeps the list's order, so
                                                                           // getStringList returns the strings in the order
                                                                           // they were saved.
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putString(prefKey,
                                                                           new JSONArray(keys)
                                                                           .toString()).apply();
                                                                       }

                                                                       /**
                                                                        * Never returns null. A missing key gives an empty
                                                                        * list. An unparsable value is logged and removed
                                                                        * from the file, and the result holds whatever was
                                                                        * collected before the failure, usually nothing.
                                                                        */
                                                                       private List<String> getStringList(
                                                                       String prefKey) {
                                                                           List<String> mostPopularKeys = new ArrayList<String>();
                                                                           String popularKeys = getPrefs()
                                                                           .getString(prefKey, null);
                                                                           // The key is missing, for example after an empty
                                                                           // list was saved.
                                                                           if (popularKeys == null) {
                                                                               return mostPopularKeys;
                                                                           }
                                                                           // Parsing and element reads share one try, so an
                                                                           // error at any index ends the loop and keeps only
                                                                           // the entries read so far.
                                                                           try {
                                                                               JSONArray ja = new JSONArray(
                                                                               popularKeys);
                                                                               for (int i = 0; i < ja
                                                                               .length(); i++) {
                                                                                   String key = ja.getString(i);
                                                                                   mostPopularKeys.add(key);
                                                                               }
                                                                           }
                                                                           catch (JSONException je) {
                                                                               // Logged and not rethrown, so callers never see the
                                                                               // parse error, only a shorter or empty list.
                                                                               Log.error(je);
                                                                               // Removing the unparsable value means the error is
                                                                               // logged once instead of on every later read.
                                                                               getPrefs().edit()
                                                                               .remove(prefKey)
                                                                               .apply();
                                                                           }
                                                                           return mostPopularKeys;
                                                                       }

                                                                       /**
                                                                        * Precondition: type.getValues() needs at least one
                                                                        * element, because index 0 is read. A null url is
                                                                        * written as the text null by String.format.
                                                                        */
                                                                       public void addStagingArticleHistory(
                                                                       String url, GujSectionEntry.ArticleType type) {
                                                                           // The inner HashSet is only the fallback for a missing
                                                                           // key; the outer one is a copy the editor can see as changed.
                                                                           Set<String> history = new HashSet<String>(getPrefs()
                                                                           .getStringSet(
                                                                           PREF_STAGING_ARTICLE_HISTORY,
                                                                           new HashSet<String>()));
                                                                           // Each entry joins the URL and the first value of
                                                                           // the article type with '#', as in "u#v". Because
                                                                           // this is a set, adding the same URL and type again
                                                                           // still leaves one entry.
                                                                           history.add(String.format(
                                                                           "%s#%s", url,
                                                                           type.getValues()[0]));
                                                                           // Writes back the copy built above, replacing the
                                                                           // whole stored set with one that includes the new
                                                                           // entry.
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putStringSet(
                                                                           PREF_STAGING_ARTICLE_HISTORY,
                                                                           history).apply();
                                                                       }

                                                                       public Set<String> getStagingArticleHistory() {
                                                                           // Returns an empty set when no history exists, never
                                                                           // null.
                                                                           Set<String> set = getPrefs()
                                                                           .getStringSet(
                                                                           PREF_STAGING_ARTICLE_HISTORY,
                                                                           new HashSet<String>());
                                                                           return set;
                                                                       }

                                                                       public String getRecentShares() {
                                                                           // Stored as one opaque string, null until set; its
                                                                           // format is up to callers.
                                                                           return getPrefs().getString(
                                                                           PREF_RECENTLY_USED_SHARING_SERVICES,
                                                                           null);
                                                                       }

                                                                       /**
                                                                        * Replaces the whole stored string; a null removes
                                                                        * the key, so getRecentShares returns null again.
                                                                        */
                                                                       public void setRecentShares(
                                                                       String shares) {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putString(
                                                                           PREF_RECENTLY_USED_SHARING_SERVICES,
                                                                           shares).apply();
                                                                       }

                                                                       public void setAdsUseTestIds(
                                                                       boolean useTestIds) {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putBoolean(
                                                                           PREF_ADS_USE_TEST_IDS,
                                                                           useTestIds).apply();

                                                                       }

                                                                       public boolean getAdsUseTestIds() {
                                                                           // Real ad ids are used unless this is turned on.
                                                                           return getPrefs().getBoolean(
                                                                           PREF_ADS_USE_TEST_IDS, false);
                                                                       }

                                                                       public void setAdsShowInterstitials(
                                                                       boolean allowed) {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putBoolean(
                                                                           PREF_ADS_SHOW_INTERSTITIALS,
                                                                           allowed).apply();

                                                                       }

                                                                       public boolean getAdsShowInterstitials() {
                                                                           // Interstitials are shown unless turned off.
                                                                           return getPrefs().getBoolean(
                                                                           PREF_ADS_SHOW_INTERSTITIALS,
                                                                           true);
                                                                       }

                                                                       public void setLoadDetailOnDemand(
                                                                       boolean loadOnDemand) {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putBoolean(
                                                                           PREF_LOAD_DETAIL_ON_DEMAND,
                                                                           loadOnDemand).apply();
                                                                       }

                                                                       public boolean getLoadDetailOnDemand() {
                                                                           // On-demand detail loading is on by default.
                                                                           return getPrefs().getBoolean(
                                                                           PREF_LOAD_DETAIL_ON_DEMAND,
                                                                           true);
                                                                       }

                                                                       /**
                                                                        * The setter and getter word their names
                                                                        * differently, but both use the same key.
                                                                        */
                                                                       public void setIframeGetJavascriptHeightAlways(
                                                                       boolean getHeightFromJavascript) {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putBoolean(
                                                                           PREF_IFRAME_ALWAYS_USE_JS_FOR_HEIGHT,
                                                                           getHeightFromJavascript)
                                                                           .apply();
                                                                       }

                                                                       public boolean getIframeAlwaysGetJavascriptHeight() {
                                                                           // Off by default.
                                                                           return getPrefs().getBoolean(
                                                                           PREF_IFRAME_ALWAYS_USE_JS_FOR_HEIGHT,
                                                                           false);
                                                                       }

                                                                       public void saveMostPopularSearchStrings(
                                                                       List<String> searchKeys) {
                                                                           // A null or empty list clears the stored strings.
                                                                           putStringList(
                                                                           PREF_SEARCH_MOST_POPULAR_STRINGS,
                                                                           searchKeys);
                                                                       }

                                                                       public List<String> getMostPopularSearchStrings() {
                                                                           // Never null; empty when nothing valid is stored.
                                                                           return getStringList(PREF_SEARCH_MOST_POPULAR_STRINGS);
                                                                       }

                                                                       public PushState getPushNotificationsState() {
                                                                           // A missing key reads as UNKNOWN's code, -1.
                                                                           int state = getPrefs().getInt(
                                                                           PREF_PUSH_STATE,
                                                                           PushState.UNKNOWN.code);
                                                                           // A stored code that matches no constant also maps
                                                                           // to UNKNOWN.
                                                                           for (PushState s : PushState.values()) {
                                                                               // Example: a stored 1 matches ON and is returned
                                                                               // here; a stored 5 matches nothing and falls out of
                                                                               // the loop.
                                                                               if (s.code == state) {
                                                                                   return s;
                                                                               }
                                                                           }
                                                                           return PushState.UNKNOWN;
                                                                       }

                                                                       public void setPushNotificationsState(
                                                                       boolean isOn) {
                                                                           // Only ON or OFF can be written here. UNKNOWN
                                                                           // appears only while the key has never been set.
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putInt(
                                                                           PREF_PUSH_STATE,
                                                                           isOn ? PushState.ON.code
                                                                           : PushState.OFF.code)
                                                                           .apply();
                                                                       }

                                                                       /**
                                                                        * Stored by its int code, so these codes must stay
                                                                        * stable: -1 unknown, 0 off, 1 on.
                                                                        */
                                                                       public enum PushState {

                                                                           /**
                                                                            * Lookups in getPushNotificationsState compare
                                                                            * codes, not positions, so the order of the
                                                                            * constants does not matter.
                                                                            */
                                                                           UNKNOWN(-1), OFF(0), ON(1);

                                                                           public int code;

                                                                           PushState(int code) {
                                                                               this.code = code;
                                                                           }

                                                                           /**
                                                                            * Compares the code, so both UNKNOWN and OFF give
                                                                            * false.
                                                                            */
                                                                           public boolean isOn() {
                                                                               // True only for ON, whose code is 1.
                                                                               return code == 1;
                                                                           }
                                                                       }

                                                                       public boolean isInAppPurchasePurchased(
                                                                       String productId) {
                                                                           // The null default lets a missing key report "not
                                                                           // purchased" without creating anything.
                                                                           Set<String> set = getPrefs()
                                                                           .getStringSet(
                                                                           PREF_IS_IN_APP_PURCHASE_PURCHASED,
                                                                           null);
                                                                           // A missing key and a missing id both give false.
                                                                           return set != null
                                                                           && set.contains(productId);
                                                                       }

                                                                       public void addInAppPurchase(
                                                                       String productId) {
                                                                           // Adding an id that is already present leaves the
                                                                           // set unchanged.
                                                                           Set<String> set = getPrefs()
                                                                           .getStringSet(
                                                                           PREF_IS_IN_APP_PURCHASE_PURCHASED,
                                                                           new HashSet<String>());
                                                                           set.add(productId);
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putStringSet(
                                                                           PREF_IS_IN_APP_PURCHASE_PURCHASED,
                                                                           set).apply();
                                                                       }

                                                                       public void removeInAppPurchase(
                                                                       String productId) {
                                                                           Set<String> set = getPrefs()
                                                                           .getStringSet(
                                                                           PREF_IS_IN_APP_PURCHASE_PURCHASED,
                                                                           new HashSet<String>());
                                                                           set.remove(productId);
                                                                           if (set.size() == 0) {
                                                                               // the stored set is never left empty
                                                                               set.add("");
                                                                           }
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putStringSet(
                                                                           PREF_IS_IN_APP_PURCHASE_PURCHASED,
                                                                           set).apply();
                                                                       }

                                                                       public void setHasValidMagazineCode() {
                                                                           // Only this method sets true. clearMagazineCode
                                                                           // writes false rather than removing the key.
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putBoolean(
                                                                           PREF_HAS_VALID_MAGAZINE_CODE,
                                                                           true).apply();
                                                                       }

                                                                       public boolean hasValidMagazineCode() {
                                                                           // False until a valid code has been recorded.
                                                                           return getPrefs().getBoolean(
                                                                           PREF_HAS_VALID_MAGAZINE_CODE,
                                                                           false);
                                                                       }

                                                                       /**
                                                                        * Writes false under the same key, so
                                                                        * hasValidMagazineCode returns false whether or not
                                                                        * a code was ever set.
                                                                        */
                                                                       public void clearMagazineCode() {
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putBoolean(
                                                                           PREF_HAS_VALID_MAGAZINE_CODE,
                                                                           false).apply();
                                                                       }

                                                                       public boolean getAutoPlay() {
                                                                           // The stored choice wins. The resource flag
                                                                           // video_cfg_auto_play_on_wifi supplies the default
                                                                           // until then.
                                                                           return getPrefs()
                                                                           .getBoolean(
                                                                           PREF_AUTOLOOP,
                                                                           AppContext
                                                                           .context()
                                                                           .getResources()
                                                                           .getBoolean(
                                                                           R.bool.video_cfg_auto_play_on_wifi));
                                                                       }

                                                                       public void setAutoPlay(
                                                                       boolean autoplay) {
                                                                           // Reported to analytics before saving, on every
                                                                           // call, even when the value is unchanged.
                                                                           AppContext.ga()
                                                                           .autoPlay(autoplay);
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putBoolean(PREF_AUTOLOOP,
                                                                           autoplay).apply();
                                                                       }

                                                                       public void setFirebaseMenuUrl(
                                                                       String url) {
                                                                           // Null or empty clears the URL and sets the expiry
                                                                           // to 0. getFirebaseMenuUrl then returns null, and
                                                                           // the MENU default falls back to the resource URL.
                                                                           if (TextUtils
                                                                           .isEmpty(url)) {
                                                                               // The URL and its expiry go through one editor, so
                                                                               // both change in the same apply.
                                                                               getPrefs()
                                                                               .edit()
                                                                               .putString(
                                                                               PREF_FIREBASE_URL_MENU,
                                                                               null)
                                                                               .putLong(
                                                                               PREF_FIREBASE_URL_MENU_VALIDITY,
                                                                               0).apply();
                                                                           }
                                                                           else {
                                                                               // Valid for three days from now: 3 * 24 * 3600 *
                                                                               // 1000 = 259,200,000 ms. That product still fits in
                                                                               // an int before it is added to the long time.
                                                                               long validTill = System
                                                                               .currentTimeMillis()
                                                                               + 3 * 24 * 3600 * 1000;
                                                                               // Each new URL restarts the three-day window, even
                                                                               // when it equals the one already stored.
                                                                               getPrefs()
                                                                               .edit()
                                                                               .putString(
                                                                               PREF_FIREBASE_URL_MENU,
                                                                               url)
                                                                               .putLong(
                                                                               PREF_FIREBASE_URL_MENU_VALIDITY,
                                                                               validTill)
                                                                               .apply();
                                                                           }
                                                                       }

                                                                       public String getFirebaseMenuUrl() {
                                                                           // A missing expiry reads as 0, which is always in
                                                                           // the past, so no URL is returned.
                                                                           long validTill = getPrefs()
                                                                           .getLong(
                                                                           PREF_FIREBASE_URL_MENU_VALIDITY,
                                                                           0);
                                                                           // Must be strictly later than now. At or after the
                                                                           // expiry the stored URL is ignored, though it stays
                                                                           // in the file.
                                                                           if (validTill > System
                                                                           .currentTimeMillis()) {
                                                                               // Example: for a URL set at time T, this returns it
                                                                               // up to T + 259,199,999 ms and returns null from T +
                                                                               // 259,200,000 on.
                                                                               return getPrefs()
                                                                               .getString(
                                                                               PREF_FIREBASE_URL_MENU,
                                                                               null);
                                                                           }
                                                                           return null;
                                                                       }

                                                                       public void setInstallReferrer(
                                                                       String referrer) {
                                                                           // A null referrer removes the key.
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putString(
                                                                           PREF_INSTALL_REFERRER,
                                                                           referrer).apply();
                                                                       }

                                                                       /**
                                                                        * null until setInstallReferrer stores a value.
                                                                        */
                                                                       public String getInstallReferrer() {
                                                                           return getPrefs().getString(
                                                                           PREF_INSTALL_REFERRER, null);
                                                                       }

                                                                       /**
                                                                        * Example: an intervalInDays of 0 reduces the test
                                                                        * to lastCacheClearance < now, which holds for any
                                                                        * clearance made before the current millisecond.
                                                                        */
                                                                       public boolean isItTimeToClearCache(
                                                                       int intervalInDays) {
                                                                           // 0 when the cache has never been cleared, so the
                                                                           // first check returns true.
                                                                           long lastCacheClearance = getPrefs()
                                                                           .getLong(
                                                                           PREF_LAST_CACHE_CLEARANCE,
                                                                           0);
                                                                           // The long literal 86400l keeps the product in long
                                                                           // range. An intervalInDays of 7 gives 604,800,000
                                                                           // ms, and the result turns true once more than seven
                                                                           // days have passed since setCacheCleared.
                                                                           return lastCacheClearance
                                                                           + intervalInDays
                                                                           * 86400l
                                                                           * 1000 < System
                                                                           .currentTimeMillis();
                                                                       }

                                                                       /**
                                                                        * Date when the cache was last cleared
                                                                        */
                                                                       public void setCacheCleared() {
                                                                           // Records now as the last clearance;
                                                                           // isItTimeToClearCache measures its interval from
                                                                           // this point.
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putLong(PREF_LAST_CACHE_CLEARANCE,
                                                                           System.currentTimeMillis())
                                                                           .apply();
                                                                       }

                                                                       /**
                                                                        * Counts only while prompts are not suppressed, so
                                                                        * reads during a waiting period never count towards
                                                                        * the threshold.
                                                                        */
                                                                       public void onArticleRead() {
                                                                           // ignoreRateAppEvents() combines the instance flag
                                                                           // with the 60-day window, so a read is not counted
                                                                           // if either one suppresses.
                                                                           if (!ignoreRateAppEvents()) {
                                                                               incrementArticlesRead();
                                                                           }
                                                                       }

                                                                       /**
                                                                        * The dialog may be shown once at least 15 articles
                                                                        * have been counted outside a waiting period.
                                                                        */
                                                                       boolean canShowRateAppDialog() {
                                                                           // Example: with 14 counted reads this is false. The
                                                                           // 15th counted onArticleRead makes it true, provided
                                                                           // no suppression applies.
                                                                           return !ignoreRateAppEvents()
                                                                           && getArticlesRead() >= 15;
                                                                       }

                                                                       public void onRateDialogResult(
                                                                       boolean gotRated) {
                                                                           // Both outcomes start a new 60-day waiting period;
                                                                           // only the stored state code differs.
                                                                           setAppRated(gotRated);
                                                                       }

                                                                       private void setAppRated(
                                                                       boolean gotRated) {
                                                                           // Suppresses further prompts on this instance at
                                                                           // once. The stored time below also keeps
                                                                           // ignoreRateAppEvents() true for 60 days on
                                                                           // instances built later.
                                                                           ignoreRateAppEvents = true;
                                                                           // All four values go through one editor, so they are
                                                                           // applied together. The article count restarts at 0,
                                                                           // so another 15 counted reads are needed once the
                                                                           // waiting period is over.
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putInt(
                                                                           PREF_RATE_HAS_USER_RATED,
                                                                           gotRated ? UserRateState.RATED.state
                                                                           : UserRateState.DECLINED.state)
                                                                           .putLong(
                                                                           PREF_RATE_LAST_TIME_MILLES_CALLED,
                                                                           System.currentTimeMillis())
                                                                           .putInt(
                                                                           PREF_RATE_LAST_APP_VERSION,
                                                                           AppContext.getAppVersionCode())
                                                                           .putInt(
                                                                           PREF_RATE_ARTICLES_READ,
                                                                           0).apply();
                                                                       }

                                                                       private int getAppRatedInVersion() {
                                                                           // 0 when no result was ever recorded, so any real
                                                                           // version code compares higher.
                                                                           return getPrefs().getInt(
                                                                           PREF_RATE_LAST_APP_VERSION, 0);
                                                                       }

                                                                       private long getAppRatedAt() {
                                                                           // 0 when no result was recorded, which places the
                                                                           // 60-day window entirely in the past.
                                                                           return getPrefs().getLong(
                                                                           PREF_RATE_LAST_TIME_MILLES_CALLED,
                                                                           0);
                                                                       }

                                                                       private UserRateState getUserRateState() {
                                                                           // A missing key reads as 0, which is NOT_YET_SHOWN.
                                                                           return UserRateState
                                                                           .parseState(getPrefs().getInt(
                                                                           PREF_RATE_HAS_USER_RATED, 0));
                                                                       }

                                                                       private void incrementArticlesRead() {
                                                                           // Adds one to the stored count; no upper bound is
                                                                           // applied.
                                                                           int count = getArticlesRead();
                                                                           count++;
                                                                           getPrefs().edit()
                                                                           .putInt(PREF_RATE_ARTICLES_READ,
                                                                           count).apply();
                                                                       }

                                                                       /**
                                                                        * Shared by incrementArticlesRead and
                                                                        * canShowRateAppDialog; 0 when nothing has been
                                                                        * counted yet.
                                                                        */
                                                                       private int getArticlesRead() {
                                                                           return getPrefs().getInt(
                                                                           PREF_RATE_ARTICLES_READ, 0);
                                                                       }

                                                                       /**
                                                                        * True while the instance flag is set, or while
                                                                        * fewer than 60 days have passed since the last rate
                                                                        * result. A result 10 days ago keeps this true
                                                                        * whatever the flag says. With no recorded time the
                                                                        * second part is false, because 0 plus 60 days lies
                                                                        * in the past.
                                                                        */
                                                                       boolean ignoreRateAppEvents() {
                                                                           // The || short-circuits, so the stored time is read
                                                                           // only when the instance flag is false.
                                                                           return ignoreRateAppEvents
                                                                           || System
                                                                           .currentTimeMillis() < getAppRatedAt()
                                                                           + RATE_CAN_SHOW_AGAIN_INTERVAL;
                                                                       }

                                                                       public void debugResetRateApp() {
                                                                           // Clears the in-memory flag as well as the stored
                                                                           // state, so prompts become possible again on this
                                                                           // instance right away.
                                                                           ignoreRateAppEvents = false;
                                                                           // Restores NOT_YET_SHOWN with zero time and version,
                                                                           // and sets the count to 12. Three more onArticleRead
                                                                           // calls then reach the threshold of 15.
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putInt(
                                                                           PREF_RATE_HAS_USER_RATED,
                                                                           UserRateState.NOT_YET_SHOWN.state)
                                                                           .putLong(
                                                                           PREF_RATE_LAST_TIME_MILLES_CALLED,
                                                                           0)
                                                                           .putInt(
                                                                           PREF_RATE_LAST_APP_VERSION, 0)
                                                                           .putInt(PREF_RATE_ARTICLES_READ,
                                                                           12).apply();
                                                                       }

                                                                       private void checkFirebaseSessionCountReset() {
                                                                           // 15th of every month should be reset point
                                                                           long resetOnPoint = getPrefs()
                                                                           .getLong(
                                                                           PREF_FIREBASE_NEXT_RESET_ON,
                                                                           0);
                                                                           // The reset fires strictly after the stored point. A
                                                                           // missing point reads as 0, so the first
                                                                           // construction always resets.
                                                                           if (System
                                                                           .currentTimeMillis() > resetOnPoint) {
                                                                               // reset it
                                                                               setFirebaseSessionCount(0);
                                                                               // Scheduling the next point right after zeroing
                                                                               // stops the reset from repeating on every later
                                                                               // construction.
                                                                               setFirebaseSessionCountResetToNextMonth();
                                                                           }
                                                                       }

                                                                       private void setFirebaseSessionCountResetToNextMonth() {
                                                                           // date to reset it next
                                                                           Calendar calendar = Calendar
                                                                           .getInstance();
                                                                           // Keeps the current year and time of day; only the
                                                                           // day of the month changes before the month is
                                                                           // advanced.
                                                                           calendar.set(
                                                                           Calendar.DAY_OF_MONTH, 15);
                                                                           // The day is set to 15 before the month moves
                                                                           // forward. So from any day of one month, early or
                                                                           // late, the next reset is the 15th of the following
                                                                           // month at the same time of day. The last month of a
                                                                           // year rolls over into the first month of the next
                                                                           // year.
                                                                           calendar.add(Calendar.MONTH,
                                                                           +1);
                                                                           // Example: a reset on 20 March at 10:30 stores 15
                                                                           // April at 10:30, in the default time zone converted
                                                                           // to epoch milliseconds. A construction on 15 April
                                                                           // before 10:30 does not reset; one after does.
                                                                           long resetOnPoint = calendar
                                                                           .getTimeInMillis();
                                                                           // Overwrites the previous point; no record of
                                                                           // earlier resets is kept.
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putLong(
                                                                           PREF_FIREBASE_NEXT_RESET_ON,
                                                                           resetOnPoint).apply();
                                                                       }

                                                                       public int getFirebaseSessionCount() {
                                                                           // 0 until set, and again after each monthly reset.
                                                                           return getPrefs().getInt(
                                                                           PREF_FIREBASE_SESSION_COUNT,
                                                                           0);
                                                                       }

                                                                       public void setFirebaseSessionCount(
                                                                       int cnt) {
                                                                           // Stores any value unchanged; the monthly reset
                                                                           // writes 0 through here.
                                                                           getPrefs()
                                                                           .edit()
                                                                           .putInt(PREF_FIREBASE_SESSION_COUNT,
                                                                           cnt).apply();
                                                                       }

                                                                       public void logAllKeyValuePairs() {
                                                                           // Writes every stored key and value to the debug
                                                                           // log. Each value is formatted with %s, so sets
                                                                           // print in their toString form and null prints as
                                                                           // "null".
                                                                           Map<String, ?> prefsMap = getPrefs()
                                                                           .getAll();
                                                                           // Marks where the dump starts, so its lines can be
                                                                           // told apart from other log output.
                                                                           Log.debug("PREFS: ---------------------------- ");
                                                                           for (Map.Entry<String, ?> entry : prefsMap
                                                                           .entrySet()) {
                                                                               Log.debug(String
                                                                               .format("PREFS: %s : %s",
                                                                               entry.getKey(),
                                                                               entry.getValue()));
                                                                           }

                                                                       }

                                                                       /**
                                                                        * Persisted by its int state, so these codes must
                                                                        * stay stable: 0 not yet shown, 1 rated, 2 declined.
                                                                        */
                                                                       private enum UserRateState {
                                                                           /**
                                                                            * parseState maps codes to these constants
                                                                            * explicitly, not by ordinal.
                                                                            */
                                                                           NOT_YET_SHOWN(0), RATED(1), DECLINED(
                                                                           2);

                                                                           private int state = 0;

                                                                           UserRateState(int state) {
                                                                               this.state = state;
                                                                           }

                                                                           public static UserRateState parseState(
                                                                           int value) {
                                                                               // Any other code maps to NOT_YET_SHOWN, including
                                                                               // the missing-key default of 0. That state leaves
                                                                               // the prompt unsuppressed.
                                                                               switch (value) {
                                                                                   // Example: a stored 2 yields DECLINED, which leads
                                                                                   // checkIgnoreRateAppEvents into its time check.
                                                                                   case 2: {
                                                                                       return UserRateState.DECLINED;
                                                                                   }
                                                                                   case 1: {
                                                                                       return UserRateState.RATED;
                                                                                   }
                                                                                   default: {
                                                                                       // Also reached for 0, the NOT_YET_SHOWN code itself,
                                                                                       // which has no case of its own.
                                                                                       return UserRateState.NOT_YET_SHOWN;
                                                                                   }
                                                                               }
                                                                           }
                                                                       }
}
