/*
 * Defines the recipe tab of the search pager. It appends "&tab=recipes" to the query, shows 25
 * results per page, and reports the tab as "recipe" for tracking.
 */
package de.qualatra.base.brigitte.search;

import android.annotation.SuppressLint;
import android.app.Activity;

import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.search.AbstractSearchPagerItem;

@SuppressLint("ViewConstructor")
public class RecipeSearchPagerItem extends AbstractSearchPagerItem {

	public RecipeSearchPagerItem(Activity pActivity, GlideFragment pFragment, int pPosition, SearchPagerItemInterface pPagerItemInterface, MainActivityInterface pMainActivityInterface) {
		super(pActivity, pFragment, pPosition, pPagerItemInterface, pMainActivityInterface);
	}


	@Override
	protected String getAdditionalSearchQueryParams() {
		// The leading ampersand lets the base class append this string directly after its own
		// parameters.
		return "&tab=recipes";
	}

	@Override
	protected int getItemsPerPage() {
		return 25;
	}


	@Override
	public String getTabTrackingName() {
		// This tracking name differs from the article tab's "all".
		return "recipe";
	}
}
