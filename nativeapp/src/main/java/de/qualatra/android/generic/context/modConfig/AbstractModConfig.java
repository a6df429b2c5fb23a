package de.qualatra.android.generic.context.modConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.microsoft.appcenter.AppCenter;

import de.qualatra.android.generic.AbstractActionBarHelper;
import de.qualatra.android.generic.AbstractMenuHelper;
import de.qualatra.android.generic.ActionBarIconOverlayActivity;
import de.qualatra.android.generic.GalleryActivity;
import de.qualatra.android.generic.MainActivity;
import de.qualatra.android.generic.MainActivityNoTabs;
import de.qualatra.android.generic.R;
import de.qualatra.android.generic.adapters.SectionAdapter;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.context.Prefs;
import de.qualatra.android.generic.firebase.FirebasePerformanceHelper;
import de.qualatra.android.generic.interfaces.BasicTeaserItem;
import de.qualatra.android.generic.model.AbstractGalleryItem;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSection;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.tracking.GA;
import de.qualatra.android.generic.ui.view.AbstractButton;
import de.qualatra.android.generic.ui.view.verticalPageScroller.heroTeaser.HeroTeaserItemSwapper;
import de.qualatra.android.generic.ui.view.video.GuJOrientationChangedListener;
import de.qualatra.android.generic.util.AppCenterTrackingHelper;
import de.qualatra.android.generic.widget.GuJAppWidgetProvider;
import de.qualatra.ems.mobile.sdk.util.SdkUtil;
import de.velbefen.android.generic.ui.view.PullToRefresh;
import de.velbefen.android.generic.util.IntentUtil;
import de.velbefen.android.generic.util.Log;
import de.velbefen.android.generic.videoOrientationActivityHelper.ActivityOrientationChangedListener;

import java.util.List;

/**
 * Abstract class for app-specific modifications
 * 
 */
public abstract class AbstractModConfig {

    protected final static String   PATH_OTHER_APP_SETTINGS        = "/app_settings";
    /**
     * handleDeeplinkedOtherHost matches this path to open the system settings for this app.
     */
    protected final static String   PATH_OTHER_SYSTEM_APP_SETTINGS = "/system_app_settings";

    /**
     * Default drawable to be set as image placeholder
     */
    private Drawable imagePlaceholder;

    public void init(Context context) {
        // Must run before getImagePlaceholder, which returns null until then. The subclass
        // supplies the resource id.
        imagePlaceholder = context.getResources().getDrawable(getImagePlaceholderResId());
    }

    /**
     * Any change necessary to the state of parsed section is done here
     *
     */
    public void postParseSection(GujSection section) {
        // Only a null or empty contentType is replaced, and a value already set is kept.
        if (section != null && TextUtils.isEmpty(section.contentType)) {
            section.contentType = AppContext.context().getString(R.string.ga_section_default_name);
        }
    }

    /**
     * Get dimensions to be used for loading an image depending on the view provided
     * 
     * @param maxWidth
     * @param maxHeight
     * @return Point with dimensions for image
     */
    public Point getLimitedImageDimensions(int maxWidth, int maxHeight) {
        // By default the limits are returned unchanged.
        return new Point(maxWidth, maxHeight);
    }

    /**
     * The inner type of a section button
     * 
     * @return
     */
    public AbstractButton.InnerType getSectionButtonInnerType() {
        return AbstractButton.InnerType.WHITE;
    }

    /**
     * The scale type to use for image placeholders. The same type is used for gallery images and image
     * placeholder.
     * 
     * @return
     */
    public ImageView.ScaleType getImagePlaceholderScaleType() {
        return ImageView.ScaleType.CENTER_CROP;
    }

    /**
     * Create a new menu item with a different title. May have to be overridden depending on item type or section
     * content. Else content hierarchy is lost.
     * 
     * @param originalMenuItem
     * @param newActionTitle
     * @return
     */
    public GujMenuItem cloneMenuItemWithNewTitle(GujMenuItem originalMenuItem, String newActionTitle) {
        try {
            // Only the two titles are changed on the copy. On CloneNotSupportedException the
            // original is returned with its old titles, so callers cannot rely on getting a
            // distinct object.
            GujMenuItem clone = (GujMenuItem) originalMenuItem.clone();
            clone.actionBarTitle = newActionTitle;
            clone.title = newActionTitle;
            return clone;
        } catch (CloneNotSupportedException e) {
            return originalMenuItem;
        }
    }

    /**
     * Initializes the MenuHelper. Must be implemented by each app.
     */
    protected abstract @NonNull AbstractMenuHelper initMenuHelper();

    /**
     * Returns an initialized menuhelper
     */
    public final @NonNull AbstractMenuHelper getMenuHelper() {
        // The helper is created on the first call and reused on later calls.
        if (menuHelper == null) {
            menuHelper = initMenuHelper();
        }
        return menuHelper;
    };

