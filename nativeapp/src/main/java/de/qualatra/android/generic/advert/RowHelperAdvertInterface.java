/*
 * Getters a row helper supplies for placing an advert: ad unit code, position, keyword,
 * sub-navigation and sharing URL.
 */
package de.qualatra.android.generic.advert;

import de.qualatra.android.generic.model.AdIdsContainer;
import de.qualatra.android.generic.model.itemDetail.SubNavigation;

public interface RowHelperAdvertInterface {

	AdIdsContainer.AdUnitCode getAdUnitCode();

	SternAdvert.AdPosition getAdPos();

	String getAdKeyword();

	SubNavigation getSubNavigation();

	String getSharingUrl();
}
