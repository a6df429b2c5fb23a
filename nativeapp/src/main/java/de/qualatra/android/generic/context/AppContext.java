/*
 * Holds the app's process-wide services and settings in static fields, all built once by
 * initialize from a module configuration whose factory supplies prefs, remote config, advert
 * helpers and the link util. Most accessors just return these fields, so they yield null until
 * initialize has run. It also keeps flags that activities set and clear around intents and
 * results, which decide whether to track on resume. A weak registry of activities is told when the
 * colour inversion mode changes. Display helpers combine the landscape resource flag with device
 * orientation and screen size.
 */
package de.qualatra.android.generic.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.leakcanary.RefWatcher;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.advert.AbstractAdRollUrlBuilder;
import de.qualatra.android.generic.advert.AbstractAdvertHelper;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.context.modConfig.AbstractModConfig;
import de.qualatra.android.generic.context.modConfig.Factory;
import de.qualatra.android.generic.db.DatabaseHelper;
import de.qualatra.android.generic.dialogFragments.RateAppDialog;
import de.qualatra.android.generic.file.InternalStorage;
import de.qualatra.android.generic.firebase.AbstractRemoteConfig;
import de.qualatra.android.generic.firebase.FirebaseInAppMessaging;
import de.qualatra.android.generic.firebase.FirebasePerformanceHelper;
import de.qualatra.android.generic.firebase.FirebasePushMessages;
import de.qualatra.android.generic.interfaces.InvertableActivityInterface;
import de.qualatra.android.generic.receivers.AppInstalledReceiver;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.tracking.IOL;
import de.qualatra.android.generic.tracking.Tracking;
import de.qualatra.android.generic.util.LinkUtil;
import de.qualatra.android.generic.util.ShareUtil;
import de.qualatra.ems.mobile.sdk.util.SdkLog;
import de.qualatra.ems.mobile.sdk.util.SdkUtil;
import de.velbefen.android.generic.app.GenericAppContext;
import de.velbefen.android.generic.cache.Cache;
import de.velbefen.android.generic.cache.CacheConfiguration;
import de.velbefen.android.generic.cache.ImageCache;
import de.velbefen.android.generic.receivers.NetworkStateReceiver;
import de.velbefen.android.generic.tasks.HttpAsyncTaskConfiguration;
import de.velbefen.android.generic.ui.view.video.ResizableVideoSurfaceView;
import de.velbefen.android.generic.ui.view.video.VideoViewGroup;
import de.velbefen.android.generic.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton storage for keeping a static reference to ApplicationContext
 *
 */
public class AppContext extends GenericAppContext {
    private static boolean staging;
    private static boolean invertedColours;
    private static boolean canInvertColours;
    /**
     * Weak references so that registering does not keep an activity alive; the list is created on
     * first registration, and entries whose activity is gone are skipped when notifying.
     */
    private static List<WeakReference<InvertableActivityInterface>> mInvertableActivities;
    private static LinkUtil linkUtil;
    private static Factory factory;
    private static DatabaseHelper databaseHelper;
    private static boolean landscapeEnabled; // app tries to adapt to landscape view
    private static boolean logTracking;
    private static ObjectMapper jacksonObjectMapper;
    /**
     * Package-visible and 100 until initialize reads the stored value from prefs.
     */
    static int textSizeInPercents = 100;
    private static RefWatcher refWatcher;
    private static boolean loadLowQualityImagesOnPaid;
    private static AbstractAdRollUrlBuilder adRollUrlBuilder;
    /**
     * Replaced with a fresh false value on every initialize; being a public AtomicBoolean, callers
     * can flip it atomically.
     */
    public static AtomicBoolean gujEmsSourcePointCMPInitConsentCalled;
    private static boolean notBannerReloadingTopLevelIntentCalled;
    private static boolean activityForResultStarted;
    private static boolean activityForResultFinished;

    private static ResizableVideoSurfaceView.VideoSurfaceViewConfiguration videoConfiguration;

    private static boolean loadDetailViewsOnDemand;


    private static AbstractModConfig modConfig;
    private static Prefs prefs;
    private static Cache cache;
    private static ImageCache imageCache;
    private static InternalStorage internalStorage;
    private static GA ga;
    private static IOL iol;
    private static FirebasePushMessages firebasePushMessages;
    private static AbstractAdvertHelper advertHelper;
    private static HttpAsyncTaskConfiguration httpAsyncTaskConfiguration;
    private static AbstractRemoteConfig remoteConfig;

    /**
     * Passes no config, so a config stored earlier through setModConfig must exist, because
     * initialize calls init on it.
     */
    public static void initialize(Application application) {
        initialize(application, null);
    }

