/*
 * Read access to the header of an article detail, which Detail consults for headline, kicker,
 * date, breadcrumbs, ad label and ad sponsors; setTeaser is the only mutator.
 */
package de.qualatra.android.generic.model.itemDetail;

import de.qualatra.android.generic.model.AdSponsors;
import de.qualatra.android.generic.model.GujSection;

import java.util.List;

public interface DetailHeadInterface {

	public String getHeadline();

	public String getKicker();

	public String getDisplayDate();

	public String getTeaser();

	public void setTeaser(String teaser);

	public List<Author> getCredits();

	/**
	 * DetailHead counts only credits of type AUTHOR that have a name.
	 */
	public int getCreditsAuthorCount();

	public boolean hasSponsoredInfo();

	public String getSponsoredByFullTitle();

	public String getAdLabel();

	public AdSponsors[] getAdSponsors();

	public SubNavigation getSubNavigation();

	public String getSubNavigationHeadline();

	public List<GujSection.Head.Crumb> getBreadCrumbs();

	public List<TagItem> getTags();

	public String getLink();

}
