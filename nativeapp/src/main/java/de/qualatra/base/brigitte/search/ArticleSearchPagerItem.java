/*
 * Defines the article tab of the search pager. It adds no extra query parameters, shows 25 results
 * per page, and reports the tab as "all" for tracking.
 */
package de.qualatra.base.brigitte.search;

import android.annotation.SuppressLint;
import android.app.Activity;

import de.qualatra.android.generic.interfaces.GlideFragment;
import de.qualatra.android.generic.interfaces.MainActivityInterface;
import de.qualatra.android.generic.search.AbstractSearchPagerItem;

@SuppressLint("ViewConstructor")
public class ArticleSearchPagerItem extends AbstractSearchPagerItem {

	public ArticleSearchPagerItem(Activity pActivity, GlideFragment pFragment, int pPosition, SearchPagerItemInterface pPagerItemInterface, MainActivityInterface pMainActivityInterface) {
		super(pActivity, pFragment, pPosition, pPagerItemInterface, pMainActivityInterface);
	}


	@Override
	protected String getAdditionalSearchQueryParams() {
		// An empty string adds nothing, while the recipe tab returns "&tab=recipes".
		return "";
	}


	@Override
	protected int getItemsPerPage() {
		// This is the page size, the same as the recipe tab.
		return 25;
	}


	@Override
	public String getTabTrackingName() {
		return "all";
	}
}