    /**
     * Order matters: the factory must come from the config before any factory() call, and prefs
     * must exist before the tracking, text size and inversion reads below. A non-null config
     * replaces the stored one; a null one falls back to it.
     */
    public static void initialize(Application application, AbstractModConfig config) {
        Context applicationContext = application.getApplicationContext();
        initialize(applicationContext);
        setCacheLandscape(true);
        int logLevel;
        // Development builds log at level 0, all others at level 2.
        if(isDev()) {
            logLevel = 0;
        } else {
            logLevel = 2;
        }
        Log.initialize(applicationContext.getString(R.string.app_name), 100, logLevel, logLevel);
        if (config == null) {
            config = modConfig;
        } else {
            modConfig = config;
        }
        config.init(applicationContext);
        factory = config.getFactory();
        linkUtil = factory().getLinkUtil();
        prefs = factory().createPrefs(applicationContext);
        remoteConfig = factory().createRemoteConfig();
        advertHelper = factory().createAdvertHelper();
        adRollUrlBuilder = factory().createAdRollBuilder();
        internalStorage = new InternalStorage(applicationContext);
        // 1000·60·60·24·7 = 604,800,000, the milliseconds in one week, used as the validity of the
        // shared cache.
        long time = 1000L * 60L * 60L * 24L * 7;
        final CacheConfiguration cacheConfiguration = new CacheConfiguration.Builder().setCacheValidity(time).build();
        cache = new Cache(internalStorage, cacheConfiguration);
        // The image cache is backed by the same cache but has its own cache period and header
        // expiry turned off.
        imageCache = new ImageCache(new HttpAsyncTaskConfiguration.Builder().setCache(cache).setUseHeaderExpiresAt(false).setCachePeriod(172800000L).build());

        // Crashlytics collection and performance monitoring are switched on only when the user
        // allowed tracking.
        if(AppContext.prefs().isAllowedTracking()) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            FirebasePerformanceHelper.toggle(true);
        }
        ga = new GA(applicationContext);
        ga.getGoogleIdFromAdjust();
        iol = new IOL();
        gujEmsSourcePointCMPInitConsentCalled = new AtomicBoolean(false);
        firebasePushMessages = factory().createFirebasePushMessages();
        FirebaseInAppMessaging.getInstance().init();

        // init gujEmsSdk
        SdkUtil.setContext(applicationContext);
        // The ad SDK is told to use non-personalised ads exactly when tracking is not allowed.
        SdkUtil.setNonPersonalizedAdsStatus(!AppContext.prefs().isAllowedTracking(), false);

        textSizeInPercents = AppContext.prefs.getTextSizeInPercents();
        staging = applicationContext.getResources().getBoolean(R.bool.staging_on);
        canInvertColours = applicationContext.getResources().getBoolean(R.bool.app_supports_colour_inversion);
        landscapeEnabled = applicationContext.getResources().getBoolean(R.bool.landscape_enabled);
        logTracking = isDev();
        invertedColours = AppContext.prefs.isInInvertedColourMode();
        loadLowQualityImagesOnPaid = applicationContext.getResources().getBoolean(R.bool.load_low_quality_image_on_paid);
        loadDetailViewsOnDemand = AppContext.prefs().getLoadDetailOnDemand();
        // Each time the network state receiver runs its callbacks, tracking is run again.
        NetworkStateReceiver.addOnReceiveRunnable(new Runnable() {
            @Override
            public void run() {
                Tracking.track();
            }
        });
        // The default HTTP configuration is built once here; callers needing a variation can start
        // from createDefaultHttpAsyncTaskConfigurationBuilder instead.
        HttpAsyncTaskConfiguration.Builder httpAsyncTaskConfigurationBuilder = createDefaultHttpAsyncTaskConfigurationBuilder();
        httpAsyncTaskConfiguration = httpAsyncTaskConfigurationBuilder.build();

        // Called after all fields above are set, so the module's start hook can use prefs and
        // every factory product.
        config.onApplicationStart(applicationContext, prefs);

        // enable sdk logging
        if (isDev() && getAdvertHelper().canAppShowBanners()) {
            SdkLog.setTestLogLevel();
        }

        jacksonObjectMapper = new ObjectMapper();
        // Registers a receiver on the inherited context field, so it comes after the set-up that
        // uses the application context.
        initializeShareUtil();

