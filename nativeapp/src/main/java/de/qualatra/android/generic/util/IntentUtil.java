package de.qualatra.android.generic.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;

import de.qualatra.android.generic.AppDisabledActivity;
import de.qualatra.android.generic.ArticleWebViewActivity;
import de.qualatra.android.generic.R;
import de.qualatra.android.generic.SharingDialogActivity;
import de.qualatra.android.generic.adapters.SharingDialogAdapter;
import de.qualatra.android.generic.advert.InterstitialAdErrorHandler;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GalleryTrackingItem;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.SharingServiceItem;
import de.qualatra.android.generic.model.itemDetail.ArticleDetail;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.DetailInterface;
import de.qualatra.android.generic.navigation.GalleryItemHolder;
import de.qualatra.android.generic.services.NoUiArticleDetailService;
import de.qualatra.android.generic.tasks.BlindIdAsyncTask;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.widget.GuJAppWidgetProvider;
import de.qualatra.ems.mobile.sdk.controllers.InterstitialSwitchReceiver;
import de.velbefen.android.generic.ui.view.PresetSizeImageView;
import de.velbefen.android.generic.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class for starting Intents to different activities
 *
 */
public class IntentUtil {

    private static final String GMAIL_PACKAGE_NAME = "com.google.android.gm";

    private static AtomicBoolean shareBeingProcessed = new AtomicBoolean(false);

    public static void startArticleWebViewActivity(Context context, String articleUrl, String articleContentId, boolean isInternalArticleFragmentTriggered) {
        // A non-empty url takes precedence over the content id. With both empty nothing is
        // started.
        if (!TextUtils.isEmpty(articleUrl)) {
            // external web view, if we have a URL
            startGenericWebViewActivity(context, articleUrl, isInternalArticleFragmentTriggered);
        } else if (!TextUtils.isEmpty(articleContentId)) {
            // articles without URL are opened by their content id
            Intent intent = new Intent(context, ArticleWebViewActivity.class);
            // In this branch the url is empty, so extras_url will hold that empty value and the
            // activity must go by extras_content_id.
            intent.putExtra("extras_content_id", articleContentId);
            startWebViewActivity(context, articleUrl, isInternalArticleFragmentTriggered, intent);
        }
    }

    public static void startGenericWebViewActivity(Context context, String url, boolean isInternalArticleFragmentTriggered) {
        // Empty or null urls are ignored here. The overload that takes extras has no such check
        // and starts the activity anyway.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, AppContext.factory().getWebViewActivityClass());
        startWebViewActivity(context, url, isInternalArticleFragmentTriggered, intent);
    }

    public static void startGenericWebViewActivity(Context context, String url, boolean isInternalArticleFragmentTriggered, Bundle extras) {
        Intent intent = new Intent(context, AppContext.factory().getWebViewActivityClass());
        startGenericWebViewActivityHandleExtras(intent, extras);
        startWebViewActivity(context, url, isInternalArticleFragmentTriggered, intent);
    }

    private static void startGenericWebViewActivityHandleExtras(Intent intent, Bundle extras) {
        if (extras != null) {
            intent.putExtra("EXTRAS_EXTRAS", extras);
        }
    }

    /**
     * Opens a web page in the web view activity.
     *
     * @param context          Context
     * @param url              Url to web page
     * @param loadAsData       Whether the page is loaded as data
     * @param basePathAndQuery base url for the page. May be null.
     * @param alreadyTracked   Whether the page view was already tracked
     */
    public static void startGenericWebViewActivity(Context context, String url, boolean loadAsData, String basePathAndQuery, boolean alreadyTracked) {
        Intent intent = new Intent(context, AppContext.factory().getWebViewActivityClass());

        if (!TextUtils.isEmpty(basePathAndQuery)) {
            intent.putExtra("extras_web_base_url", basePathAndQuery);
        }
        intent.putExtra("extras_web_load_as_data", loadAsData);

        startWebViewActivity(context, url, alreadyTracked, intent);
    }

    public static void startSocialWebViewActivity(Context context, String url, boolean isInternalArticleFragmentTriggered, String basePathAndQuery, boolean useWideViewport) {
        Intent intent = new Intent(context, AppContext.factory().getWebViewActivityClass());

        if (!TextUtils.isEmpty(basePathAndQuery)) {
            intent.putExtra("extras_web_base_url", basePathAndQuery);
        }
        intent.putExtra("extras_use_wide_viewport", useWideViewport);
        intent.putExtra("extras_web_load_as_data", true);

        startWebViewActivity(context, url, isInternalArticleFragmentTriggered, intent);
    }


    public static void startGenericWebViewActivityWithDisallowedFragmentMimic(Context context, String url, boolean isInternalArticleFragmentTriggered) {
        Intent intent = new Intent(context, AppContext.factory().getWebViewActivityClass());
        // we will not allow to mimic web view as fragment
        intent.putExtra("openingMimicFragment", false);

        startWebViewActivity(context, url, isInternalArticleFragmentTriggered, intent);
    }

    public static void startTwitterActivity(Context context, String url, boolean isInternalArticleFragmentTriggered) {
        Intent intent = new Intent(context, AppContext.factory().getWebViewActivityClass());
        intent.putExtra("extras_is_twitter", true);
        intent.putExtra("extras_use_wide_viewport", false);

        startWebViewActivity(context, url, isInternalArticleFragmentTriggered, intent);
    }

