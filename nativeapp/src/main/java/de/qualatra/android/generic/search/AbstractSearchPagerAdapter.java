/*
 * Pager adapter for the search result tabs: subclasses create the page view for a position, and
 * this class adds it to the container and records it by position. The fragment reaches pages only
 * through getItem, which returns null for positions not yet instantiated. showProgressBars and
 * onOrientationChange pass a call on to every recorded page.
 */
package de.qualatra.android.generic.search;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.interfaces.MainActivityInterface;

public abstract class AbstractSearchPagerAdapter extends PagerAdapter {

    protected final Activity activity;
    protected final GlideFragment glideFragment;
    protected final AbstractSearchPagerItem.SearchPagerItemInterface searchPagerItemInterface;
    protected final MainActivityInterface activityInterface;
    /**
     * Pages keyed by pager position; creating the same position again overwrites its entry.
     */
    private SparseArray<AbstractSearchPagerItem> initializedItems = new SparseArray<>();

    public AbstractSearchPagerAdapter(Activity activity, GlideFragment glideFragment, AbstractSearchPagerItem.SearchPagerItemInterface searchPagerItemInterface, MainActivityInterface activityInterface) {
        this.activity = activity;
        this.glideFragment = glideFragment;
        this.searchPagerItemInterface = searchPagerItemInterface;
        this.activityInterface = activityInterface;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // Each page object is its own view, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final AbstractSearchPagerItem pagerItem = instantiateItem(position);
        initializedItems.append(position, pagerItem);
        // The page is attached to the container here, so subclasses only build it.
        container.addView(pagerItem);

        return pagerItem;
    }

    protected abstract AbstractSearchPagerItem instantiateItem(int position);

    public AbstractSearchPagerItem getItem(int item) {
        return initializedItems.get(item);
    }

    public void showProgressBars() {
        int size = initializedItems.size();
        // Iterates by index and key because positions can be sparse, e.g. only pages 0 and 1
        // created.
        for (int i = 0; i < size; i++) {
            int key = initializedItems.keyAt(i);
            initializedItems.get(key).showProgressBar();
        }
    }

    public void onOrientationChange() {
        int size = initializedItems.size();
        for (int i = 0; i < size; i++) {
            int key = initializedItems.keyAt(i);
            initializedItems.get(key).onOrientationChange();
        }
    }

}