        videoConfiguration = VideoViewGroup.getDefaultConfiguration();
    }

    private static void initializeShareUtil() {
        ShareUtil shareUtil = ShareUtil.INSTANCE;
        shareUtil.initialize();
        // PACKAGE_ADDED reaches no manifest receiver from API 26 on
        IntentFilter packageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package URI, so without this data scheme the filter would not
        // match them; the receiver is registered as not exported.
        packageAdded.addDataScheme("package");
        ContextCompat.registerReceiver(context, new AppInstalledReceiver(), packageAdded, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static void setModConfig(AbstractModConfig modConfig) {
        AppContext.modConfig = modConfig;
    }

    public static Context context() {
        return context;
    }

    public static AbstractModConfig modConfig() {
        return modConfig;
    }

    public static Factory factory() {
        return factory;
    }

    public static ImageCache imageCache() {
        return imageCache;
    }

    /**
     * Each call returns a fresh builder over the shared cache with header expiry off and its own
     * cache period, so callers can adjust it without touching the stored default.
     */
    public static HttpAsyncTaskConfiguration.Builder createDefaultHttpAsyncTaskConfigurationBuilder() {
        return new HttpAsyncTaskConfiguration.Builder().setCachePeriod(180000L).setCache(cache).setUseHeaderExpiresAt(false);
    }

    public static HttpAsyncTaskConfiguration httpAsyncTaskConfiguration() {
        return httpAsyncTaskConfiguration;
    }

    public static Prefs prefs(){
        return prefs;
    }

    public static Cache cache(){
        return cache;
    }

    public static InternalStorage internalStorage(){
        return internalStorage;
    }

    public static GA ga() {
        return ga;
    }

    public static IOL iol() {
        return iol;
    }

    public static FirebasePushMessages firebasePushMessages() {
        return firebasePushMessages;
    }

    public static LinkUtil link() { return linkUtil; }

    public static AbstractRemoteConfig remoteConfig() { return remoteConfig; }

    public static AbstractAdvertHelper getAdvertHelper() { return advertHelper; }

    public static AbstractAdRollUrlBuilder getAdRollUrlBuilder() { return adRollUrlBuilder; }

    /**
     * Starts true so the first resume tracks; clearFlags turns it off and externalIntentCalled
     * turns it on again.
     */
    private static boolean canTrackOnResume = true;

    public static boolean canTrackOnResume() {
        return canTrackOnResume;
    }

    public static void externalIntentCalled() {
        canTrackOnResume = true;
    }

    public static void nonBannerReloadingIntentCalled() { notBannerReloadingTopLevelIntentCalled = true; }

    /**
     * True unless an ad was clicked or a non-banner-reloading intent was flagged since the last
     * clearFlags; the ad click flag lives in AdvertUtil and is not reset here.
     */
    public static boolean hasReturnedFromBackground() {
        return !AdvertUtil.advertClicked && !notBannerReloadingTopLevelIntentCalled;
    }

    /**
     * Resets resume tracking and the intent flag together; the activity-for-result flags have
     * their own reset.
     */
    public static void clearFlags() {
        canTrackOnResume = false;
        notBannerReloadingTopLevelIntentCalled = false;
    }

    public static boolean isStaging() {
        return AppContext.staging;
    }

    public static int getMinCompatibleFeedVersion() {
        return AppContext.context().getResources().getInteger(R.integer.min_compatible_version);
    }

    public static boolean isInInvertedColoursMode() {
        return AppContext.invertedColours;
    }

    public static int getTextSizeInPercents() {
        return AppContext.textSizeInPercents;
    }

    public static boolean canAppInvertColours() {
        return AppContext.canInvertColours;
    }

    /**
     * Does nothing when inversion is unsupported or the stored preference already equals the
     * requested mode, so repeated calls neither track nor notify twice. Otherwise it updates the
     * field, reports to analytics, persists to prefs, then notifies registered activities, in that
     * order.
     */
    public static void setInvertedColoursMode(boolean invertColours) {
        if (canInvertColours && AppContext.prefs.isInInvertedColourMode() != invertColours) {
            invertedColours = invertColours;
            AppContext.ga().colourMode(invertedColours);
            prefs.setInvertedColourMode(invertedColours);
            invertColours(invertColours);
        }
    }

    /**
     * Duplicates are not checked, so registering the same activity twice adds two entries.
     */
    public static void registerInvertableActivity(InvertableActivityInterface activity) {
        if (mInvertableActivities == null) {
            mInvertableActivities = new ArrayList<>();
        }
        mInvertableActivities.add(new WeakReference<>(activity));
    }

    /**
     * Matches by identity and removes only the first matching entry.
     */
    public static void removeInvertableActivity(InvertableActivityInterface iaActivity) {
        List<WeakReference<InvertableActivityInterface>> invertableActivities = mInvertableActivities;
        if (null != invertableActivities && invertableActivities.size() > 0) {
            for (int i = 0; i < mInvertableActivities.size(); i++) {
                if (mInvertableActivities.get(i).get() == iaActivity) {
                    mInvertableActivities.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Notifies every registered activity still alive; setInvertedColoursMode calls it after the
     * new mode is stored.
     */
    public static void invertColours(boolean invert) {
        if (canInvertColours) {
            if (null == mInvertableActivities || mInvertableActivities.size() == 0)
                return;
            for (WeakReference<InvertableActivityInterface> activityReference : mInvertableActivities) {
                InvertableActivityInterface invertableActivity = activityReference.get();
                if (invertableActivity != null) {
                    invertableActivity.applyColoursChange(invert);
                }
            }
        }
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getDetailContentAreaHeight() {
        return getContentAreaHeight(false);
    }

    /**
     * Display height, minus the action bar height when requested, minus 25 dp. Example: a 1920 px
     * display with a 168 px action bar and 25 dp = 75 px at density 3 gives 1920 − 168 − 75 =
     * 1677.
     */
    public static int getContentAreaHeight(boolean hasActionbar) {
        int detailAreaHeight = getDisplayHeight();
        detailAreaHeight -= hasActionbar ? AppContext.context().getResources().getDimensionPixelSize(R.dimen.action_bar_height) : 0;
        detailAreaHeight -= dp2px(25.0F);
        return detailAreaHeight;
    }

    /**
     * True only when the landscape resource flag is on and the device is in landscape or is not a
     * phone, so non-phones use it in both orientations.
     */
    public static boolean useLandscapeLayout() {
        return landscapeEnabled && (isLandscape() || !isPhone());
    }

    public static boolean isLandscapeEnabled() {
        return landscapeEnabled;
    }

    public static void setDatabaseHelper(DatabaseHelper helper) {
        databaseHelper = helper;
    }

    public static DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public static ObjectMapper getJacksonObjectMapper() {
        return jacksonObjectMapper;
    }

    /**
     * Checks if the device has a tablet's screen size and is currently in landscape orientation.
     *
     * @return true if the device is a tablet and currently in landscape orientation.
     */
    public static boolean isTabletLandscape() {
        return isLandscape() && !isPhone();
    }

    public static Typeface getTextOverIconTypeface() {
        return factory().getTextOverIconTypeface();
    }

    /**
     * Returns the shared instance itself, so changes made through it reach every later
     * getClonedVideoConfiguration result; it is null before initialize.
     */
    public static ResizableVideoSurfaceView.VideoSurfaceViewConfiguration videoConfigurationForUpdate() {
        return videoConfiguration;
    }

    /**
     * Builds a new configuration from the shared one for callers that change settings locally.
     */
    public static ResizableVideoSurfaceView.VideoSurfaceViewConfiguration getClonedVideoConfiguration() {
        return new ResizableVideoSurfaceView.VideoSurfaceViewConfiguration(videoConfiguration);
    }

    public static void setVideoConfigurationAutoPlay(boolean autoPlayOnWifi) {
        videoConfiguration.autoPlayOnWifi = autoPlayOnWifi;
    }

    /**
     * The started and finished flags are set independently and cleared only together by
     * clearActivityForResultFlags.
     */
    public static void onStartActivityForResultCalled(){
        activityForResultStarted = true;
    }

    public static boolean getStartActivityForResultCalled(){
        return activityForResultStarted;
    }

    public static void onFinishActivityWithoutResult(){
        activityForResultFinished = true;
    }

    public static boolean getActivityForResultFinished(){
        return activityForResultFinished;
    }

    public static void clearActivityForResultFlags(){
        activityForResultFinished = false;
        activityForResultStarted = false;
    }

    public static boolean loadLowQualityImagesOnPaid() {
        return loadLowQualityImagesOnPaid;
    }

    public static RefWatcher refWatcher() { return refWatcher; }

    public static void setRefWatcher(RefWatcher watcher) { refWatcher = watcher; }

    public static boolean logTracking() { return logTracking; }

    /**
     * A null activity is ignored; whether the dialog shows is left entirely to prefs.
     */
    public static void checkShowRateAppDialog(final Activity activity) {
        if (activity != null) {
            if (prefs().canShowRateAppDialog()) {
                RateAppDialog.getInstance(activity).show();
            }
        }
    }

    /**
     * Scroll percentage is tracked whenever prefs do not say to ignore rate-app events.
     */
    public static boolean trackArticleScrollPercentage() {
        return !prefs().ignoreRateAppEvents();
    }

    /**
     * Checks whether to load views representing live module level articles in combined on demand view instead of screen visibility
     *
     * @return flag to indicate combined on demand detail view loading mode
     */
    public static boolean loadDetailViewsOnDemand() {
        // The stored setting is overridden to false whenever the landscape layout is in use.
        return loadDetailViewsOnDemand && !useLandscapeLayout();
    }

    /**
     * Changes only the in-memory value; prefs are not written here.
     */
    public static void setLoadDetailViewsOnDemand(boolean loadDetailViewsOnDemand) {
        AppContext.loadDetailViewsOnDemand = loadDetailViewsOnDemand;
    }
}
