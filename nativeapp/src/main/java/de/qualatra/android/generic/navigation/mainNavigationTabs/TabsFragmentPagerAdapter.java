/*
 * Feeds a ViewPager with one fragment per navigation item. Fragments are created through the app
 * factory by their NavigationFragment type and cached per position in initializedItems. Item ids
 * combine position and type, and getItemPosition answers POSITION_NONE, so setItems rebuilds the
 * pages and a position whose type changed gets a new fragment. setPrimaryItem starts the new
 * primary page and stops the old one, and onStart/onStop pass the activity lifecycle on to the
 * primary page. Page titles are built as "title|second line" for CustomTabLayout to split.
 */
package de.qualatra.android.generic.navigation.mainNavigationTabs;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.qualatra.android.generic.MainActivityPagerAdapterInterface;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.TrackableFragmentInterface;
import de.qualatra.android.generic.model.AdSponsors;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.util.SnackBarHelper;
import de.velbefen.android.generic.interfaces.ViewPagerFragmentLifecycleInterface;
import de.velbefen.android.generic.util.Log;

import java.util.List;

public class TabsFragmentPagerAdapter extends FragmentPagerAdapter implements MainActivityPagerAdapterInterface {

    private List<TabsFragmentPagerItem> items;
    private final MainActivityFragmentPagerAdapterInterface MAFPAInterface;
    /**
     * Stays -1 until setPrimaryItem has started a fragment.
     */
    private int primaryItemPosition = -1;
    /**
     * Entries are added in getItem and instantiateItem. setItems removes those whose position gets
     * another fragment type or no item.
     */
    private final SparseArray<Fragment> initializedItems = new SparseArray<>();

    public enum NavigationFragment {
        SECTION,
        DETAIL,
        QUIZ,
        TEXT_SLIDER,
        IMAGE_SLIDER,
        BOOKMARKS,
        STARPORTRAITS,
        WEBVIEW,
        SEARCH,
        SHOPPING_CARD,
        MAP;

        /**
         * A null or empty argument list gives false; e.g. SEARCH.matchesAny(MAP, SEARCH) is true.
         */
        public boolean matchesAny(NavigationFragment... matches) {
            if (matches != null && matches.length > 0)
                for (NavigationFragment match : matches)
                    if (this == match)
                        return true;
            return false;
        }
    }

    public TabsFragmentPagerAdapter(FragmentManager fm, MainActivityFragmentPagerAdapterInterface MAFPAInterface) {
        super(fm);
        this.MAFPAInterface = MAFPAInterface;
    }

    public void setItems(List<TabsFragmentPagerItem> items) {
        for (int i = 0; this.items != null && i < this.items.size(); i++) {
            // Compares the old and new lists index by index and needs a non-null new list whenever
            // an old list exists. E.g. old [SECTION, DETAIL, MAP] and new [SECTION, QUIZ] drop
            // cache entries 1 (type changed) and 2 (gone) and keep entry 0. This must run before
            // this.items is replaced.
            if (i >= items.size() || items.get(i).navigationFragment != this.items.get(i).navigationFragment) {
                initializedItems.remove(i);
            }
        }
        this.items = items;
        // Because getItemPosition answers POSITION_NONE, every page is destroyed and instantiated
        // again.
        notifyDataSetChanged();
    }


    @Override
    public void onStart() {
        // Restarts only the page that was primary before the stop; does nothing if no page has
        // been primary yet.
        if (primaryItemPosition != -1) {
            callFragmentOnStart(primaryItemPosition);
        }
    }

