/*
 * Keeps an ordered stack of pager fragments, each paired with the navigation entry it was created
 * for, and tracks which position the pager treats as primary. fetchOrCreateItem trims the stack at
 * a level, or back to the start, creates a new fragment through the app factory, appends it and
 * notifies the pager. setPrimaryItem and the host's onStart and onStop forward start and stop
 * calls to fragments implementing the pager lifecycle interface, so that one fragment at a time is
 * treated as started. Trimming also removes the dropped fragments from the FragmentManager at
 * once.
 */
package de.qualatra.android.generic.adapters;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.qualatra.android.generic.MainActivityPagerAdapterInterface;
import de.qualatra.android.generic.VerticalScrollFragmentHelper.VerticalScrollFragmentHelperInterface;
import de.qualatra.android.generic.advert.AdvertUtil;
import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.MainActivityFragmentInterface;
import de.qualatra.android.generic.interfaces.TrackableFragmentInterface;
import de.qualatra.android.generic.model.GujMenuItem;
import de.qualatra.android.generic.navigation.mainNavigationTabs.TabsFragmentPagerAdapter;
import de.qualatra.android.generic.util.SnackBarHelper;
import de.velbefen.android.generic.interfaces.ViewPagerFragmentLifecycleInterface;
import de.velbefen.android.generic.util.Log;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

public class SternFragmentPagerAdapter extends FragmentPagerAdapter implements MainActivityPagerAdapterInterface {

    /**
     * Kept so trimmed fragments can be removed directly from the manager.
     */
    private                final      FragmentManager                                                                                                                fm;
    /**
     * The index in this list is the pager position; the key records which navigation entry
     * produced the fragment.
     */
    private                List<SimpleEntry<TabsFragmentPagerAdapter.NavigationFragment, Fragment>> items;

    /**
     * -1 means no fragment is currently marked as started, either initially or after
     * removeUpToLevel dropped the started one.
     */
    private int primaryItemPosition     = -1;

 public SternFragmentPagerAdapter(final FragmentManager fm) {
      super(fm);

      this.fm    = fm;
      this.items = new ArrayList<SimpleEntry<TabsFragmentPagerAdapter.NavigationFragment, Fragment>>();
  }

    @Override
    public void onStart() {
        // When the field is -1 nothing is restarted here; setPrimaryItem starts the next fragment
        // instead.
        if (primaryItemPosition != -1) {
            // call the function for the correct fragment, if it is still known
            callFragmentOnStart(primaryItemPosition);
        }
    }

    /**
     * With primaryItemPosition at -1, getItem returns null, so only the snackbar dismissal takes
     * effect.
     */
    @Override
    public void onStop() {
        // call function always
        callFragmentOnStop(primaryItemPosition);
    }

    @Override
    public Fragment getItem(final int position) {

        final SimpleEntry<TabsFragmentPagerAdapter.NavigationFragment, Fragment> rawItem = getRawItem(position);
        // Null for any position out of range, such as -1 or getCount().
        return rawItem != null ? rawItem.getValue() : null;
    }

