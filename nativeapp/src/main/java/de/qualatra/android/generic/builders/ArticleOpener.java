/*
 * Holds the settings for opening an article view: the target navigation fragment, the list of
 * items, the current position in it, a menu item, arguments, and history and origin flags. A
 * nested Builder creates one ArticleOpener up front and writes every setter straight into it. The
 * plain build() checks the required fields and fills in a default menu item. The other build
 * overloads wrap an article id or URL in a single GujSectionEntry and target the DETAIL fragment
 * at position 0. Every build returns that same instance, so setter calls made after a build still
 * change the returned object.
 */
package de.qualatra.android.generic.builders;

import android.os.Bundle;
import android.text.TextUtils;

import de.qualatra.android.generic.R;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.MainActivityOpenInterface;
import de.qualatra.android.generic.interfaces.VerticalScrollItemInterface;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.navigation.mainNavigationTabs.TabsFragmentPagerAdapter;
import de.qualatra.android.generic.util.AppCenterTrackingHelper;
import de.velbefen.android.generic.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ArticleOpener {
    protected Bundle arguments;
    protected boolean fromExternalIntent, resetHistory;
    protected GujMenuItem menuItem;
    protected List<? extends VerticalScrollItemInterface> data;
    protected TabsFragmentPagerAdapter.NavigationFragment navFragment;
    protected MainActivityOpenInterface.ArticleSelectedFrom openedFrom;
    /**
     * Index into data of the item to show; the convenience builds set 0, the only entry.
     */
    protected int currentItemPosition;

    /**
     * Only setter on the opener itself, so history resetting can be toggled after building.
     */
    public void setResetHistory(boolean resetHistory) {
        this.resetHistory = resetHistory;
    }

    public TabsFragmentPagerAdapter.NavigationFragment getNavFragment() {
        return navFragment;
    }

    public List<? extends VerticalScrollItemInterface> getData() {
        return data;
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public GujMenuItem getMenuItem() {
        return menuItem;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public boolean isResetHistory() {
        return resetHistory;
    }

    public boolean isFromExternalIntent() {
        return fromExternalIntent;
    }

    public MainActivityOpenInterface.ArticleSelectedFrom getOpenedFrom() {
        return openedFrom;
    }

    public static class Builder {
        private ArticleOpener articleOpener;

        public Builder(){
            articleOpener = new ArticleOpener();
        }

        public ArticleOpener build(){
            // navFragment and data have no defaults, so building without either throws
            // IllegalArgumentException instead of returning a half-filled opener.
            if(articleOpener.navFragment == null || articleOpener.data == null) throw new IllegalArgumentException("NavigationFragment and Data have to be set!");

            if(articleOpener.menuItem == null){
                articleOpener.menuItem = new GujMenuItem();
            }

            return articleOpener;
        }

        /**
         * With resetHistory false and no action bar name, the title resolves to null rather than
         * the default section name.
         */
        public ArticleOpener build(final String articleId, final GujSectionEntry.ArticleType articleType) {
            return build(articleId, articleType, false, false, null);
        }

        public ArticleOpener build(final String articleId, final GujSectionEntry.ArticleType articleType, final boolean resetHistory,
                                           final boolean fromExternalIntent, final String actionBarName) {
            // Any exception from creating the entry or building is logged and reported, and the
            // method then returns null, so callers of this overload and of the four-argument one
            // must handle null.
            try {
                final GujSectionEntry entry = new GujSectionEntry(articleType);
                entry.contentId = articleId;
                entry.linkUrl = articleId;

                return build(entry, resetHistory, fromExternalIntent, actionBarName);
            } catch (Exception e) {
                final String message = String.format("Try-caught exception - Error opening article '%s'", articleId);
                Log.error(message, e);
                AppCenterTrackingHelper.sendExceptionToHockey(message, e);
            }

            return null;
        }

        /**
         * Uses the no-argument GujSectionEntry constructor, so no article type is set, and nothing
         * is caught here: exceptions reach the caller.
         */
        public ArticleOpener build(final String url){
            final GujSectionEntry gujSectionEntry = new GujSectionEntry();
            gujSectionEntry.contentId = url;
            gujSectionEntry.linkUrl = url;

            return build(gujSectionEntry, false, false, null);
        }

        /**
         * Always passes resetHistory as true, so an empty actionBarName yields the default section
         * name as title.
         */
        public ArticleOpener build(final String url, final GujSectionEntry.ArticleType articleType, final boolean fromExternalIntent, final String actionBarName){
            return build(url, articleType, true, fromExternalIntent, actionBarName);
        }

        public ArticleOpener build(final GujSectionEntry gujSectionEntry, final boolean resetHistory, final boolean fromExternalIntent, final String actionBarName){
            final List<GujSectionEntry> articles = new ArrayList<>();
            articles.add(gujSectionEntry);
            // An existing menu item is reused, so its actionBarTitle is overwritten, not kept.
            final GujMenuItem menuItem = articleOpener.menuItem == null ? new GujMenuItem() : articleOpener.menuItem;
            // For example, actionBarName "Sport" gives "Sport"; an empty or null name with
            // resetHistory true gives the default_section_name string; with resetHistory false it
            // gives null.
            menuItem.actionBarTitle = TextUtils.isEmpty(actionBarName) ? (resetHistory ? AppContext.context().getString(R.string.default_section_name) : null) : actionBarName;

            // Arguments are cleared to null, and openedFrom is left as set earlier, since no call
            // here touches it.
            setNavFragment(TabsFragmentPagerAdapter.NavigationFragment.DETAIL).setData(articles).
                    setCurrentItemPosition(0).
                    setMenuItem(menuItem).
                    setArguments(null).
                    setResetHistory(resetHistory).
                    setFromExternalIntent(fromExternalIntent);

            // Skips the validating build(), but navFragment and data were just set, so its check
            // would pass anyway.
            return articleOpener;
        }

        public Builder setNavFragment(final TabsFragmentPagerAdapter.NavigationFragment navFragment){
            articleOpener.navFragment = navFragment;
            return this;
        }

        /**
         * Wildcard type lets lists of any VerticalScrollItemInterface subtype be passed, such as
         * the List of GujSectionEntry used by the overloads.
         */
        public Builder setData(final List<? extends VerticalScrollItemInterface> data){
            articleOpener.data = data;
            return this;
        }

        public Builder setCurrentItemPosition(final int position){
            articleOpener.currentItemPosition = position;
            return this;
        }

        public Builder setMenuItem(final GujMenuItem item){
            articleOpener.menuItem = item;
            return this;
        }

        public Builder setArguments(final Bundle bundle){
            articleOpener.arguments = bundle;
            return this;
        }

        public Builder setResetHistory(final boolean resetHistory){
            articleOpener.resetHistory = resetHistory;
            return this;
        }

        public Builder setFromExternalIntent(final boolean fromExternalIntent){
            articleOpener.fromExternalIntent = fromExternalIntent;
            return this;
        }

        public Builder setOpenedFrom(final MainActivityOpenInterface.ArticleSelectedFrom openedFrom){
            articleOpener.openedFrom = openedFrom;
            return this;
        }
    }
}