    @Override
    public Parcelable saveState() {
        // With null the base class saves no adapter state; restoreState catches and logs a
        // NullPointerException from the base class instead of letting it propagate.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            super.restoreState(state, loader);
        } catch (NullPointerException e) {
            Log.error("Fragment could not restore its state.", e);
        }
    }

    @Override
    public void onStop() {
        // Also runs while primaryItemPosition is -1; then getItem returns null, so only the snack
        // bar is dismissed.
        callFragmentOnStop(primaryItemPosition);
    }

    public int getItemPositionByKey(NavigationFragment key) {
        // Returns the first position holding that type, or -1; items must have been set.
        for (int i = 0; i < items.size(); i++) {
            if (key == items.get(i).navigationFragment) {
                return i;
            }
        }
        return -1;
    }


    public boolean isCurrent(int position) {
        return position == primaryItemPosition;
    }

    @Override
    public Fragment getItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        // Reuses the cached fragment. Otherwise it creates one for the item's type, gives
        // pager-aware fragments their position and caches the new fragment.
        Fragment f = initializedItems.get(position);
        if (f == null) {
            Log.debug("pager, getItem() - init fragment position: " + position + ", fType: " + items.get(position).navigationFragment);

            f = AppContext.factory().createFragment(items.get(position).navigationFragment);
            if (f instanceof ViewPagerFragmentLifecycleInterface) {
                ((ViewPagerFragmentLifecycleInterface) f).setViewPagerPosition(position);
            }
            // SparseArray.append falls back to put when a key is not above the largest, so
            // positions may arrive in any order.
            initializedItems.append(position, f);
        }
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The listener is called before super detaches the fragment.
        Log.debug("pager, destroyItem() position: " + position + ", fType: " + (position < items.size() ? items.get(position).navigationFragment : null));
        MAFPAInterface.onItemDestroyed(position);
        // The cache entry is kept, so getItem can return the same fragment when the page comes
        // back.
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class first looks for a fragment by a tag built from getItemId and calls
        // getItem only if none exists; the fragment it finds or creates replaces the cache entry.
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            initializedItems.put(position, (Fragment) item);
        }
        return item;
    }

    /**
     * Returns all instantiated fragments
     */
    public SparseArray<Fragment> getInitializedItems() {
        // Returns the live cache itself, so later changes are visible to callers, and their
        // changes affect the adapter.
        return initializedItems;
    }


    @SuppressWarnings("NonBooleanMethodNameMayNotStartWithQuestion")
    private boolean callFragmentOnStart(int position) {
        Fragment item = getItem(position);
        // Only a fragment already added counts as started; returning false keeps setPrimaryItem
        // from switching pages.
        if (item != null && item.isAdded()) {
            if (item instanceof ViewPagerFragmentLifecycleInterface) {
                ((ViewPagerFragmentLifecycleInterface) item).onFragmentStart(position);
            }
            AdvertUtil.activityStartedAfterInterstitialForOnFragmentStart = false;
            return true;
        }
        return false;
    }

    private void callFragmentOnStop(int position) {
        Fragment item = getItem(position);
        // The snack bar is dismissed on every stop, even when no fragment exists at the position.
        SnackBarHelper.INSTANCE.dismiss();
        if (item != null && item instanceof ViewPagerFragmentLifecycleInterface) {
            ((ViewPagerFragmentLifecycleInterface) item).onFragmentStop(position);
        }
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // the primary position only changes once the new fragment could be started
        if (position != primaryItemPosition && callFragmentOnStart(position)) {
            // E.g. moving from page 1 to page 2: page 2 starts, page 1 stops, then 2 becomes
            // primary. If page 2 is not yet added, page 1 stays primary and the next call retries.
            if (primaryItemPosition != -1) {
                callFragmentOnStop(primaryItemPosition);
            }
            primaryItemPosition = position;
        }

        super.setPrimaryItem(container, position, object);
    }

    /**
     * Holds the fragment type, so that FragmentPagerAdapter finds no fragment of another type by
     * the tag of a position.
     */
    @Override
    public long getItemId(int position) {
        // E.g. with 11 types, position 2 holding MAP (ordinal 10) gives 2*11+10 = 32, and SECTION
        // there gives 22. Ids stay unique because an ordinal is always below the type count, and
        // adding an enum constant changes every id.
        return (long) position * NavigationFragment.values().length + items.get(position).navigationFragment.ordinal();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String getTrackableNameOfFragment(int position) {
        // Valid positions are 0 to size-1; the fragment at such a position must implement
        // TrackableFragmentInterface, or the cast fails.
        if (items == null || position < 0 || position > items.size() - 1) {
            return null;
        }

        Log.debug("FragmentPagerAdapter - getTrackableNameOfFragment(), pos: " + position);

        return ((TrackableFragmentInterface) getItem(position)).getScreenName();
    }

    @Override
    public void trackFragment(int position) {
        if (items != null && position >= 0 && position <= items.size() - 1) {
            ((TrackableFragmentInterface) getItem(position)).trackFragment();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // On notifyDataSetChanged every existing page is treated as gone, so all pages are
        // rebuilt.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return super.getPageTitle(position);
        }

        TabsFragmentPagerItem item = items.get(position);

        StringBuilder titleBuilder = new StringBuilder();
        // E.g. "Sport" with a first sponsor whose prefix is "by" and name is "X" gives "Sport|by
        // X". Only the first sponsor is used, and without sponsors a null subtitle gives
        // "Sport|null".
        titleBuilder.append(item.menuItem.title);

        if (item.menuItem.adSponsors != null && item.menuItem.adSponsors.size() > 0) {
            AdSponsors adSponsors = item.menuItem.adSponsors.get(0);
            titleBuilder.append('|').append(adSponsors.adSponsorPrefix).append(' ').append(adSponsors.adSponsorName);
        } else {
            titleBuilder.append('|').append(item.menuItem.subtitle);
        }

        return titleBuilder.toString();
    }

    /**
     * Pairs the fragment type, used for creating fragments and building ids, with the menu item
     * used for titles.
     */
    public static class TabsFragmentPagerItem {
        public final NavigationFragment navigationFragment;
        public final GujMenuItem menuItem;

        public TabsFragmentPagerItem(NavigationFragment navigationFragment, GujMenuItem menuItem) {
            this.navigationFragment = navigationFragment;
            this.menuItem = menuItem;
        }
    }

    public interface MainActivityFragmentPagerAdapterInterface {
        void onItemDestroyed(int position);
    }

}