    protected AbstractMenuHelper menuHelper;

    /**
     * Defines whether an article is a homepage article. Used in case one of your configured menu items is actually the
     * homepage.
     * 
     * @param menuItem
     * @return
     */
    public abstract boolean isHomePage(GujMenuItem menuItem);

    /**
     * Get an instance of your app-specific Factory
     * 
     * @return
     */
    protected abstract Factory initFactory();

    /**
     * Get an instance of your app-specific Factory
     * 
     * @return
     */
    public final Factory getFactory() {
        // Once AppContext holds a factory this throws, so the method only serves the initial setup
        // of AppContext.
        if (AppContext.factory() != null) {
            throw new RuntimeException("Factory is already initialized in AppContext.factory(). " + "You don't call this directly do you ?");
        }
        return initFactory();
    }

    /**
     * Get the colour to hyperlink texts with
     * 
     * @return
     */
    public abstract int getHyperlinkColor();

    /**
     * Get the resource id for an image placeholder drawables
     * 
     * @return
     */
    public abstract int getImagePlaceholderResId();

    public Drawable getImagePlaceholder() {
        return imagePlaceholder;
    }

    public abstract Class<? extends MainActivity> getMainActivityClass();

    public abstract Class<? extends MainActivityNoTabs> getMainActivityNoTabsClass();

    public abstract Class<? extends Activity> getLaunchActivityClass();

    public abstract Class getItemDetailClass(GujSectionEntry.ArticleType articleType);

    public abstract List<GujSectionEntry.ArticleType> getListOfSupportedArticleTypes();

    public abstract int getSponsoredBannerBackgroundResourceId();

    public abstract AbstractActionBarHelper getActionBarHelper(ActionBarIconOverlayActivity actionBarActivity);

    public abstract String getHeroTeaserSecondText(BasicTeaserItem basicTeaserItem);

    /**
     * Return a GalleryItem (or derived) instance for this app so it can contain additional information
     * 
     * @param originalDetail source content to be added to gallery item
     */
    public abstract AbstractGalleryItem createGalleryItem(ArticleDetailContent originalDetail);

    /**
     * @return true if odd teasers should be removed in double column mode - else double row stays empty
     */
    public abstract boolean filterOddTeasersForDoubleColumn();

    /**
     * @return true if image dimensions should be limited
     */
    public boolean limitImages() {
        return false;
    }

    /**
     * Sets the divider background colour depending on the teaser style of the row
     */
    public void setRowHolderDividerColour(View divider, SectionAdapter.RowHelper rowHelper) {
        if (divider != null && rowHelper != null) {
            // Light grey rows get the white divider, and every other style, null included, gets
            // the grey one.
            if (rowHelper.teaserStyle == GujSectionEntry.TeaserStyle.LIGHT_GREY) {
                divider.setBackgroundColor(AppContext.context().getResources().getColor(R.color.sternWhite));
            } else {
                divider.setBackgroundColor(AppContext.context().getResources().getColor(R.color.sternGrey));
            }
        }
    }

    /**
     * Get the widget provider to use - assuming standard generic app widget unless overridden
     * 
     * @return the provider class
     */
    public Class<? extends GuJAppWidgetProvider> getWidgetProviderClass() {
        return GuJAppWidgetProvider.class;
    }

    /**
     * Get the gallery activity class to start instead of generic gallery if needed.
     * @return Gallery class extending generic gallery class
     */
    public Class<? extends GalleryActivity> getGalleryActivityClass() {
        return GalleryActivity.class;
    }

