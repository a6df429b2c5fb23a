/*
 * Changes deserialized Brigitte article and recipe details in place after parsing. For articles it
 * runs the generic postParse, fills head images from the head image object, and then walks the
 * content with an Iterator so that entries can be removed during the loop. Related teaser lists
 * move to detail.related, META paragraphs move to underContent, and text sliders are rebuilt or
 * dropped. The recipe variant does the same image fallback and slider rebuild, but it checks
 * RELATED only on teaser list and surviving slider items.
 */
package de.qualatra.base.brigitte.model.parsers;

import de.qualatra.android.generic.advert.SternAdvert;
import de.qualatra.android.generic.model.itemDetail.ArticleDetailContent;
import de.qualatra.android.generic.model.itemDetail.ContentHtml;
import de.qualatra.android.generic.model.itemDetail.TextSliderBanner;
import de.qualatra.android.generic.model.itemDetail.TextSliderContent;
import de.qualatra.android.generic.model.parsers.AbstractArticleDetailParser;
import de.qualatra.base.brigitte.BrigitteDetailFragmentViewHelper;
import de.qualatra.base.brigitte.R;
import de.qualatra.base.brigitte.context.AppContext;
import de.qualatra.base.brigitte.model.RecipeArticleDetail;
import de.qualatra.base.brigitte.model.itemDetail.BrigitteArticleDetail;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class containing stuff to parse brigitte article details
 */
public class BrigitteArticleDetailParser extends AbstractArticleDetailParser {

	/**
	 * Post parsing of {@link BrigitteArticleDetail} content
	 * 
	 * @param detail
	 *            The {@link BrigitteArticleDetail} to be post parsed
	 */
	public static void postParseContent(BrigitteArticleDetail detail) {
		AbstractArticleDetailParser.postParse(detail);

		// If there is no content, the method returns here, so the head image fallback below is
		// skipped too.
		if (detail.content == null) {
			return;
		}
		// This copies only when the detail has no images yet and the head has an image object.
		if (detail.head != null && detail.images == null && detail.head.image != null) {
			detail.head.images = detail.head.image.images;
		}

		Iterator<BrigitteArticleDetail.BrigitteContent> iterator = detail.content.iterator();
		while (iterator.hasNext()) {
			BrigitteArticleDetail.BrigitteContent content = iterator.next();
			// Copies the Brigitte-specific title list into the inherited field that the generic
			// code reads.
			content.titleHtml = content.brigitteTitleHtml;

			if (content.type != null) {

				switch (content.type) {
					case TEASER_LIST_ELEMENT:
						if (BrigitteDetailFragmentViewHelper.BrigitteContentTypes.RELATED.match(content.contentType)) {
							detail.related = content.entries;
							// Removing through the iterator keeps the loop valid. The slider check
							// below then does nothing because the type is a teaser list.
							iterator.remove();
						}
						break;
					case P:
						if (BrigitteDetailFragmentViewHelper.BrigitteContentTypes.META.match(content.contentType)) {
							detail.underContent.add(content);
							iterator.remove();
							// continue skips the slider check for the moved paragraph.
							continue;
						}
				}

				if (content.type == ArticleDetailContent.Type.TEXT_SLIDER) {
					// A slider that fails validation is removed from the content.
					if (!refactorTextSlider(content)) {
						iterator.remove();
					}
				}
			}
		}
	}

	/**
	 * Special brigitte text slider parser
	 * 
	 * @param content
	 *            Text slider content
	 * @return True if content valid
	 */
	private static boolean refactorTextSlider(BrigitteArticleDetail.BrigitteContent content) {
		// A slider is valid only if its content type is accepted and it has at least one slide. An
		// empty or null slide list makes the method return false, and the caller then removes the
		// item.
		if (BrigitteDetailFragmentViewHelper.BrigitteContentTypes.isValidTextSliderContentType(content.contentType)
				&& content.textSlides != null && content.textSlides.size() != 0) {

			// The new list keeps the input order and has exactly one entry for each input slide.
			ArrayList<TextSliderContent> newTextSlides = new ArrayList<>();
			TextSliderContent content1;
			for (int i = 0; i < content.textSlides.size(); i++) {
				content1 = content.textSlides.get(i);
				if ("adTagContainer".equals(content1.brigitteType)) {
					// An ad tag container slide is replaced by a banner at the middle ad position,
					// using the slide's ad unit code.
					TextSliderBanner banner = new TextSliderBanner(content1.getAdUnitCode(),
							SternAdvert.AdPosition.MIDDLE);
					newTextSlides.add(banner);
				} else if (content1.type == ContentHtml.Type.A) {
					TextSliderContent myA = new TextSliderContent("link");
					myA.children = content1.children;
					// The relative href gets the prefix from resources. For example, "/x.html"
					// becomes the prefix followed by "/x.html".
					myA.href = AppContext.context().getString(R.string.relative_url_prefix) + content1.href;
					newTextSlides.add(myA);
				} else if (content1.type == null && TextSliderContent.TYPE_TEASER_INFO_BOX.equals(content1.typeUnknown)) {
					content1.type = ContentHtml.Type.P;
					newTextSlides.add(content1);
				} else {
					newTextSlides.add(content1);
				}
			}
			content.textSlides = newTextSlides;

			return true;
		}
		return false;
	}

	/**
	 * Post parsing of {@link RecipeArticleDetail} content
	 * 
	 * @param detail
	 *            The {@link RecipeArticleDetail} to be post parsed
	 */
	public static void postParseContent(RecipeArticleDetail detail) {

		if (detail.head != null && detail.head.images == null && detail.head.image != null) {
			detail.head.images = detail.head.image.images;
		}

		Iterator<? extends ArticleDetailContent> iterator = detail.content.iterator();
		while (iterator.hasNext()) {
			RecipeArticleDetail.Content content = (RecipeArticleDetail.Content) iterator.next();
			content.titleHtml = content.brigitteTitleHtml;

			if (content.type != null) {

				// Every type except teaser list and text slider skips the RELATED check through
				// continue.
				switch (content.type) {
					case TEASER_LIST_ELEMENT:
						break;
					case TEXT_SLIDER:
						if (!refactorTextSlider(content)) {
							iterator.remove();
							continue;
						}
						break;
					default:
						continue;
				}

				if (BrigitteDetailFragmentViewHelper.BrigitteContentTypes.RELATED.match(content.contentType)) {
					detail.related = content.entries;
					iterator.remove();
				}
			}
		}
	}
}
