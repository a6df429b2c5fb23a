/*
 * Tells the generic app which Brigitte classes, colours and settings to use: helper, factory and
 * activity classes, detail models for each article type, the gallery item built from a detail, and
 * colour resources. Most methods just return a fixed class, resource or new object. The two static
 * isArticleImprintOrDataPrivacy checks are shared: the detail overload tests a detail's content id
 * and link through the String overload. getHyperlinkColor reads resources through AppContext, so
 * that context must be set up before it is called.
 */
package de.qualatra.base.brigitte.context.modConfig;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import de.qualatra.android.generic.AbstractActionBarHelper;
import de.qualatra.android.generic.AbstractMenuHelper;
import de.qualatra.android.generic.ActionBarIconOverlayActivity;
import de.qualatra.android.generic.GalleryActivity;
import de.qualatra.android.generic.MainActivity;
import de.qualatra.android.generic.MainActivityNoTabs;
import de.qualatra.android.generic.context.modConfig.AbstractModConfig;
import de.qualatra.android.generic.context.modConfig.Factory;
import de.qualatra.android.generic.interfaces.BasicTeaserItem;
import de.qualatra.android.generic.model.AbstractGalleryItem;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.base.brigitte.BrigitteGalleryActivity;
import de.qualatra.base.brigitte.BrigitteMainActivity;
import de.qualatra.base.brigitte.BrigitteMainActivityNoTabs;
import de.qualatra.base.brigitte.BrigitteMenuHelper;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.model.BrigitteGalleryItem;
import de.qualatra.base.brigitte.model.RecipeArticleDetail;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteArticleDetail;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteDetailInterface;
import de.qualatra.base.brigitte.ui.view.video.BrigitteOrientationChangedListener;
import de.velbefen.android.generic.videoOrientationActivityHelper.ActivityOrientationChangedListener;

import java.util.Arrays;
import java.util.List;

/**
 * Brigitte's modifications of the generic app: its factory, activities, detail models and helpers.
 */
public class BrigitteModConfig extends AbstractModConfig {

    /**
     * Article ids of the imprint and the data privacy page, the numbers at the end of
     * {@link BrigitteConstants#IMPRINT_SHARING_URL} and {@link BrigitteConstants#PRIVACY_SHARING_URL}.
     */
    private static final String IMPRINT_ARTICLE_ID = "1092979";
    private static final String PRIVACY_ARTICLE_ID = "1223108";

    /**
     * True if the id (or a link holding it) belongs to the imprint or the data privacy article.
     */
    public static boolean isArticleImprintOrDataPrivacy(String articleId) {
        // Matching is by substring, so a link that holds an id also matches, and so does a longer
        // id, e.g. 11092979 contains 1092979. A null id gives false.
        return articleId != null && (articleId.contains(IMPRINT_ARTICLE_ID) || articleId.contains(PRIVACY_ARTICLE_ID));
    }

    /**
     * True if the detail is the imprint or the data privacy article, by its content id or link.
     */
    public static boolean isArticleImprintOrDataPrivacy(BrigitteDetailInterface detail) {
        // Either the content id or the link may match. The String overload turns a null id or link
        // into false, so a detail with neither set is not the imprint.
        return detail != null && (isArticleImprintOrDataPrivacy(detail.getContentId())
                || isArticleImprintOrDataPrivacy(detail.getLinkUrl()));
    }

    @Override
    protected @NonNull AbstractMenuHelper initMenuHelper() {
        return new BrigitteMenuHelper();
    }

    @Override
    public boolean isHomePage(GujMenuItem menuItem) {
        // The menu feed marks the home page with "is_home".
        return menuItem != null && menuItem.isHome;
    }

    @Override
    protected Factory initFactory() {
        return new BrigitteFactory();
    }

    @Override
    public int getHyperlinkColor() {
        // This returns a resolved colour value, unlike getImagePlaceholderResId, which returns the
        // resource id.
        return AppContext.context().getResources().getColor(R.color.brigitteTomato);
    }

    @Override
    public int getImagePlaceholderResId() {
        return R.color.brigitteWhiteThree;
    }

    @Override
    public Class<? extends MainActivity> getMainActivityClass() {
        return BrigitteMainActivity.class;
    }

    @Override
    public Class<? extends MainActivityNoTabs> getMainActivityNoTabsClass() {
        return BrigitteMainActivityNoTabs.class;
    }

    @Override
    public Class<? extends Activity> getLaunchActivityClass() {
        // The app launches into the tabbed main activity, the same class as getMainActivityClass.
        return BrigitteMainActivity.class;
    }

    @Override
    public Class getItemDetailClass(GujSectionEntry.ArticleType articleType) {
        // Recipes have their own model; every other article type is a Brigitte article.
        return articleType == GujSectionEntry.ArticleType.RECIPE ? RecipeArticleDetail.class : BrigitteArticleDetail.class;
    }

    @Override
    public List<GujSectionEntry.ArticleType> getListOfSupportedArticleTypes() {
        // Arrays.asList gives a fixed-size list of these four types; adding to or removing from it
        // throws.
        return Arrays.asList(GujSectionEntry.ArticleType.STANDARD, GujSectionEntry.ArticleType.PHOTO_SHOW,
                GujSectionEntry.ArticleType.VIDEO, GujSectionEntry.ArticleType.RECIPE);
    }

    @Override
    public int getSponsoredBannerBackgroundResourceId() {
        return R.color.brigitteWhiteThree;
    }

    @Override
    public AbstractActionBarHelper getActionBarHelper(ActionBarIconOverlayActivity actionBarActivity) {
        // A new helper is built on every call, bound to the given activity.
        return new BrigitteActionBarHelper(actionBarActivity);
    }

    @Override
    public String getHeroTeaserSecondText(BasicTeaserItem basicTeaserItem) {
        // basicTeaserItem must not be null; the kicker is returned as it is, even if null.
        return basicTeaserItem.getKicker();
    }

    @Override
    public AbstractGalleryItem createGalleryItem(ArticleDetailContent originalDetail) {
        // Brigitte details hold BrigitteContent items (recipes included).
        return new BrigitteGalleryItem((BrigitteArticleDetail.BrigitteContent) originalDetail);
    }

    @Override
    public boolean filterOddTeasersForDoubleColumn() {
        return false;
    }

    @Override
    public GujSectionEntry.Type getVideoDefaultType() {
        return GujSectionEntry.Type.VIDEO;
    }

    @Override
    public Class<? extends GalleryActivity> getGalleryActivityClass() {
        return BrigitteGalleryActivity.class;
    }

    @Override
    public ActivityOrientationChangedListener getOrientationChangedListener(Context context) {
        // A new listener is built on every call, for the given context.
        return new BrigitteOrientationChangedListener(context);
    }

    @Override
    public String getDbAuthority() {
        return "de.qualatra.base.brigitte.db";
    }
}
