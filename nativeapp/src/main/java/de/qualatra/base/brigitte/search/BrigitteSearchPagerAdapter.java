/*
 * Search pager with two pages. Position 0 builds the article tab and every other position builds
 * the recipe tab. The titles follow the same split, so index 1 shows the uppercased recipes string
 * and any other index shows the uppercased articles string.
 */
package de.qualatra.base.brigitte.search;

import android.app.Activity;

import de.qualatra.android.generic.context.AppContext;
import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.search.AbstractSearchPagerAdapter;
import de.qualatra.android.generic.search.AbstractSearchPagerItem;
import de.qualatra.base.brigitte.R;

public class BrigitteSearchPagerAdapter extends AbstractSearchPagerAdapter {

	public BrigitteSearchPagerAdapter(final Activity pActivity, final GlideFragment pGlideFragment,
			final AbstractSearchPagerItem.SearchPagerItemInterface pSearchPagerItemListener, final MainActivityInterface pMainActivityInterface) {
		super(pActivity, pGlideFragment, pSearchPagerItemListener, pMainActivityInterface);
	}

	/**
	 * Instantiate one page of the content
	 *
	 * @param position Position to be instantiated
	 */
	@Override
	protected AbstractSearchPagerItem instantiateItem(final int position) {
		if (position != 0) {
			// Any nonzero position becomes a recipe tab. With getCount returning 2, that means
			// position 1.
			return new RecipeSearchPagerItem(activity, glideFragment, position, searchPagerItemInterface, activityInterface);
		}
		return new ArticleSearchPagerItem(activity, glideFragment, position, searchPagerItemInterface, activityInterface);
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		// The test is on position 1 here and on position 0 in instantiateItem, but with two pages
		// both map 0 to articles and 1 to recipes.
		if (position != 1) {
			return AppContext.context().getString(R.string.articles).toUpperCase();
		}
		return AppContext.context().getString(R.string.recipes).toUpperCase();
	}

	@Override
	public int getCount() {
		// Changing this count also means changing both position checks above.
		return 2;
	}
}