    public SimpleEntry<TabsFragmentPagerAdapter.NavigationFragment, Fragment> getRawItem(final int position) {
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    public List<SimpleEntry<TabsFragmentPagerAdapter.NavigationFragment, Fragment>> getItems() {
        // Returns the field itself, so changes made through it bypass notifyDataSetChanged.
        return items;
    }

    /**
     * Returns true only when a fragment exists at position and is added; in that case the
     * interstitial flag is cleared whether or not the fragment implements the lifecycle interface.
     */
    private boolean callFragmentOnStart (final int position) {
        final Fragment fragment = getItem(position);
        if (fragment != null && fragment.isAdded()) {
            if (fragment instanceof ViewPagerFragmentLifecycleInterface) {
                ((ViewPagerFragmentLifecycleInterface) fragment).onFragmentStart(position);
            }
            AdvertUtil.activityStartedAfterInterstitialForOnFragmentStart = false;
            return true;
        }
        return false;
    }

    private void callFragmentOnStop (final int position) {
        final Fragment fragment = getItem(position);
        // Any visible snackbar is dismissed on every stop call, even when no fragment exists at
        // position.
        SnackBarHelper.INSTANCE.dismiss();
        if (fragment instanceof ViewPagerFragmentLifecycleInterface) {
            ((ViewPagerFragmentLifecycleInterface) fragment).onFragmentStop(position);
        }
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        // Example: primary 0, pager selects 1. Fragment 1 is started first, then 0 is stopped,
        // then the primary becomes 1. If fragment 1 is not yet added, nothing changes and primary
        // stays 0, so a later call for 1 tries again.
        if (position != primaryItemPosition) {
            if(callFragmentOnStart(position)) { // returns true if fragment is not null and added
                if (primaryItemPosition != -1) {
                    callFragmentOnStop(primaryItemPosition);
                }
                primaryItemPosition = position;
            }
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(final Object object) {

        // Fragments no longer held in items get POSITION_NONE, which lets the pager drop them
        // after notifyDataSetChanged; matching uses equals against the stored fragment.
        if (items != null && object != null) {
            for (int i = 0; i < items.size(); i ++) {
                if (object.equals(items.get(i).getValue())) {
                    return i;
                }
            }
        }
        return FragmentPagerAdapter.POSITION_NONE;
    }

    private Fragment createFragment(final TabsFragmentPagerAdapter.NavigationFragment navFragment,
                                    final int position,
                                    final GujMenuItem menuItem,
                                    final Bundle bundle) {

        // Arguments, pager position and menu item are all set before the fragment is handed to the
        // pager.
        final Fragment newFragment = AppContext.factory().createFragment(navFragment);
        newFragment.setArguments(bundle);
        if (newFragment instanceof ViewPagerFragmentLifecycleInterface) {
            ((ViewPagerFragmentLifecycleInterface) newFragment).setViewPagerPosition(position);
        }
        if (newFragment instanceof MainActivityFragmentInterface) {
            ((MainActivityFragmentInterface) newFragment).setMenuItem(menuItem);
        }
        return newFragment;
    }

    public Fragment fetchOrCreateItem(final TabsFragmentPagerAdapter.NavigationFragment navFragment,
                                      final int position, final boolean goToFirst, final GujMenuItem menuItem) {
        return fetchOrCreateItem(navFragment, position, goToFirst, menuItem, null);
    }

    public Fragment fetchOrCreateItem(final TabsFragmentPagerAdapter.NavigationFragment navFragment,
                                      final int position, final boolean goToFirst, final GujMenuItem menuItem,
                             final Bundle bundle) {

        Fragment result;

        // goToFirst empties the stack and the new fragment is told position 0; otherwise every
        // item from position upward is removed. Example: size 3, position 1 gives removal of items
        // 2 and 1, and the new item is appended at index 1. It lands at index position only when
        // the stack held at least position items.
        if (goToFirst) {
            removeUpToLevel(0);
        } else {
            removeUpToLevel(position);
        }
        final SimpleEntry<TabsFragmentPagerAdapter.NavigationFragment, Fragment> item = new SimpleEntry<TabsFragmentPagerAdapter.NavigationFragment, Fragment> (
                navFragment,
                createFragment(
                        navFragment,
                        goToFirst ? 0 : position,   // setting a new position, which is needed by some elements inside of the the fragment
                        menuItem,
                        bundle
                )
        );
        items.add(item);
         Log.debug("FragmentPagerAdapter - fetchOrCreateItem(), items.size: " + items.size());
        // Notifies after appending so the pager reads the new count.
        notifyDataSetChanged();
        result = item.getValue();
        return result;
    }

    /**
     * Scans from the top of the stack downward, so the highest position whose key matches any of
     * the given types wins; -1 when none matches.
     */
    public int getLatest(TabsFragmentPagerAdapter.NavigationFragment... fragments) {
        for (int i = items.size() - 1; i >= 0; i --) {
            if (getRawItem(i).getKey().matchesAny(fragments)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing when fromPosition is at or past the end.
     */
    public void notifyDetailFragmentsOnPreDestroy (final int fromPosition) {
        if (fromPosition < getCount()) {
            for (int pos = fromPosition; pos < getCount(); pos ++) {
                final Fragment fragment = getItem(pos);
                if (fragment != null && fragment instanceof VerticalScrollFragmentHelperInterface) {
                    ((VerticalScrollFragmentHelperInterface) fragment).onPreDestroy();
                }
            }
        }
    }

    @Override
    public String getTrackableNameOfFragment (final int position) {

        if (position >= 0 && position <= items.size() - 1) {
            // Precondition: every fragment in range implements TrackableFragmentInterface, or the
            // cast throws ClassCastException.
            final String result = ((TrackableFragmentInterface) getItem(position)).getScreenName();
            Log.debug("FragmentPagerAdapter - getTrackableNameOfFragment(), pos: " + position + ", name: " + result);
            return result;
        }
        return null;
    }

    @Override
    public void trackFragment (final int position) {
        if (position >= 0 && position <= items.size() - 1) {
            ((TrackableFragmentInterface) getItem(position)).trackFragment();
        }
    }

    /**
     * removes all items including and higher than the level parameter.
     * @param level the first position to remove
     */
    public void removeUpToLevel(final int level) {
        // Stops the primary fragment when it lies among the removed positions; level 0 always
        // counts, so the stop call runs even with primary -1, where only the snackbar is
        // dismissed.
        if (level == 0 || primaryItemPosition >= level) {
            // in this scenario the primary fragment is removed and a new one will start shortly, so stop the old fragment,
            // if it was started before by the ViewPager or our ViewPager helper
            callFragmentOnStop(primaryItemPosition);
            primaryItemPosition = -1; // the individual onStart() will be called inside the adapter, because setPrimaryItem() will be called by the ViewPager
        }

        Log.debug("PagerAdapter - removeUpToLevel(), level: " + level);

        // Removes from the top down, so the indexes still to be removed stay valid. Example: level
        // 1, size 3 removes index 2, then index 1.
        int i = items.size() - 1;
        while (i >= level) {
            final Fragment fragment = getItem(i);
            items.remove(i);
            // commitAllowingStateLoss lets the removal proceed even after state was saved, and
            // executePendingTransactions applies each removal at once instead of queueing it.
            fm.beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
            fm.executePendingTransactions();
            i--;
        }
        Log.debug("PagerAdapter - removeUpToLevel(), items.size: " + items.size());

        // Makes the pager query getItemPosition, which reports removed fragments as POSITION_NONE.
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem (final ViewGroup container, final int position, final Object object) {
        // The identity hash lets log lines be matched to the same destroyed object.
        Log.debug("PagerAdapter - lifecycle - destroyItem(), : " + System.identityHashCode(object) + ", position: " + position);
        super.destroyItem(container, position, object);
    }
}
