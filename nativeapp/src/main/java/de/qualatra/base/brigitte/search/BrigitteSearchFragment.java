/*
 * Brigitte search screen. It picks the search type from the kind of pager item and builds each
 * favorite term as an uppercase button that is added to the given parent.
 */
package de.qualatra.base.brigitte.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.qualatra.android.generic.search.AbstractSearchFragment;
import de.qualatra.android.generic.search.AbstractSearchPagerItem;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.ui.view.BrigitteButton;

public class BrigitteSearchFragment extends AbstractSearchFragment {

	@Override
	protected SearchType obtainSearchType(final AbstractSearchPagerItem pSearchPagerItem) {
		// Any item that is not a RecipeSearchPagerItem, including the article tab, searches
		// globally.
		return pSearchPagerItem instanceof RecipeSearchPagerItem ? SearchType.RECIPE : SearchType.GLOBAL;
	}

	@Override
	protected View inflateFavoriteTerm(LayoutInflater pInflater, ViewGroup pParent, String pFavoriteTerm) {

		pInflater.inflate(R.layout.fragment_search_favorite_terms_item, pParent, true);

		// With attachToRoot true, inflate returns the parent, so the new button is read back as
		// the parent's last child. The layout root must be a BrigitteButton or this cast fails.
		BrigitteButton btn = (BrigitteButton) pParent.getChildAt(pParent.getChildCount() - 1);
		btn.setText(pFavoriteTerm);
		// AbstractButton.setTextColor takes the colour resource id
		btn.setTextColor(R.color.brigitteTomato);
		btn.setTextAllCaps(true);

		return btn;
	}
}