    public static void startPrivacyWebViewActivity(Context context, String fallbackUrl, boolean disallowMimicFragment, Bundle extras) {
        Intent intent = new Intent(context, AppContext.factory().getWebViewActivityClass());
        intent.putExtra("extras_is_data_privacy", true);

        startImprintOrPrivacyWebViewActivity(intent, context, fallbackUrl, disallowMimicFragment, extras);
    }


    /**
     * Start imprint activity.
     *
     * @param context               Context
     * @param fallbackUrl           Url of the imprint page
     * @param disallowMimicFragment Whether the web view must not mimic a fragment
     * @param extras                Any extra to add to web view activity which open the imprint
     */
    public static void startImprintWebViewActivity(Context context, String fallbackUrl, boolean disallowMimicFragment, Bundle extras) {
        Intent intent = new Intent(context, AppContext.factory().getWebViewActivityClass());
        intent.putExtra("extras_is_imprint", true);

        startImprintOrPrivacyWebViewActivity(intent, context, fallbackUrl, disallowMimicFragment, extras);
    }

    private static void startImprintOrPrivacyWebViewActivity(Intent intent, Context context, String url, boolean disallowMimicFragment, Bundle extras) {
        startGenericWebViewActivityHandleExtras(intent, extras);
        if (disallowMimicFragment) {
            intent.putExtra("openingMimicFragment", false);
        }
        startWebViewActivity(context, url, false, intent);
    }

    public static void startAppSiteWebViewActivity(Context context, String url, boolean disallowMimicFragment, Bundle extras) {
        Intent intent = new Intent(context, AppContext.factory().getWebViewActivityClass());
        startGenericWebViewActivityHandleExtras(intent, extras);
        intent.putExtra("extras_is_application_website", true);
        if (disallowMimicFragment) {
            intent.putExtra("openingMimicFragment", false);
        }
        startWebViewActivity(context, url, false, intent);
    }

    private static void startWebViewActivity(Context context, String url, boolean isInternalArticleFragmentTriggered, Intent intent) {
        // extras_already_tracked receives whatever flag the caller passes in this position;
        // imprint, privacy and app-site pages always pass false. externalIntentCalled runs only
        // after startActivity has returned without throwing.
        intent.putExtra("extras_url", url);
        intent.putExtra("extras_already_tracked", isInternalArticleFragmentTriggered);

        context.startActivity(intent);
        AppContext.externalIntentCalled();
    }