    public boolean getGalleryTransitionsEnabled() {

        // Transitions need both the resource flag and a device that fails the Samsung check below.
        if (AppContext.context().getResources().getBoolean(R.bool.gallery_transitions_enabled)
                && !isDeviceBuggedSamsung()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isDeviceBuggedSamsung() {
        // Matches only release strings "5.0" and "5.0.1" together with a manufacturer containing
        // "samsung" in any case. A null manufacturer never matches.
        return ("5.0".equals(Build.VERSION.RELEASE) || "5.0.1".equals(Build.VERSION.RELEASE)) && Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("samsung");
    }

    /**
     * Get the orientation listener to use for video
     * @param context Context to be passed on
     * @return Orientation changed listener
     */
    public ActivityOrientationChangedListener getOrientationChangedListener(Context context) {
        return new GuJOrientationChangedListener(context);
    }

    /**
     * Get the video type to be passed to the SDK.
     * @return video type from GujSectionEntry.Type
     */
    public abstract GujSectionEntry.Type getVideoDefaultType();

    /**
     * Some publishers want a different title/kicker in the social media texts - if this is the case, adapt by
     * setting the correct values for the subject parameter.
     *
     * @param subject
     * @param text
     * @param subText
     * @param shareIntent
     */
    public final void setShareEmailSubjectAndText( String subject, String text, String subText, Intent shareIntent, GA.ShareSource shareSource ) {
        // if we don't have an alternative subject and text for email sharing, just use the original ones
        if ( subject != null ) {
            // Change the subject and text for mail-sharing when sharing images gallery items
            if ( shareSource == GA.ShareSource.GALLERY ) {
                    // The subject is replaced first, and the new subject then feeds the text, so
                    // this order matters.
                    subject = getSubjectForMailSharing(subject, subText );
                    text = getTextForMailSharing( subject, subText );
            }
            // Without a subject, no EXTRA_SUBJECT is added and the text stays as given, even for
            // gallery shares.
            shareIntent.putExtra( Intent.EXTRA_SUBJECT, subject );
        }
        // EXTRA_TEXT is always set, even when text is null.
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * @param title
     * @param subText
     * @return The text to be used for the mail-sharing intent (will have the mime type plain/text)
     */
    public String getTextForMailSharing(String title, String subText) {
        // Title "A" and subText "B" give "A B". A null subText gives "A null".
        return title + " " + subText;
    }

    /**
     * @return The text to be used for the email-sharing intent header 'subject' (will have the mime type plain/text)
     */
    public String getSubjectForMailSharing(String title, String subText) {
        return title;
    }

    /**
     * @return true if we do not want to use the dialog at image-share.
     */
    public boolean shareWithNativeDialog() {
        return false;
    }

    /**
     * Handles deep links to other hosts. App-specific activities can be started here
     * @param context
     * @param deepLink
     */
    public void handleDeeplinkedOtherHost(Context context, Uri deepLink) {
        // Other paths are ignored. deepLink must not be null, but a null path just fails to match.
        if (PATH_OTHER_SYSTEM_APP_SETTINGS.equals(deepLink.getPath())) {
            IntentUtil.showSystemApplicationSettings(context);
        } else if (PATH_OTHER_APP_SETTINGS.equals(deepLink.getPath())) {
            de.qualatra.android.generic.util.IntentUtil.startSettingsActivity(context, false);
        }
    }

    /**
     * Enables or disables any tracking for our users.
     * @param allowed  true = enable tracking, false = disable tracking
     */
    public void setTrackingEnabled(Activity activity, boolean allowed) {
        // The choice is stored first, and then every tracker is switched.
        AppContext.prefs().setAllowedTracking(allowed);
        Log.debug(allowed ? "tracking enabled - init sessions" : "tracking disabled - terminate sessions");
        AppContext.iol().toggleSession(allowed);
        // Passing true makes ads non-personalised, hence the negation.
        SdkUtil.setNonPersonalizedAdsStatus(!allowed, false);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(allowed);
        FirebasePerformanceHelper.toggle(allowed);
        // GA takes a disallow flag, so it also gets the negated value.
        AppContext.ga().disallow(!allowed, activity);
        AppCenter.setEnabled(allowed);
    }

    public boolean trackGalleryCaptionInGA() {
        return false;
    }

    public boolean trackingInheritsCd7FromMenu() {
        return false;
    }

    public boolean trackExtendedNavAction() {
        return false;
    }

    public boolean substituteEmptyKickerForSharing() {
        return false;
    }

    public boolean openSectionMoreButtonAlwaysInNewWindow() {
        return false;
    }

    public boolean sponsoredExplanationNeedsExtraFormatting(boolean isHyphenatedTablet) {
        return false;
    }

    public void doSponsoredExplanationExtraFormatting(ViewGroup sponsoredExplanationView) {

    }

    public boolean sponsoredArticleKeepsParentsTitle() {
        return true;
    }

    public boolean showCameraIconOnTeasers() {
        return true;
    }

    public void onPause(Activity activity) {
        AppCenterTrackingHelper.onPause(activity);
    }

    public void onResume(Activity activity) {
        AppCenterTrackingHelper.onResume(activity);
    }

    public String getSectionHeadline(GujSection gujSection) {
        return null;
    }

    public void setPullToRefreshColours(PullToRefresh pullToRefresh) {

    }

    public String getItemDetailUrlSuffix() {
        // This is a %s pattern. Formatted with "123" it gives "123.json".
        return "%s.json";
    }

    public void onApplicationStart(Context context, Prefs prefs) {
    }

    public String getDbAuthority() {
        return "de.qualatra.generic.db";
    }

    public String getDbName() {
        return "de.qualatra.generic";
    }

    public long getDetailCacheExpirationPeriod() {
        // 3 × 60 × 1000 = 180,000 ms, which is three minutes.
        return 3 * 60 * 1000L;
    }

    public int getDbVersion() {
        return 1;
    }

    public ViewParent getHeroTeaserParentRecyclerView(HeroTeaserItemSwapper.ParentHandler parentHandler ) {
        // Returns the grandparent of the handler's parent. getParent() must not return null at the
        // first step.
        return parentHandler.getParent().getParent();
    }
}
