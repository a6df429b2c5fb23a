/*
 * Sub-navigation block of an article header: headline, link, a list of typed links, ad sponsors
 * and labels, and a flag to disable clicks; unknown JSON keys are ignored silently.
 */
package de.qualatra.android.generic.model.itemDetail;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import de.qualatra.android.generic.model.AdSponsors;
import de.qualatra.android.generic.model.GujSectionEntry;

import java.util.List;

public class SubNavigation {

	public static class Link extends TagItem {
		public GujSectionEntry.ArticleType articleType;

		/**
		 * Maps the raw type string to the enum.
		 */
		public void setArticleType(String type) {
			articleType = GujSectionEntry.getArticleType(type);
		}

		@JsonAnySetter
		public void handleUnknown(String key, Object value) {
		}
	}

	public String headline;
	public String linkUrl;
	public List<Link> links;

	public AdSponsors[] adSponsors;
	public String[] adLabels;

	public boolean disableClick;

	/**
	 * Sponsor text built from adSponsors by AdSponsors.getFullText.
	 */
	public String getSponsoredByFullTitle() {
		return AdSponsors.getFullText(adSponsors);
	}

	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
	}

}