    public static void startYoutubeVideoPlayback(Context context, String videoUrl) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
    }

    public static void startSettingsActivityForResult(Activity activity, int requestCode) {
        if (activity instanceof MainActivityInterface) {
            ((MainActivityInterface) activity).trackNavigation(GA.NavigationEvent.OPEN_SETTINGS, true);
        }
        AppContext.nonBannerReloadingIntentCalled();
        Intent settingsIntent = new Intent(activity, AppContext.factory().getSettingsActivityClass());
        // onStartActivityForResultCalled is recorded before the start call, so the state is
        // already set when control returns to this activity.
        AppContext.onStartActivityForResultCalled();
        activity.startActivityForResult(settingsIntent, requestCode);
    }

    /**
     * Start the settings activity
     */
    public static void startSettingsActivity(Context context, boolean isPushTriggered) {
        // navigation is only tracked when not push triggered
        if (context instanceof MainActivityInterface && !isPushTriggered) {
            ((MainActivityInterface) context).trackNavigation(GA.NavigationEvent.OPEN_SETTINGS, true);
        }
        AppContext.nonBannerReloadingIntentCalled();
        context.startActivity(new Intent(context, AppContext.factory().getSettingsActivityClass()));
    }

    public static void startGalleryActivity(Activity source, PresetSizeImageView view, ArticleDetail articleDetail, int imageIndex, int requestFromGalleryCacheHash) {
        // Both fields are static and outlive this call. They are read by the gallery activity that
        // is started next.
        GalleryItemHolder.articleDetail = articleDetail;
        GalleryItemHolder.imageIndex = imageIndex;
        startGalleryActivity(source, view, requestFromGalleryCacheHash);
    }


    public static void startGalleryActivity(Activity source, PresetSizeImageView imageView, ArticleDetailContent teaser, DetailInterface detail, int requestFromGalleryCacheHash) {
        // get gallery item for teaser
        GalleryItemHolder.singleItem = AppContext.modConfig().createGalleryItem(teaser);
        // get new GalleryTrackingItem for teaser
        GalleryItemHolder.singleItemTracking = new GalleryTrackingItem(detail);
        startGalleryActivity(source, imageView, requestFromGalleryCacheHash);
    }


    /**
     * @param sourceActivity                    Source activity
     * @param imageView                         Preview image which transforms to gallery activity image view
     * @param requestFromGalleryCacheHashCode   Whether we should use startActivityForResult with request code.
     *                                          Give any positive int value, which works as req. code with startActivityForResult. Use any value {@literal <= 0}
     *                                          to start the activity without result.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void startGalleryActivity(Activity sourceActivity, PresetSizeImageView imageView, int requestFromGalleryCacheHashCode) {
        // The gallery gets its data through the static GalleryItemHolder fields rather than
        // extras. Callers must fill those fields before this point.
        Intent intent = new Intent(sourceActivity, AppContext.modConfig().getGalleryActivityClass());
        Bundle options = null;

        // With transitions disabled, options stays null and the gallery starts with the default
        // animation.
        if (AppContext.modConfig().getGalleryTransitionsEnabled()) {
            // the image view is tagged with its GUJ image model
            GalleryItemHolder.firstImage = (GujImage) imageView.getTag(R.id.tag_imageview_gujimage);
            // The preset size of the preview is stored so that the gallery can lay out the shared
            // image at the same size before it loads.
            GalleryItemHolder.firstImageDimensions = new Point((int) imageView.getPresetWidth(), (int) imageView.getPresetHeight());

            // use transitions for shared image view
            String transitionName = sourceActivity.getString(R.string.transition_name_image);
            // setTransitionName needs API 21, which the TargetApi annotation covers. The same name
            // must be used on the gallery side for the shared-element transition to match.
            imageView.setTransitionName(transitionName);

            options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(sourceActivity, imageView, transitionName).toBundle();
        }

        // Only a positive value is used as a request code. Zero or less starts the gallery without
        // a result.
        if (requestFromGalleryCacheHashCode > 0) {
            sourceActivity.startActivityForResult(intent, requestFromGalleryCacheHashCode, options);
        } else {
            sourceActivity.startActivity(intent, options);
        }

        AppContext.externalIntentCalled();
    }

    /**
     * Starts the activity shown when the app is disabled.
     *
     * @param context Context
     */
    public static void startAppDisabledActivity(Context context) {
        context.startActivity(new Intent(context, AppDisabledActivity.class));
    }

    /**
     * Intent to start the app when an activity view has been called from the outside.
     */
    public static void startLaunchActivityFromOutside(Context context, String contentId, String intentUrl, String originalArticleType) {
        Intent intent = new Intent(context, AppContext.modConfig().getLaunchActivityClass());
        intent.putExtra("extras_content_id", contentId);
        intent.putExtra("extras_link_url", intentUrl);
        intent.putExtra("extras_article_type", originalArticleType);
        // The context may not be an Activity, so the launch activity is always started in a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts a view intent for {@code data} in a new task.
     *
     * @param pushHeadline Headline of the push notification.
     */
    public static void startLaunchActivityByScheme(Context context, Uri data, String pushHeadline, boolean isPushTriggered) {
        // An implicit view intent: whichever activity handles the scheme of data receives the push
        // extras.
        Intent intent = new Intent(Intent.ACTION_VIEW, data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extras_is_from_push_notification", isPushTriggered);
        intent.putExtra("extras_push_headline", pushHeadline);

        context.startActivity(intent);
    }

    public static void runNoUiArticleDetailService(Context context, String action,
                                                   String contentId, GujSectionEntry.ArticleType articleType,
                                                   String teaserImageUrl, boolean isFromPush) {
        Intent intent = new Intent(context, NoUiArticleDetailService.class);
        intent.setAction(action);
        intent.putExtra("NoUiArticleDetailService_CONTENT_ID", contentId);
        // The enum travels as a Serializable extra, so the service has to read it with
        // getSerializableExtra.
        intent.putExtra("NoUiArticleDetailService_ARTICLE_TYPE", articleType);
        intent.putExtra("NoUiArticleDetailService_TEASER_IMAGE_URL", teaserImageUrl);
        intent.putExtra("NoUiArticleDetailService_FROM_PUSH", isFromPush);
        context.startService(intent);
    }

    /**
     * @param errorHandler Interstitial error handler, can be {@code null}.
     */
    public static void sendInterstitialBroadcast(Context context, InterstitialAdErrorHandler errorHandler, AdIdsContainer.AdUnitCode adUnitCode) {
        Intent adIntent = new Intent(context, InterstitialSwitchReceiver.class);
        adIntent.putExtra("timeout", Integer.valueOf(5000));
        adIntent.putExtra("adUnitId", adUnitCode.adUnit);
        adIntent.putExtra("ind", adUnitCode.getIndexAsString());
        adIntent.putExtra("ems_geo", Boolean.TRUE);
        adIntent.putExtra("ems_kw", Boolean.TRUE);

        // With a null handler the success, empty and error extras are all left out. Otherwise the
        // same handler receives all three outcomes.
        if (errorHandler != null) {
            adIntent.putExtra("ems_onAdSuccess", errorHandler);
            adIntent.putExtra("ems_onAdEmpty", errorHandler);
            adIntent.putExtra("ems_onAdError", errorHandler);
        }

        context.sendBroadcast(adIntent);
    }

    public static void broadcastBookmarkSaved(Context context, String bookmarkedArticleRemoteId) {
        // Receivers must listen for these exact action strings and read the id under the shared
        // ARG_REMOTE_ID key.
        Intent intent = new Intent("de.qualatra.android.generic.bookmarks.BROADCAST_SAVED");
        intent.putExtra("de.qualatra.android.generic.bookmarks.ARG_REMOTE_ID", bookmarkedArticleRemoteId);
        context.sendBroadcast(intent);
    }

    /**
     * The bookmark with this {@code bookmarkRemoteId} is currently being added.
     */
    public static void broadcastBookmarkBeingAdded(Context context, String bookmarkRemoteId) {
        Intent intent = new Intent("de.qualatra.android.generic.bookmarks.BROADCAST_BEING_ADDED");
        intent.putExtra("de.qualatra.android.generic.bookmarks.ARG_REMOTE_ID", bookmarkRemoteId);
        context.sendBroadcast(intent);
    }

    /**
     * The bookmark with this {@code bookmarkRemoteId} is currently being removed.
     */
    public static void broadcastBookmarkBeingRemoved(Context context, String bookmarkRemoteId) {
        Intent intent = new Intent("de.qualatra.android.generic.bookmarks.BROADCAST_BEING_REMOVED");
        intent.putExtra("de.qualatra.android.generic.bookmarks.ARG_REMOTE_ID", bookmarkRemoteId);
        context.sendBroadcast(intent);
    }

    /**
     * Can be used to indicate to UIs that {@link NoUiArticleDetailService} task has finished.
     *
     * @param contentId Content id of the article.
     */
    public static void broadcastArticleDetailServiceEnded(Context context, String contentId) {
        Intent intent = new Intent("de.qualatra.android.generic.services.NoUiArticleDetailService.BROADCAST_ASYNC_TASK_DONE");
        intent.putExtra("NoUiArticleDetailService_CONTENT_ID", contentId);
        context.sendBroadcast(intent);
    }

    public static void broadcastActionBarCustomLogoShown(Context context) {
        Intent intent = new Intent("de.qualatra.android.generic.BROADCAST_CUSTOM_LOGO_SHOWN");
        context.sendBroadcast(intent);
    }

    /**
     * Checks whether the app is allowed to post notifications.
     */
    public static boolean isNotificationEnabled(Context context) {
        // Only the listed exceptions are caught. Each of them is logged and the method returns
        // false, so a lookup failure reads as "not enabled".
        try { // Reflection API, hence the exception handling
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getPackageName();
            int uid = appInfo.uid;
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());

            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // For a static field the object argument of Field.get is ignored. The field's int
            // value is the op code passed to checkOpNoThrow.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled. Every other mode the call returns gives false.
            return ((int) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (NoClassDefFoundError | ClassNotFoundException | NoSuchFieldException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            Log.error(e);
        }

        return false;
    }

    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * Returns {@link Intent} for the app widget provider class.
     */
    private static Intent getWidgetIntentBase(Context context, String action, GuJAppWidgetProvider.CustomIntentType customIntentType) {
        Intent intent = new Intent(context, AppContext.modConfig().getWidgetProviderClass());
        intent.setAction(action);
        // Everything set on the intent up to this point, including this extra, goes into the data
        // uri built from toUri below. Extras that callers add afterwards, such as widget ids, are
        // not part of it.
        intent.putExtra(GuJAppWidgetProvider.CUSTOM_INTENT_TYPE, customIntentType.name());
        // the following line makes the intent data unique, so the system does not treat the PendingIntents as duplicates
        intent.setData(Uri.parse(intent.toUri(1)));
        return intent;
    }

    /**
     * Use {@code appWidgetId} to refer to a single widget instance.
     */
    public static Intent getWidgetIntent(Context context, String action, int appWidgetId, GuJAppWidgetProvider.CustomIntentType customIntentType) {
        Intent intent = getWidgetIntentBase(context, action, customIntentType);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return intent;
    }

    /**
     * Use {@link AppWidgetManager#getAppWidgetIds(ComponentName)} to get the actual {@code appWidgetIds} of your {@link GuJAppWidgetProvider}
     * instances.
     *
     * @param appWidgetIds all the appWidgetIds for different app widget instances.
     */
    public static Intent getWidgetsIntent(Context context, String action, int[] appWidgetIds, GuJAppWidgetProvider.CustomIntentType customIntentType) {
        Intent intent = getWidgetIntentBase(context, action, customIntentType);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        return intent;
    }

    /**
     * @return PendingIntent with flag {@link PendingIntent#FLAG_UPDATE_CURRENT}. This means previous intent of
     * the same request code is replaced and its extras are updated.
     */
    public static PendingIntent getWidgetPendingIntent(Context context, Intent intent) {
        // The cast keeps only the low 32 bits of the millisecond clock, so the code may be
        // negative. Two calls within the same millisecond get the same code, and
        // FLAG_UPDATE_CURRENT then replaces the extras of the matching PendingIntent.
        int requestCode = (int) System.currentTimeMillis(); // request code based on the current time
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Opens url in external browser through a chooser. Adds {@code utm} parameters unless
     * {@code utmCampaign} is {@code null} or {@link ExternalUrlCampaignSource#NONE}.
     *
     * @param activity can be {@code null} for cases where we open the url from activity-less context, for example from helper method.
     * @param context  must be non-{@code null}; used when {@code activity} is {@code null}
     */
    public static void openUrlInExternalBrowser(@Nullable Activity activity, @NonNull Context context, String url, @Nullable ExternalUrlCampaignSource utmCampaign) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        // NONE is checked by identity, not by its source value, so it never adds parameters. Query
        // parameters are appended after any existing ones: a url with query b=1 and TEASER ends
        // with b=1&utm_source=app&utm_medium=android&utm_campaign=teaser.
        if (utmCampaign != null && utmCampaign != ExternalUrlCampaignSource.NONE) {
            // for valid, non-NONE utm sources add
            uriBuilder.appendQueryParameter("utm_source", "app")
                .appendQueryParameter("utm_medium", "android")
                .appendQueryParameter("utm_campaign", utmCampaign.source);
        }

        openUrlInExternalBrowser(activity, context, uriBuilder.build());
    }

    public static void openUrlInExternalBrowser(@Nullable Activity activity, @NonNull Context context, Uri url) {
        // A given activity is always used to start the chooser. The context is used only when
        // activity is null.
        Context currentContext = activity;
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(url);

        if (currentContext == null) {
            currentContext = context;

            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK. An Activity passed as context keeps the current task.
            if (!(context instanceof Activity)) {
                // in the situations where we do not have access to activity, but only to application level context
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        // The chooser is created with a null title and is always shown, even when only one app can
        // handle the url.
        Intent customTabs = Intent.createChooser(viewIntent, null);
        customTabs.addFlags(viewIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        currentContext.startActivity(customTabs);
    }

    /**
     * Opens the sharing dialog activity from outside of an activity context. Only used for
     * {@link GA.ShareSource#PUSH}.
     */
    public static void shareFromOutsideActivityContext(Context context, String articleUrl, String kicker, String headline, GA.ShareSource source) {
        // Only PUSH sources open the dialog; any other source returns without doing anything.
        // NEW_TASK is needed because the context is not an Activity, and EXCLUDE_FROM_RECENTS
        // keeps the dialog out of the recents list.
        if (source == GA.ShareSource.PUSH) {
            Intent shareDialogActivity = new Intent(context, SharingDialogActivity.class);
            shareDialogActivity.putExtra("extras_share_url", articleUrl);
            shareDialogActivity.putExtra("extras_share_kicker", kicker);
            shareDialogActivity.putExtra("extras_share_headline", headline);
            shareDialogActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            context.startActivity(shareDialogActivity);
        }
    }

    public static void share(Context context, @NonNull String articleUrl, @Nullable String kicker, @Nullable String headline, GA.ShareSource source, @Nullable OnSharingDialogResultListener dialogDismissHandler) {
        // Both paths begin with canShare, so a second share within the lock window is dropped
        // silently.
        if (AppContext.modConfig().shareWithNativeDialog()) {
            shareWithNativeDialog(context, articleUrl, kicker, headline, source);
        } else {
            shareWithCustomDialog(context, articleUrl, kicker, headline, source, dialogDismissHandler);
        }
    }

    private static void shareWithNativeDialog(Context context, String articleUrl, String kicker, String headline, GA.ShareSource source) {
        if (!canShare()) {
            return;
        }

        // The native dialog always substitutes an empty kicker. The custom dialog asks modConfig
        // whether to do so.
        String desc = ShareUtil.getArticleSharingSubject(context, kicker, headline, true);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(desc)) {
            share.putExtra(Intent.EXTRA_SUBJECT, desc);
        } else {
            desc = "";
        }

        // Cuts to 113 characters and adds "...", so the result is at most 116. A 200-character
        // text becomes 113 + 3 = 116. EXTRA_SUBJECT was set above with the full text, so only
        // EXTRA_TEXT carries the shortened one.
        if (desc.length() > 116) {
            desc = desc.substring(0, 113) + "...";
        }

        share.putExtra(Intent.EXTRA_TEXT, desc + " " + articleUrl);
        share.setType("text/plain");
        AppContext.nonBannerReloadingIntentCalled();

        context.startActivity(Intent.createChooser(share, context.getResources().getText(R.string.share_via)));

        // A null source skips analytics only; the chooser has already been started.
        if (source != null) {
            AppContext.ga().share(articleUrl, desc, source);
        }

        onShareProcessed(true);
    }

    /**
     * Shares article
     *
     * @param context   Context
     * @param articleUrl article's url
     * @param kicker    article kicker
     * @param headline  article headline
     * @param source    Google Analytics source
     */
    private static void shareWithCustomDialog(Context context, String articleUrl, String kicker, String headline, GA.ShareSource source, OnSharingDialogResultListener dialogDismissHandler) {
        if (!canShare()) {
            return;
        }

        String desc = ShareUtil.getArticleSharingSubject(context, kicker, headline, AppContext.modConfig().substituteEmptyKickerForSharing());
        final String subject = desc;

        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(sendIntent, 0);

        List<SharingServiceItem> infoList = getAllSharingServices(context, resInfos);

        // getAllSharingServices returns either null or a non-empty list. On this early return no
        // timer is posted, so the lock taken by canShare is released here.
        if (infoList == null || infoList.size() == 0) {
            // when we have no compatible share platforms, just don't show the dialog at all
            shareBeingProcessed.set(false);
            return;
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

        final View inflate = LayoutInflater.from(context).inflate(R.layout.share_title, null);
        alertBuilder.setCustomTitle(inflate);
        final SharingDialogAdapter adapter = new SharingDialogAdapter(context.getPackageManager(), context);
        ArrayList<SharingServiceItem> filteredItems = new ArrayList<>(infoList);
        adapter.setItems(filteredItems);

        alertBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharingServiceItem item = (SharingServiceItem) adapter.getItem(which);
                String newSubject = subject;
                // Same 116/113 cut as in shareWithNativeDialog, applied only to items typed
                // TWITTER. The cut result is also what gets tracked.
                if (item.type == SharingServiceItem.SharingItemType.TWITTER && newSubject.length() > 116) {
                    // trim twitter subject
                    newSubject = newSubject.substring(0, 113) + "...";
                }
                // A subject that is blank after trimming leaves only the url, so the text never
                // starts with a stray space.
                String emailParams = TextUtils.isEmpty(newSubject.trim()) ? articleUrl : newSubject + " " + articleUrl;

                if (item.type == SharingServiceItem.SharingItemType.EMAIL) {
                    // allow modifying the behaviour for emails to add site/device specific variables here
                    AppContext.modConfig().setShareEmailSubjectAndText(newSubject, emailParams, articleUrl, sendIntent, source);
                } else {
                    // apply subject+preview text selection to all other share channels
                    sendIntent.putExtra(Intent.EXTRA_TEXT, emailParams);
                }
                AppContext.nonBannerReloadingIntentCalled();

                if (source != null) {
                    AppContext.ga().share((String) item.getApplicationLabel(context.getPackageManager()), newSubject, source);
                }
                // sendIntent is a single instance captured by this listener. Each click overwrites
                // its extras and target class before starting it.
                sendIntent.setClassName(item.getPackageName(), item.getClassName());

                ShareUtil.INSTANCE.onArticleShared(item.getAppInfo());

                // The listener is told which app was chosen before the activity starts and before
                // the dialog is dismissed. Dismiss and cancel then reach it through the dialog
                // listeners set below.
                if (dialogDismissHandler != null) {
                    // call this before actually starting the service activity
                    dialogDismissHandler.onShareServiceSelected(item.getAppInfo());
                }

                context.startActivity(sendIntent);
                dialog.dismiss();
            }
        });

        // pause video
        de.velbefen.android.generic.util.IntentUtil.broadcastRequestVideoPause(context);

        // The dismiss and cancel listeners are attached only when a handler is given. Without one
        // the dialog is shown plain.
        if (dialogDismissHandler != null) {
            final AlertDialog alert = alertBuilder.create();
            alert.setOnDismissListener(dialogDismissHandler);
            alert.setOnCancelListener(dialogDismissHandler);
            alert.show();
        } else {
            alertBuilder.create().show();
        }

        // The lock is released 1200 ms after the dialog is shown, even while the dialog is still
        // open.
        onShareProcessed(false);
    }

    /**
     * Shares directly to 3rd party app
     *
     * @param context      Context
     * @param appInfo      info of the application to be shared to
     * @param scrollItem   Object to be shared, its name is used as subject
     * @param url          Url to be shared
     * @param source       Google Analytics source
     * @param isEmailShare whether the share is done via email
     */
    public static void shareDirectlyTo3rdPartyApp(Context context, ResolveInfo appInfo, VerticalScrollItemInterface scrollItem, String url, GA.ShareSource source, boolean isEmailShare) {
        if (!canShare()) {
            return;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String newSubject = scrollItem == null ? "" : scrollItem.getTrackableName();

        // Matches on a substring of the package name. Any package containing "twitter" gets the
        // 116-character cut.
        if (appInfo.activityInfo.packageName.contains("twitter") && newSubject.length() > 116) {
            // trim twitter subject
            newSubject = newSubject.substring(0, 113) + "...";
        }

        String emailParams = TextUtils.isEmpty(newSubject.trim()) ? url : newSubject + " " + url;

        // Any package name containing "mail" takes the email path, even when isEmailShare is
        // false. Those intents are filled by modConfig instead of getting EXTRA_TEXT.
        if (isEmailShare || appInfo.activityInfo.packageName.contains("mail")) {
            // allow modifying the behaviour for emails to add site/device specific variables here
            AppContext.modConfig().setShareEmailSubjectAndText(newSubject, emailParams, url, sendIntent, source);
        } else {
            // apply subject+preview text selection to all other share channels
            sendIntent.putExtra(Intent.EXTRA_TEXT, emailParams);
        }
        AppContext.nonBannerReloadingIntentCalled();

        AppContext.ga().share((String) getActivityLabel(appInfo), newSubject, source);

        String classNameToUse = appInfo.activityInfo.name;
        // For the Gmail package the activity found by the email-client query replaces the one
        // given. If that query finds no named Gmail activity, the given class is kept.
        if (GMAIL_PACKAGE_NAME.equals(appInfo.activityInfo.packageName)) {
            String gmailClassName = getGmailClassName(context);
            if (gmailClassName != null) {
                classNameToUse = gmailClassName;
            }
        }

        sendIntent.setClassName(appInfo.activityInfo.packageName, classNameToUse);
        ShareUtil.INSTANCE.onArticleShared(appInfo);
        // Only ActivityNotFoundException is caught and logged. The share lock is still released
        // through onShareProcessed below.
        try {
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            Log.error(e);
        }
        onShareProcessed(true);

    }


    private static String getGmailClassName(Context context) {
        List<ResolveInfo> resInfos = getEmailClientsResolveInfo(context);

        if (resInfos != null) {
            for (ResolveInfo info : resInfos) {
                if (GMAIL_PACKAGE_NAME.equals(info.activityInfo.packageName)) {
                    if (!TextUtils.isEmpty(info.activityInfo.name)) {
                        return info.activityInfo.name;
                    }
                }
            }
        }

        return null;
    }


    private static CharSequence getActivityLabel(ResolveInfo resolveInfo) {
        PackageManager packageManager = AppContext.context().getPackageManager();
        CharSequence activityLabel;
        try {
            ActivityInfo activityInfo = packageManager.getActivityInfo(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name), 0);
            activityLabel = activityInfo.loadLabel(packageManager);
        } catch (PackageManager.NameNotFoundException exception) {
            // If the activity can no longer be found, its package name is used as the label.
            activityLabel = resolveInfo.activityInfo.packageName;
        }

        return activityLabel;
    }


    /**
     * Check whether it would be sane to allow on more sharing for now or
     * should the user not trigger more share intents at this time
     */
    private static boolean canShare() {
        // getAndSet makes check and lock one atomic step: the first caller sees false and may
        // share, and every later caller is turned away until the flag is cleared again. Each share
        // path that gets past this check must end by calling onShareProcessed or by clearing the
        // flag itself, or sharing stays blocked for the rest of the process.
        boolean shareForbidden = shareBeingProcessed.getAndSet(true);

        // false means that sharing if allowed now
        return !shareForbidden;
    }

    /**
     * Handler that starts a timer to enable article sharing again in few seconds
     *
     * @param longDelay {@code true} re-enables sharing after 3 seconds, otherwise after 1.2 seconds
     */
    private static void onShareProcessed(boolean longDelay) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread. The flag is cleared after the delay, not
        // when the share target closes.
        Handler shareDoneHandler = new Handler();
        shareDoneHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                shareBeingProcessed.set(false);
            }
        }, longDelay ? 3000 : 1200);
    }

    /**
     * Returns all the entries for the sharing alert dialog using the provided intent in context. It will try to find available email clients as well.
     *
     * @param context            Context
     * @param sharingServiceList Sharing services obtained through the queryIntentActivities function of PackageManager
     * @return List of all available sharing service items, or {@code null}
     */
    private static List<SharingServiceItem> getAllSharingServices(Context context, List<ResolveInfo> sharingServiceList) {
        if (sharingServiceList == null || sharingServiceList.size() == 0) {
            return null;
        }

        // Items are appended in resolver order. The capacity is one more than the number of
        // resolved services.
        List<SharingServiceItem> allShareItems = new ArrayList<>(sharingServiceList.size() + 1);
        refactorSharingData(allShareItems, sharingServiceList);
        List<SharingServiceItem> emailClients = getEmailClients(context);

        // An item becomes EMAIL when its package name matches any email client. All activities of
        // that package are marked, not just the matching one.
        if (emailClients != null && emailClients.size() > 0) {
            for (SharingServiceItem shareItem : allShareItems) {
                setMailClients(shareItem, emailClients);
            }
        }

        return allShareItems;
    }

    /**
     * Cross references the SharingServiceItem list and changes the itemType to SharingItemType.Email if it's contained in the emailClients list.
     *
     * @param shareItem    List of all available share items in {@link #getAllSharingServices(Context, List)}
     * @param emailClients List of all available email clients in {@link #getEmailClients(Context)}
     */
    private static void setMailClients(SharingServiceItem shareItem, List<SharingServiceItem> emailClients) {
        for (SharingServiceItem emailItem : emailClients) {
            // Stops at the first package match; later matches would set the same type.
            if (shareItem.getPackageName().equals(emailItem.getPackageName())) {
                shareItem.type = SharingServiceItem.SharingItemType.EMAIL;
                break;
            }
        }
    }

    /**
     * Gets a list of all the possible sharing email clients, based on the Manifest intents.
     *
     * @param context Context
     * @return List of all the available email clients, if any.
     */
    private static List<ResolveInfo> getEmailClientsResolveInfo(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[1]);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> emailClients = manager.queryIntentActivities(emailIntent, 0);

        return emailClients;
    }

    /**
     * Gets a list of all the possible sharing email clients, based on the Manifest intents.
     *
     * @param context Context
     * @return List of all the available email clients, if any.
     */
    private static List<SharingServiceItem> getEmailClients(Context context) {
        List<ResolveInfo> emailClients = getEmailClientsResolveInfo(context);

        if (emailClients == null || emailClients.size() == 0) {
            return null;
        }

        List<SharingServiceItem> emailItems = new ArrayList<>();
        refactorSharingData(emailItems, emailClients);

        return emailItems;
    }

    /**
     * Transfers sharing information into our custom class. It saves important activity information, as well as the application's display name and icon for the dialog.
     *
     * @param shareItems          List of {@link SharingServiceItem} (created/received in/from {@link #getAllSharingServices(Context, List)}
     * @param sharingServiceItems List of {@link ResolveInfo} data
     * @return List of {@link SharingServiceItem} with the appropriate data.
     */
    private static List<SharingServiceItem> refactorSharingData(List<SharingServiceItem> shareItems, List<ResolveInfo> sharingServiceItems) {
        // A null or empty input returns shareItems unchanged, which may be null. Otherwise items
        // are appended to the given list, or to a new one when it is null.
        if (sharingServiceItems == null || sharingServiceItems.size() == 0) {
            return shareItems;
        }

        if (shareItems == null) {
            shareItems = new ArrayList<>();
        }

        for (ResolveInfo serviceInfo : sharingServiceItems) {
            shareItems.add(new SharingServiceItem(serviceInfo));
        }

        return shareItems;
    }

    /**
     * A custom comparator used for sorting the list of sharing service items
     */
    private static class SharingServiceItemComparator implements Comparator<SharingServiceItem> {

        private final PackageManager pm;

        public SharingServiceItemComparator(Context context) {
            pm = context.getPackageManager();
        }

        @Override
        public int compare(SharingServiceItem lhs, SharingServiceItem rhs) {
            CharSequence lhsTitle = lhs.getApplicationLabel(pm);
            CharSequence rhsTitle = rhs.getApplicationLabel(pm);
            return lhsTitle.toString().compareTo(rhsTitle.toString());
        }
    }

    public static void recommendApp(Context context) {

        // store_url is used as a format string with the package name as its only argument.
        String url = String.format(context.getString(R.string.store_url), context.getPackageName());
        // recommend_app is passed as the kicker with a null headline and null source, so no share
        // analytics are sent. The deep link itself is tracked on the next line.
        share(context, url, context.getString(R.string.recommend_app), null, null, null);
        AppContext.ga().trackMenuDeepLink(GA.MenuDeepLink.RECOMMEND_APP);
    }

    /**
     * Show settings UI which can be used to deny app to show push notifications
     *
     * @param context Context
     */
    public static void showSystemApplicationSettings(Context context) {
        de.velbefen.android.generic.util.IntentUtil.showSystemApplicationSettings(context);
        AppContext.ga().trackMenuDeepLink(GA.MenuDeepLink.PUSH_SETTINGS);
    }

    /**
     * @param toastResult Shows toast message in dev versions of each app if true.
     */
    public static void copyToClipboard(CharSequence text, boolean toastResult) {

        ClipboardManager clipboard = (ClipboardManager) AppContext.context().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clip);

        // The toast appears only in dev builds, even when toastResult is true.
        if (toastResult && AppContext.isDev()) {
            Toast.makeText(AppContext.context(), "Copied to clipboard", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the url with a view intent, if any activity can handle it.
     *
     * @param url Url to download
     */
    public static void downloadFileWithNativeBrowser(@NonNull Activity activity, @NonNull String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));

        // If no activity can handle the url, the call does nothing instead of throwing
        // ActivityNotFoundException.
        if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(browserIntent);
        }
    }

    /**
     * For testing the installation location.
     */
    public static void showInstallLocationDialog(Activity activity) {
        String installDir = getInstallDir();
        InstallLoc installLoc = getInstallLocation();

        StringBuilder msg = new StringBuilder();
        msg.append("Install location is: \n")
            .append(TextUtils.isEmpty(installDir) ? "(empty)" : installDir)
            .append("\n")
            .append("Considered: ")
            .append(installLoc.name());

        new AlertDialog.Builder(activity)
            .setMessage(msg.toString())
            .setCancelable(true)
            .setNegativeButton("Close", null)
            .show();
    }

    public enum InstallLoc {
        INTERNAL, EXTERNAL, UNKNOWN
    }

    /**
     * @return Install location, derived from the apk source dir.
     */
    @NonNull
    public static InstallLoc getInstallLocation() {
        final String installDir = getInstallDir();

        // internal storage
        if (installDir.contains("/data/app/")) {
            return InstallLoc.INTERNAL;
        }

        // external storage
        if (installDir.contains("/mnt/")) {
            return InstallLoc.EXTERNAL;
        }

        return InstallLoc.UNKNOWN;
    }

    /**
     * @return Source dir of the installed apk, or an empty string if it can't be found.
     */
    @NonNull
    private static String getInstallDir() {
        try {
            ApplicationInfo app = AppContext.context().getPackageManager().getApplicationInfo(AppContext.context().getPackageName(), 0);
            return app.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            // The empty string keeps the NonNull contract, so callers can use contains() without a
            // null check.
            return "";
        }
    }

    /**
     * Sends a blind id request.
     */
    public static void sendBlindId(String blindId) {
        BlindIdAsyncTask task = new BlindIdAsyncTask(blindId);
        // The request runs in the async task, and the log line is written right after scheduling
        // it, not after it finishes.
        task.execute();

        Log.debug("Sending blind id request: " + blindId);
    }

    private static Toast toast;

    /**
     * Debug toast shown when image loading is skipped due to OOM risk.
     */
    public static void toastImageLoadingOOMRisk() {
        if (AppContext.isDev() && AppContext.prefs().getShowToastOnImageNotLoadedDueToOOMRisk()) {
            // The previous toast is cancelled so that repeated calls replace it instead of
            // queueing a row of toasts. The static field holds only the latest one.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(AppContext.context(), "OOM risk, skip image loading", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Logs bundle contents in debug log.
     *
     * @param tag optional
     */
    public static void logBundleContents(Bundle bundle, @Nullable String tag) {
        // Without a tag the prefix is empty. Otherwise it is the tag followed by ": ".
        String prefix = TextUtils.isEmpty(tag) ? "" : tag + ": ";
        if (bundle == null) {
            Log.debug(prefix + "Bundle is null");
        } else {
            Set<String> keys = bundle.keySet();
            if (keys == null || keys.size() == 0) {
                Log.debug(prefix + "Bundle has no keys");
            } else {
                for (String key : keys) {
                    Object value = bundle.get(key);
                    Log.debug(String.format(prefix + "Bundle key: %s | value: %s (%s)", key, value == null ? "null" : value.toString(),
                        value == null ? "null" : value.getClass().getName()));
                }
            }
        }
    }

    /**
     * Campaign values appended as {@code utm_campaign} when opening URLs in the external browser.
     */
    public enum ExternalUrlCampaignSource {
        TEASER("teaser"), TOOLBAR_LOGO("logo"), MORE_BUTTON("more"), NONE("");

        public final String source;

        ExternalUrlCampaignSource(String source) {
            this.source = source;
        }
    }

    /**
     * One object serves as both dismiss and cancel listener, and it also hears which service was
     * chosen.
     */
    public interface OnSharingDialogResultListener extends DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

        void onShareServiceSelected(ResolveInfo info);
    }
}
