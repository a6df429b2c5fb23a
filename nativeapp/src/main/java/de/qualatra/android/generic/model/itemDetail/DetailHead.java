/*
 * Abstract JSON-bound header of an article detail, generic over the content type used for its
 * image, video and iframe. Getters hand back the parsed fields unchanged, except that the ad label
 * is the first entry of adLabels and the author count is derived from credits and cached.
 * getSponsoredByFullTitle is left to subclasses, and hasSponsoredInfo combines it with the ad
 * label.
 */
package de.qualatra.android.generic.model.itemDetail;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSaved;
import de.qualatra.android.generic.model.AdSponsors;
import de.qualatra.android.generic.model.GujSection;
import de.qualatra.android.generic.model.ModelUtils;

import java.util.List;

public abstract class DetailHead<CONTENT extends ArticleDetailContent> implements DetailHeadInterface {

	@BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.TITLE)
	public String headline;
	@BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.TEASER)
	public String kicker;
	public String displayDate;
	public String teaser;
	public String link;

	public List<Author> credits;

	public SubNavigation subNavigation;

	public String[] adLabels;
	public AdSponsors[] adSponsors;

	public List<GujSection.Head.Crumb> breadcrumb;

	public List<TagItem> tags;
	
	public CONTENT image;
	/**
	 * Video and iframe are marked for bookmark saving as classes to be parsed; the image is not
	 * marked.
	 */
	@BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.CLASS_TO_BE_PARSED)
	public CONTENT video;
	@BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.CLASS_TO_BE_PARSED)
	public CONTENT iframe;

	/**
	 * -1 means not yet counted; once computed the count is never reset, so later changes to
	 * credits are not reflected.
	 */
	private int authorCount = -1;

	@Override
	public String getLink() {
		return link;
	}

	@Override
	public String getHeadline() {
		return headline;
	}

	@Override
	public String getKicker() {
		return kicker;
	}

	@Override
	public String getTeaser() {
		return teaser;
	}

	@Override
	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}

	@Override
	public String getDisplayDate() {
		return displayDate;
	}

	@Override
	public List<Author> getCredits() {
		return credits;
	}

	@Override
	public int getCreditsAuthorCount() {
		if (authorCount == -1) {
			authorCount = 0;
			if (getCredits() != null)
				for (Author author : getCredits()) {
					// Counts only AUTHOR entries with a non-empty name, e.g. credits [AUTHOR
					// "Ann", AUTHOR "", another type "Bo"] give 1; null credits give 0.
					if (author.type == Author.AuthorType.AUTHOR && !TextUtils.isEmpty(author.name))
						authorCount++;
				}
		}
		return authorCount;
	}

	@Override
	public boolean hasSponsoredInfo() {
		// True when either the sponsor title or the first ad label has text.
		return !TextUtils.isEmpty(getSponsoredByFullTitle()) || !TextUtils.isEmpty(getAdLabel());
	}

	@Override
	public String getAdLabel() {
		return (adLabels == null || adLabels.length == 0) ? null : adLabels[0];
	}

	@Override
	public AdSponsors[] getAdSponsors() {
		return adSponsors;
	}

	@Override
	public SubNavigation getSubNavigation() {
		return subNavigation;
	}

	@Override
	public String getSubNavigationHeadline() {
		return subNavigation == null ? null : subNavigation.headline;
	}

	@Override
	public List<GujSection.Head.Crumb> getBreadCrumbs() {
		return breadcrumb;
	}

	@Override
	public List<TagItem> getTags() {
		return tags;
	}

	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
		ModelUtils.logUnknown(key, value, getClass().getName());
	}
}
