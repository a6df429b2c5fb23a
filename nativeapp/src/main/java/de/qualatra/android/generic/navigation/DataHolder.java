/*
 * Holds navigation state in static fields shared by the whole process: a target type and url, a
 * list of scroll items with a current position, a menu item, ad and tracking values and an opener.
 * Nothing here synchronizes or copies the values. They persist until clean resets every field to
 * null, 0 or false, so values must be set after a clean and read before the next one.
 */
package de.qualatra.android.generic.navigation;

import android.os.Bundle;

import de.qualatra.android.generic.builders.ArticleOpener;
import de.qualatra.android.generic.interfaces.MainActivityOpenInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.navigation.mainNavigationTabs.TabsFragmentPagerAdapter;

import java.util.List;

public class DataHolder {

    /**
     * Kind of target the stored state describes; it is null after clean rather than defaulting to
     * any constant.
     */
    public enum Type {ARTICLE, SECTION, TEXT_SLIDER_DETAIL, FRAGMENT, MAP, WEBVIEW}

    public static String                                              url;
    public static Type                                                type;
    public static List<? extends VerticalScrollItemInterface>         data;
    public static AdIdsContainer.AdUnitCode                           topAdUnitCode;
    /**
     * Index into data; clean sets it to 0, which is also a valid first position, so 0 cannot show
     * whether a position was set.
     */
    public static int                                                 currentItemPosition;
    public static Bundle                                              arguments;
    public static GujMenuItem                                         menuItem;
    public static boolean                                             fromExternalIntent;
    public static MainActivityOpenInterface.SectionSelectedFrom       from;
    public static ArticleOpener                                       articleOpener;
    public static TabsFragmentPagerAdapter.NavigationFragment         navFragment;
    public static ArticleDetailContent                                textSliderContent;
    public static String                                              keyword;
    public static String                                              shareUrl;
    public static String                                              adZone;
    public static boolean                                             trackOnPageChange;


    /**
     * Resets all sixteen fields to null, 0 or false; anything stored after this call stays until
     * the next call.
     */
    public static void clean() {
        navFragment        = null;
        data               = null;
        menuItem           = null;
        arguments          = null;
        url                = null;
        type               = null;
        currentItemPosition = 0;
        from = null;
        fromExternalIntent = false;

        articleOpener      = null;
        textSliderContent  = null;

        topAdUnitCode      = null;
        keyword            = null;
        shareUrl           = null;
        adZone             = null;
        trackOnPageChange  = false;
    }
}
