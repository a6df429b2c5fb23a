/*
 * Builds a gallery entry from one parsed article content block, taking its images, title markup,
 * description, credits and sharing URL. Title and description stay as content markup and become
 * HTML strings only when first asked for, then are cached.
 */
package de.qualatra.base.brigitte.model;

import de.qualatra.android.generic.model.AbstractGalleryItem;
import de.qualatra.android.generic.model.itemDetail.ContentHtml;
import de.qualatra.android.generic.util.ParsingUtil;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteArticleDetail;

import java.util.List;

public class BrigitteGalleryItem extends
		AbstractGalleryItem<BrigitteArticleDetail.BrigitteContent> {

	private String title;

	private List<? extends ContentHtml> titleHtml;

	private String descriptionString;

	/**
	 * Constructor for gallery item
	 */
	public BrigitteGalleryItem(
			final BrigitteArticleDetail.BrigitteContent details) {
		super(details);
	}

	@Override
	protected void initializeGalleryItem(
			final BrigitteArticleDetail.BrigitteContent details) {
		super.images = details.images;
		this.titleHtml = details.titleHtml;
		this.description = details.descriptionHtml;
		this.credits = details.getImageCredits();
		this.socialSharingUrl = details.socialSharingUrl;
	}

	@Override
	protected void initializeSingleImageItem(final BrigitteArticleDetail.BrigitteContent details) {
		// Keeps the base single-image setup, then replaces description and credits with the
		// content's HTML description and image credits.
		super.initializeSingleImageItem(details);
		this.description = details.descriptionHtml;
		this.credits = details.getImageCredits();
	}

	@Override
	public String getHtmlMarkedUpCaptionTitle() {
		// Cached after the first conversion; if the conversion yields null, it runs again on the
		// next call.
		if (title == null) {
			this.title = ParsingUtil.convertTags2Html(titleHtml);
		}
		return title;
	}

	@Override
	public String getHtmlMarkedUpDescription() {
		if (descriptionString == null) {
			descriptionString = ParsingUtil.convertTags2Html(description);
		}
		return descriptionString;
	}
}
