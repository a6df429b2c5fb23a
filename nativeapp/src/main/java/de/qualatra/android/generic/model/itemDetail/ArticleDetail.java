/*
 * Base model for article details that Jackson creates from the articleType value. It serves images
 * from the head's image or video and keeps related entries and under-content elements. It logs
 * unknown keys and, after parsing, lets the article detail parser locate the teaser in the
 * content.
 */
package de.qualatra.android.generic.model.itemDetail;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSaved;
import de.qualatra.android.generic.bookmarks.annotations.BookmarkAttributeToBeSavedForOfflineReading;
import de.qualatra.android.generic.model.GujImage;
import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.ModelUtils;
import de.qualatra.android.generic.model.parsers.AbstractArticleDetailParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Common abstract model to save all available fields from article detail results.
 *
 */
public abstract class ArticleDetail extends Detail {

	@BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.TEASER_IMAGE)
	public List<GujImage> images;

	@Override
	public List<GujImage> getImages() {
		// The cast requires the head to be a DetailHead; a head image wins over a video, and with
		// neither the result is null.
		DetailHead head = (DetailHead) getHead();
		if (head.image != null) {
			return head.image.images;
		} else if (head.video != null) {
			return head.video.images;
		} else {
			return null;
		}
	}

	@BookmarkAttributeToBeSaved(valueType = BookmarkAttributeToBeSaved.ValueTypeToBeSaved.RELATED)
	public List<? extends GujSectionEntry> related;

	@BookmarkAttributeToBeSavedForOfflineReading(valueType = BookmarkAttributeToBeSavedForOfflineReading.ValueTypeToBeSaved.CLASS_TO_BE_PARSED)
	public List<ArticleDetailContent> underContent;

	{
		// Starts as an empty list, not null, so code can append or iterate even when the JSON has
		// no value for it.
		underContent = new ArrayList<ArticleDetailContent>();
	}

	@Override
	public List<? extends GujSectionEntry> getRelated() {
		return related;
	}

	@JsonCreator
	public ArticleDetail(@JsonProperty(value = "articleType") final String articleTypeString) {
		super(articleTypeString);
	}

	@Override
	@JsonAnySetter
	public void handleUnknown(String key, Object value) {
		ModelUtils.logUnknown(key, value, getClass().getName());
	}

	public String getRelatedArticlesHeadline() {
		return null;
	}

	@Override
	public int getContentSize() {
		// Treats a missing content list as size 0.
		return getContent() == null ? 0 : getContent().size();
	}

	@Override
	public void postParsing() {
		// The base post-processing runs first, then the teaser search over the content already
		// parsed.
		super.postParsing();

		AbstractArticleDetailParser.findTeaserAmongAlreadyParsedContent(this);
	}
}
