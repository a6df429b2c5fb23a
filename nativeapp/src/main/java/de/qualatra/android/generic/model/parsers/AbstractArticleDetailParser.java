/*
 * Post-processes a parsed ArticleDetail. postParse moves a head video whose type is IFRAME into
 * the head's iframe field. The teaser lookup picks the article parts for photo shows and the
 * content otherwise, and finds the first paragraph with contentType "abstract". It converts that
 * paragraph's children to HTML, removes the paragraph from the list and stores the HTML as the
 * head's teaser.
 */
package de.qualatra.android.generic.model.parsers;

import de.qualatra.android.generic.model.GujSectionEntry;
import de.qualatra.android.generic.model.itemDetail.ArticleDetail;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.DetailHead;
import de.qualatra.android.generic.util.ParsingUtil;

import java.util.List;

public abstract class AbstractArticleDetailParser {

	protected static void postParse(ArticleDetail articleDetail) {
		final DetailHead head = (DetailHead) articleDetail.getHead();
		if (head.video != null
				&& head.video.type == ArticleDetailContent.Type.IFRAME) {
			// Moving rather than copying leaves only the iframe field set for an iframe clip.
			head.iframe = head.video;
			head.video = null;
		}
	}

	/**
	 * search for string in already parsed content (paragraph with contentType 'abstract' so far)
	 */
	public static void findTeaserAmongAlreadyParsedContent(ArticleDetail articleDetail) {
		final List<? extends ArticleDetailContent> ptrParsedContent = articleDetail.getArticleType() == GujSectionEntry.ArticleType.PHOTO_SHOW ? articleDetail.getArticlePart() : articleDetail.getContent();

		String teaserText = findTeaserAmongAlreadyParsedContent(ptrParsedContent);

		// The teaser is set even when it is null (no list, or no abstract paragraph), which
		// overwrites any earlier teaser.
		articleDetail.getHead().setTeaser(teaserText);
	}

	private static String findTeaserAmongAlreadyParsedContent(final List<? extends ArticleDetailContent> ptrParsedContent) {
		if (ptrParsedContent == null) {
			return null;
		}

		String teaserText = null;

		for (int i = 0; i < ptrParsedContent.size(); i++) {
			ArticleDetailContent odcParagraph = ptrParsedContent.get(i);
			if (odcParagraph.type == ArticleDetailContent.Type.P && "abstract".equals(odcParagraph.contentType)) {
				teaserText = ParsingUtil.convertTags2Html(odcParagraph.children);
				// Removing by index changes the caller's list, so the abstract no longer appears
				// among the parsed content; the break right after it stops the loop before indices
				// shift.
				ptrParsedContent.remove(i);
				break;
			}
		}
		return teaserText;
	}

}
